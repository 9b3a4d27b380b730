/*
 * Robolectric tests for the tour screens on the bundled festival data: an event's detail with its
 * stage, participants and ticket link, a performer's upcoming dates, the view-all list, and how a
 * start time is shown in a device zone with a half-hour offset. Each test opens a screen through
 * LineupScreens.start on freshly reset databases. Where rows load later, it waits on the list's
 * adapter and children before reading views, and it checks each tap through the intent the
 * activity starts next.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupScreens;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Tour dates: one event's detail with its participants and tickets, and a performer's dates.
 */
@RunWith(RobolectricTestRunner.class)
public class TourEventScreensTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the same fresh databases with the bundled package, so the ids
        // passed below refer to the same rows every time.
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @Test
    public void eventDetailShowsStageParticipantsAndTickets() throws Exception {
        // The empty type-id array with INCLUDE means no type filter, as LineupFilterTest shows for
        // an empty id list.
        TourEventDetailActivity activity = LineupScreens.start(TourEventDetailActivity.class,
                TourEventDetailActivity.newFilteredIntent(RuntimeEnvironment.getApplication(), 101, 1007, new long[0], "INCLUDE"));

        assertEquals("Harbour Lights Finale", text(activity.findViewById(R.id.event_name)));
        assertEquals("Main Stage", text(activity.findViewById(R.id.event_stage)));
        assertEquals(activity.getString(R.string.tour_set_alert), text(activity.findViewById(R.id.event_detail_set_alert)));
        View participants = activity.findViewById(R.id.participants_grid_view);
        assertEquals("Amara Quay", text(participants.findViewById(R.id.artist_name_1)));
        assertEquals("Brass Anchors", text(participants.findViewById(R.id.artist_name_2)));

        // Tapping the second participant opens that performer's detail, with their id, 106, under
        // OPEN_ARTIST_BY_ID.
        participants.findViewById(R.id.participant_2).performClick();
        Intent performer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourPerformerDetailActivity.class.getName(), performer.getComponent().getClassName());
        assertEquals(106, performer.getLongExtra("OPEN_ARTIST_BY_ID", -1));

        // The tickets button hands the event's ticket URL to WebActivity under webview_url.
        activity.findViewById(R.id.tour_detail_tickets_button).performClick();
        Intent tickets = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), tickets.getComponent().getClassName());
        assertEquals("http://tickets.eventapp.example/harbour-lights/sunday", tickets.getStringExtra("webview_url"));
    }

    @Test
    public void performerListsUpcomingDatesThatOpenTheirDetail() throws Exception {
        TourPerformerDetailActivity activity = LineupScreens.start(TourPerformerDetailActivity.class,
                TourPerformerDetailActivity.intentForArtistFiltered(RuntimeEnvironment.getApplication(), 101, new long[0], "INCLUDE"));
        final RecyclerView dates = upcomingDates(activity);

        // Two upcoming dates are listed, and the first row shown is The Tidewaters.
        assertEquals(2, dates.getAdapter().getItemCount());
        View first = dates.getChildAt(0);
        assertEquals("The Tidewaters", text(first.findViewById(R.id.event_list_item_name)));
        // Clicking that row starts the event detail for event 1001 and passes the type filter on
        // under event_type_filter_ids.
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
        assertTrue(detail.hasExtra("event_type_filter_ids"));
    }

    @Test
    public void aDateOnTheHalfHourOfTheDevicesZoneKeepsItsMinutes() throws Exception {
        // The JVM-wide default zone is saved so that the finally block can restore it; otherwise
        // later tests would run in the changed zone.
        final TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Turns 24-hour time off, so the start time ends in the 12-hour form, such as 1:30am.
            AppSettings.getAppConfig().store("GP_24_HOUR_TIME_ENABLED", "false");
            TourPerformerDetailActivity activity = LineupScreens.start(TourPerformerDetailActivity.class,
                    TourPerformerDetailActivity.intentForArtistFiltered(RuntimeEnvironment.getApplication(), 101, new long[0], "INCLUDE"));

            // 20:00 UTC is 1:30 at night in India.
            assertTrue(text(upcomingDates(activity).getChildAt(0).findViewById(R.id.event_list_item_start_time)).endsWith(" 1:30am"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The performer's upcoming dates once they are listed. */
    private static RecyclerView upcomingDates(TourPerformerDetailActivity activity) throws Exception {
        // Callers read getChildAt(0), so the wait also requires a laid-out child and not just an
        // adapter.
        final RecyclerView dates = (RecyclerView) activity.findViewById(R.id.upcoming_events_recycler_view);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dates.getAdapter() != null && dates.getChildCount() > 0;
            }
        });
        return dates;
    }

    @Test
    public void viewAllListsUpcomingAndPastDatesApart() throws Exception {
        // Opened with plain extras rather than a factory method: the artist id as a long, an empty
        // type-id array and INCLUDE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourEventViewAllActivity.class);
        intent.putExtra("ARTIST_ID", 102L);
        intent.putExtra("event_type_filter_ids", new long[0]);
        intent.putExtra("event_filter_type", "INCLUDE");
        TourEventViewAllActivity activity = LineupScreens.start(TourEventViewAllActivity.class, intent);
        final RecyclerView upcoming = (RecyclerView) activity.findViewById(R.id.upcoming_recycler_view);
        final View past = activity.findViewById(R.id.past_container);
        // Waits until the past container is GONE as well as the adapter being set, and only then
        // counts the upcoming items.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upcoming.getAdapter() != null && past.getVisibility() == View.GONE;
            }
        });

        // Both of her own sets and the finale she joins.
        assertEquals(3, upcoming.getAdapter().getItemCount());
    }

    /**
     * Reads a TextView's text as a String; any other kind of view makes the cast throw.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
