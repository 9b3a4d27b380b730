/*
 * Runs a trivia round: it builds its views in code, starts TriviaQuestionsTask, and gets the
 * question list that drives the game through the load callbacks. current and score live on the
 * retained instance, so after a rotation onViewCreated redraws the question or the score from them
 * instead of loading again. Each answer moves current forward through onAnswer until it passes the
 * last question; showScore then replaces the buttons with one that closes the activity.
 */
package com.bridania.master.trivia;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.trivia.model.TriviaQuestion;
import com.bridania.master.trivia.questions.TriviaQuestions;
import com.bridania.master.trivia.questions.TriviaQuestionsTask;
import com.bridania.master.util.AppUtils;

import java.util.List;

/**
 * Loads the festival's questions and asks them one at a time. Each answer button counts one point
 * when it is the right one; after the last question the score is shown.
 */
public class TriviaFragment extends BaseFragment implements TriviaQuestions.LoadCallback {

    private List<TriviaQuestion> questions;
    /**
     * Index of the question on screen; it equals questions.size() once the last question is
     * answered.
     */
    private int current;
    /**
     * Count of right answers so far; it is never more than current.
     */
    private int score;

    private ProgressBar progress;
    private TextView counterText;
    private TextView questionText;
    private LinearLayout answersLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its questions and progress, across configuration changes; only
        // the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16dp converted to pixels for the current screen density.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        progress = new ProgressBar(getActivity());
        layout.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        counterText = new TextView(getActivity());
        layout.addView(counterText);

        questionText = new TextView(getActivity());
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        questionText.setPadding(0, padding, 0, padding);
        layout.addView(questionText);

        answersLayout = new LinearLayout(getActivity());
        answersLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(answersLayout);

        final ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A retained game is redrawn where it stopped. questions stays null if no load has
        // produced any questions, so the load is simply tried again.
        if (questions != null) {
            progress.setVisibility(View.GONE);
            if (current < questions.size()) {
                showQuestion();
            } else {
                showScore();
            }
            return;
        }
        AppUtils.executeAsyncTask(new TriviaQuestionsTask(this));
    }

    @Override
    public void onSuccess(List<TriviaQuestion> questions) {
        startGame(questions);
    }

    /**
     * A failed load falls back to the questions of an earlier successful one.
     */
    @Override
    public void onFailure(List<TriviaQuestion> questions) {
        startGame(questions);
    }

    private void startGame(List<TriviaQuestion> loaded) {
        // The load can finish after the fragment has left its activity; the result is then dropped
        // and questions stays null, so the next view creation loads again.
        if (!isAdded()) {
            return;
        }
        progress.setVisibility(View.GONE);

        // A null or empty list shows the empty-list text and starts no game.
        if (loaded == null || loaded.isEmpty()) {
            questionText.setText(R.string.empty_list);
            return;
        }

        questions = loaded;
        current = 0;
        score = 0;
        showQuestion();
    }

    private void showQuestion() {
        final TriviaQuestion question = questions.get(current);

        // The counter is one-based, e.g. current 0 of 5 questions shows "1/5".
        counterText.setText((current + 1) + "/" + questions.size());
        questionText.setText(question.question);

        // Drops the previous question's buttons before the new ones are added.
        answersLayout.removeAllViews();
        for (int i = 0; i < question.answers.size(); i++) {
            // Each button gets its own final copy of i, so its listener reports its own answer
            // index.
            final int answer = i;
            final Button button = new Button(getActivity());
            button.setText(question.answers.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswer(answer);
                }
            });
            answersLayout.addView(button);
        }
    }

    final void onAnswer(int answer) {
        if (questions.get(current).isCorrect(answer)) {
            score++;
        }
        current++;

        // E.g. with 3 questions, answering the third makes current 3, which ends the round and
        // shows the score.
        if (current < questions.size()) {
            showQuestion();
        } else {
            showScore();
        }
    }

    private void showScore() {
        counterText.setText(null);
        // Right answers over the total, e.g. 2 right out of 3 shows "2/3".
        questionText.setText(score + "/" + questions.size());

        answersLayout.removeAllViews();
        final Button done = new Button(getActivity());
        done.setText(R.string.general_ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        answersLayout.addView(done);
    }
}
