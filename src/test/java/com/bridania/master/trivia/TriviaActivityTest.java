/*
 * Robolectric tests that start a local backend over fresh databases, serve it a trivia question
 * list, launch TriviaActivity and play the game by clicking answer buttons. gameOf finds the game
 * layout inside the content fragment's scroll view and runs the main looper until the question
 * text is filled. Child 2 of that layout is the question text, which also shows the final score,
 * and child 3 holds one answer button per answer. Each test clears the static question list first
 * so questions from an earlier test are not shown again.
 */
package com.bridania.master.trivia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.trivia.questions.TriviaQuestions;
import com.bridania.master.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TriviaActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(FreshDatabases.start());
        // TriviaQuestions.questions is static and outlives a test, so it is reset to make each
        // activity load the list served by this test's backend.
        TriviaQuestions.questions = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LinearLayout gameOf(TriviaActivity activity) throws InterruptedException {
        final ScrollView root = (ScrollView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        final LinearLayout game = (LinearLayout) root.getChildAt(0);
        final TextView question = (TextView) game.getChildAt(2);
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and stops once the
        // question has text; if it never fills, the game is returned anyway and the assertions
        // that follow fail.
        for (int i = 0; i < 100 && question.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game;
    }

    @Test
    public void questionsAreAskedInTurnAndRightAnswersScored() throws Exception {
        // The second entry has no answers and no correct index, and the assertions below expect
        // the game to skip it.
        server.putTriviaQuestions(AppSettings.getAppConfig().getFestivalId(), "",
                "[{\"QuestionId\":1,\"Question\":\"Which stage is by the water?\",\"Answers\":[\"Dock\",\"Hill\"],\"CorrectAnswer\":0},"
                        + "{\"QuestionId\":2,\"Question\":\"Incomplete\"},"
                        + "{\"QuestionId\":3,\"Question\":\"First year?\",\"Answers\":[\"2001\",\"2011\"],\"CorrectAnswer\":1}]");

        final TriviaActivity activity = Robolectric.buildActivity(TriviaActivity.class).setup().get();
        final LinearLayout game = gameOf(activity);
        final TextView question = (TextView) game.getChildAt(2);
        final LinearLayout answers = (LinearLayout) game.getChildAt(3);

        assertEquals("Which stage is by the water?", question.getText().toString());
        // Button 0 is "Dock", the correct answer, and the next question shown is the third entry,
        // not the incomplete one.
        answers.getChildAt(0).performClick();
        assertEquals("First year?", question.getText().toString());
        // Button 0 is "2001", but CorrectAnswer is 1, so this answer is wrong; the score reads 1
        // right of 2 counted questions, leaving the incomplete entry out of the total.
        answers.getChildAt(0).performClick();
        assertEquals("1/2", question.getText().toString());
    }

    @Test
    public void gameWithoutQuestionsSaysThereAreNone() throws Exception {
        // No questions are put on the server, so the game has nothing to ask and shows the
        // empty-list text in the question view.
        final TriviaActivity activity = Robolectric.buildActivity(TriviaActivity.class).setup().get();
        final TextView question = (TextView) gameOf(activity).getChildAt(2);

        assertEquals(activity.getString(R.string.empty_list), question.getText().toString());
    }

    @Test
    public void rotationKeepsTheGameWhereItWas() throws Exception {
        server.putTriviaQuestions(AppSettings.getAppConfig().getFestivalId(), "",
                "[{\"QuestionId\":1,\"Question\":\"Which stage is by the water?\",\"Answers\":[\"Dock\",\"Hill\"],\"CorrectAnswer\":0},"
                        + "{\"QuestionId\":3,\"Question\":\"First year?\",\"Answers\":[\"2001\",\"2011\"],\"CorrectAnswer\":1}]");
        // The click below answers the first question correctly before the activity is recreated.
        final ActivityController<TriviaActivity> controller = Robolectric.buildActivity(TriviaActivity.class).setup();
        ((LinearLayout) gameOf(controller.get()).getChildAt(3)).getChildAt(0).performClick();

        // recreate runs the activity through a configuration change, as a rotation does, and the
        // new view is waited on again.
        final LinearLayout game = gameOf(controller.recreate().get());

        assertEquals("First year?", ((TextView) game.getChildAt(2)).getText().toString());
        ((LinearLayout) game.getChildAt(3)).getChildAt(1).performClick();
        // Button 1 is "2011", the correct answer, so 2/2 shows that the first answer's point
        // survived the recreation.
        assertEquals("2/2", ((TextView) game.getChildAt(2)).getText().toString());
    }
}
