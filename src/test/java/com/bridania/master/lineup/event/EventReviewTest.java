/*
 * Robolectric tests for the review screen of event 1001. Each test starts from fresh databases
 * with the bundled package imported, and a BackendServer attached to the application serves the
 * review JSON that the test puts in. The tests check the order and filtering of the shown list,
 * what a download writes to the local tables, the dialog shown when writing a review, and that the
 * event name survives recreation.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupScreens;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.TimedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An event's reviews, downloaded from the backend and listed newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReviewTest {

    /**
     * Stub backend, created anew in setUp and stopped in tearDown, so reviews put in one test
     * never reach another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fresh databases plus the bundled package give every test the same event rows, such as
        // 1001 and 1002, that the reviews point at.
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
        server = new BackendServer();
        // The screen's review download must reach this server, since that is how putReviews
        // controls what each test sees.
        server.applyTo(app);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the server is always freed.
        server.stop();
    }

    @Test
    public void reviewsComeFromTheBackendNewestFirst() throws Exception {
        // Three reviews for event 1001 with times 1815780000, 1815790000 and 1815795000; the last
        // one has an empty ReviewText.
        server.putReviews(1001, "[{\"EventId\":1001,\"Rating\":3,\"ReviewTitle\":\"Too loud\",\"ReviewText\":\"Bring earplugs.\",\"ReviewDateTime\":1815780000},"
                + "{\"EventId\":1001,\"Rating\":5,\"ReviewTitle\":\"Encore\",\"ReviewText\":\"They played for two hours.\",\"ReviewDateTime\":1815790000},"
                + "{\"EventId\":1001,\"Rating\":4,\"ReviewTitle\":\"Stars only\",\"ReviewText\":\"\",\"ReviewDateTime\":1815795000}]");
        ListView list = loadedReviews();

        List<String> titles = new ArrayList<String>();
        // LineupScreens.items pulls the adapter's TimedItem rows. Newest first puts Encore
        // (1815790000) ahead of Too loud (1815780000), and Stars only, though newest, is dropped
        // for its empty text.
        for (TimedItem review : LineupScreens.items(list.getAdapter(), TimedItem.class)) {
            titles.add(review.getTitle());
        }
        // The review without text is left out.
        assertEquals(Arrays.asList("Encore", "Too loud"), titles);
    }

    @Test
    public void downloadKeepsOtherEventsReviewsAndCountsEachReviewOnce() throws Exception {
        // A locally stored review for a different event, 1002, marked dirty, which the download
        // for 1001 must leave in place.
        ContentValues other = new ContentValues();
        other.put("EventId", 1002);
        other.put("Rating", 2);
        other.put("ReviewTitle", "Late start");
        other.put("ReviewText", "Began an hour late.");
        other.put("CreatedOn", 1815700000L);
        other.put("IsDirty", 1);
        DatabaseProvider.getActiveAppDatabase().insert("EventReviews", other);
        // The backend offers two reviews for 1001, rated 3 and 5.
        server.putReviews(1001, "[{\"EventId\":1001,\"Rating\":3,\"ReviewTitle\":\"Too loud\",\"ReviewText\":\"Bring earplugs.\",\"ReviewDateTime\":1815780000},"
                + "{\"EventId\":1001,\"Rating\":5,\"ReviewTitle\":\"Encore\",\"ReviewText\":\"They played for two hours.\",\"ReviewDateTime\":1815790000}]");
        loadedReviews();

        // Exactly one review remains for 1002, so the download did not wipe other events' rows.
        assertEquals(1, ModelQueries.getEventReviews(DatabaseProvider.getActiveAppDatabase(), 1002).size());
        // The event row's counters after the download: 2 reviews, one per downloaded review, and
        // an average of (3 + 5) / 2 = 4.0. The cursor is moved to its first row before reading and
        // is closed afterwards.
        Cursor counters = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT NumberOfReviews, AverageRating FROM Events WHERE EventId=1001", null);
        counters.moveToFirst();
        assertEquals(2, counters.getInt(0));
        assertEquals(4.0, counters.getDouble(1), 1e-9);
        counters.close();
    }

    @Test
    public void writingAReviewBeforeTheEventAsksToComeBack() throws Exception {
        // Opens the review screen for event 1001 without waiting for the download.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventReviewActivity.class).putExtra("event_id", 1001L);
        EventReviewActivity activity = LineupScreens.start(EventReviewActivity.class, intent);

        // Tapping the write-review container must bring up a dialog asking the user to come back,
        // matched by its message string.
        activity.findViewById(R.id.event_review_write_review_container).performClick();

        assertEquals(activity.getString(R.string.artist_detail_come_back_review),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theEventStaysShownWhenTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventReviewActivity.class).putExtra("event_id", 1001L);
        // Built through an ActivityController so the same screen can be recreated below; setup
        // runs it through create, start and resume.
        ActivityController<EventReviewActivity> controller = Robolectric.buildActivity(EventReviewActivity.class, intent).setup();
        // The event name as first shown, compared again after recreation.
        String name = ((TextView) controller.get().findViewById(R.id.event_review_name)).getText().toString();

        // recreate destroys and rebuilds the activity as a configuration change does, so
        // controller.get() then returns the new instance.
        controller.recreate();

        assertEquals(name, ((TextView) controller.get().findViewById(R.id.event_review_name)).getText().toString());
    }

    /** Opens event 1001's reviews and waits until the downloaded list is shown. */
    private static ListView loadedReviews() throws Exception {
        // The event id is passed as a long extra under event_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventReviewActivity.class).putExtra("event_id", 1001L);
        EventReviewActivity activity = LineupScreens.start(EventReviewActivity.class, intent);
        final ListView list = (ListView) activity.findViewById(R.id.event_review_list_view);
        // The list has no adapter until the downloaded reviews are bound, so the helper waits for
        // that before returning the list.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }
}
