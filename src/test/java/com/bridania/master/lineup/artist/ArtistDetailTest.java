package com.bridania.master.lineup.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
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
        assertEquals(2, schedule.getChildCount());
        TextView stage = (TextView) schedule.getChildAt(0).findViewById(R.id.artist_detail_schedule_event_stage);
        assertEquals("Main Stage", stage.getText().toString());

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
        assertEquals(activity.getString(R.string.artist_detail_view) + " 1 " + activity.getString(R.string.artist_detail_other_event), viewMore.getText().toString());

        schedule.getChildAt(1).performClick();
        // Both performances, then the row that goes back to the requested one.
        assertEquals(3, schedule.getChildCount());
    }

    @Test
    public void bioPageShowsTheArtistsBiography() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistBioActivity.class).putExtra("OPEN_ARTIST_BY_ID", 101L);
        ArtistBioActivity activity = LineupScreens.start(ArtistBioActivity.class, intent);

        String html = shadowOf((WebView) activity.findViewById(R.id.artist_bio_webview)).getLastLoadData().data;
        assertTrue(html, html.contains("The Tidewaters") && html.contains("Four-piece surf rock from the south coast."));
    }
}
