/*
 * Opens the artist screens under Robolectric for artist 101 from the bundled data and checks the
 * toolbar title, the schedule rows, the bio page and the intents the rows start. Each schedule
 * test starts the activity through LineupScreens.start, then waits, either inline or through
 * loadedSchedule, until the schedule container has child rows before reading them. One test writes
 * a rating into the app database before opening the screen, so that the stars are drawn. Started
 * screens are read back from the shadow activity's next started intent.
 */
package com.bridania.master.lineup.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupScreens;
import com.bridania.master.lineup.event.EventReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The artist profile: header, one schedule row per performance, and the links it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @Before
    public void setUp() throws Exception {
        // Same order as the other screen tests: the databases are started first and the bundled
        // package is imported after.
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @Test
    public void artistShowsEachPerformanceAndOpensItsReviews() throws Exception {
        final ArtistDetailActivity activity = LineupScreens.start(ArtistDetailActivity.class,
                ArtistDetailActivity.intentForArtist(RuntimeEnvironment.getApplication(), 101));
        final ViewGroup schedule = (ViewGroup) activity.findViewById(R.id.profile_schedule_container);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schedule.getChildCount() > 0;
            }
        });

        assertEquals("The Tidewaters", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Two children, one for each performance of artist 101.
        assertEquals(2, schedule.getChildCount());
        TextView stage = (TextView) schedule.getChildAt(0).findViewById(R.id.artist_detail_schedule_event_stage);
        assertEquals("Main Stage", stage.getText().toString());

        // The reviews area of the first row is expected to open the review screen for event 1001.
        schedule.getChildAt(0).findViewById(R.id.artist_detail_schedule_reviews_container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventReviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001L, next.getLongExtra("event_id", -1));
    }

    @Test
    public void requestedEventComesAloneUntilTheOthersAreAskedFor() throws Exception {
        final ArtistDetailActivity activity = LineupScreens.start(ArtistDetailActivity.class,
                ArtistDetailActivity.intentForSpecificEvent(RuntimeEnvironment.getApplication(), 101, 1007));
        final ViewGroup schedule = (ViewGroup) activity.findViewById(R.id.profile_schedule_container);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schedule.getChildCount() > 0;
            }
        });

        assertEquals(2, schedule.getChildCount());
        TextView viewMore = (TextView) schedule.getChildAt(1).findViewById(R.id.artist_detail_view_more_text);
        // The text joins the view string, the count of other events (1 here) and the other-event
        // string with single spaces.
        assertEquals(activity.getString(R.string.artist_detail_view) + " 1 " + activity.getString(R.string.artist_detail_other_event), viewMore.getText().toString());

        // Clicking the view-more row expands the schedule.
        schedule.getChildAt(1).performClick();
        // Both performances, then the row that goes back to the requested one.
        assertEquals(3, schedule.getChildCount());
    }

    @Test
    public void bioPageShowsTheArtistsBiography() throws Exception {
        // The bio screen is opened with a plain intent that carries the artist id as a long under
        // OPEN_ARTIST_BY_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistBioActivity.class).putExtra("OPEN_ARTIST_BY_ID", 101L);
        ArtistBioActivity activity = LineupScreens.start(ArtistBioActivity.class, intent);

        // Reads the HTML last passed to loadDataWithBaseURL through the Robolectric WebView
        // shadow.
        String html = shadowOf((WebView) activity.findViewById(R.id.artist_bio_webview)).getLastLoadDataWithBaseURL().data;
        // The HTML serves as the failure message, so a mismatch prints what was loaded.
        assertTrue(html, html.contains("The Tidewaters") && html.contains("Four-piece surf rock from the south coast."));
    }

    private static ViewGroup loadedSchedule(ArtistDetailActivity activity) throws Exception {
        final ViewGroup schedule = (ViewGroup) activity.findViewById(R.id.profile_schedule_container);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schedule.getChildCount() > 0;
            }
        });
        return schedule;
    }

    @Test
    public void ratedEventShowsItsStarsInTheEventTypeColour() throws Exception {
        ContentValues rated = new ContentValues();
        rated.put("AverageRating", 4);
        rated.put("NumberOfReviews", 2);
        // Gives event 1001 an average of 4 from 2 reviews before the screen opens, so its schedule
        // row has a rating to draw.
        DatabaseProvider.getAppDatabase(1001).update("Events", rated, "EventId=?", new String[]{"1001"});

        final ArtistDetailActivity activity = LineupScreens.start(ArtistDetailActivity.class,
                ArtistDetailActivity.intentForArtist(RuntimeEnvironment.getApplication(), 101));
        // The first child of the rating view holds the star images.
        ViewGroup stars = (ViewGroup) ((ViewGroup) loadedSchedule(activity).getChildAt(0).findViewById(R.id.artist_detail_rating)).getChildAt(0);

        // Checks star index 3, the fourth star, against a filter built from the expected colour in
        // SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#1565C0"), PorterDuff.Mode.SRC_ATOP), ((ImageView) stars.getChildAt(3)).getColorFilter());
    }

    @Test
    public void stageChipOpensAMapQueryForTheStreetAddress() throws Exception {
        final ArtistDetailActivity activity = LineupScreens.start(ArtistDetailActivity.class,
                ArtistDetailActivity.intentForArtist(RuntimeEnvironment.getApplication(), 101));
        // Clicks the stage area of the first schedule row.
        loadedSchedule(activity).getChildAt(0).findViewById(R.id.artist_detail_schedule_stage_container).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Only the end of the URI is checked: the street address, URI-encoded, as the q parameter.
        assertTrue(next.getDataString(), next.getDataString().endsWith("?q=" + Uri.encode("Harbour Wall, Portbay PB1 1AA")));
    }

    @Test
    public void artistOffersShare() throws Exception {
        final ArtistDetailActivity activity = LineupScreens.start(ArtistDetailActivity.class,
                ArtistDetailActivity.intentForArtist(RuntimeEnvironment.getApplication(), 101));
        loadedSchedule(activity);

        // The share item is looked up on the toolbar's menu once the schedule has loaded.
        assertNotNull(((Toolbar) activity.findViewById(R.id.profile_toolbar)).getMenu().findItem(R.id.menu_share));
    }
}
