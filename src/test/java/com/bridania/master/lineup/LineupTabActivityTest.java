/*
 * Drives LineupTabActivity under Robolectric through its seven tabs, checking what each list shows
 * and which screen a row or search opens. Every test starts from the databases set up in setUp and
 * opens the activity through LineupScreens.start. It then switches the pager page and hands
 * LineupScreens.await a condition that turns true once the tab's fragment has a view and a list to
 * read. Lineup, times, stages and types are ListFragments read through loadedTab and rows, while
 * schedule, hot and partners are plain fragments read through loadedList and rowText. Settings
 * such as disabled event types, single-day mode or the tour festival type are stored before the
 * activity is opened. Started screens are read back from the shadow activity's next started
 * intent.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.config.AppConfig;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Stage;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LineupTabActivityTest {

    /**
     * Runs before every test: the databases are started first and the bundled package is imported
     * after, so each test reads data set up the same way.
     */
    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    private LineupTabActivity open() throws Exception {
        // Passes null as the second argument to createIntent; only the search test asks for a
        // start tab instead.
        return LineupScreens.start(LineupTabActivity.class, LineupTabActivity.createIntent(RuntimeEnvironment.getApplication(), null));
    }

    /**
     * The tab's fragment once its list has rows.
     */
    private ListFragment loadedTab(LineupTabActivity activity, int position) throws Exception {
        // The page is switched first, then the fragment is taken from tabAdapter at the same
        // position; the cast means only ListFragment tabs (positions 0, 1, 2 and 6 here) may be
        // passed.
        activity.setCurrentPage(position);
        final ListFragment fragment = (ListFragment) activity.tabAdapter.getItem(position);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition stays false until the fragment has a view and its adapter holds at
                // least one item of any class, so a tab whose list stays empty never satisfies it.
                return fragment.getView() != null && !LineupScreens.items(rows(fragment), Object.class).isEmpty();
            }
        });
        return fragment;
    }

    /**
     * What the tab's list shows, sponsor banner included.
     */
    private static ListAdapter rows(ListFragment fragment) {
        // This is the ListView's own adapter, so positions count header rows as well as data rows.
        return fragment.getListView().getAdapter();
    }

    private static void clickRow(ListFragment fragment, int row) {
        // Passes a null view, so the list's item click listener gets only the position and the id
        // the adapter reports for it.
        fragment.getListView().performItemClick(null, row, rows(fragment).getItemId(row));
    }

    private static List<String> artistNames(ListAdapter adapter) {
        final List<String> names = new ArrayList<String>();
        // Only items of the Artist class are taken, so other rows add no names and the result
        // keeps list order.
        for (Artist artist : LineupScreens.items(adapter, Artist.class)) {
            names.add(artist.getName());
        }
        return names;
    }

    @Test
    public void tabsTakeTheirConfiguredPositions() throws Exception {
        final LineupTabActivity activity = open();

        final List<String> titles = new ArrayList<String>();
        for (int i = 0; i < activity.tabAdapter.getCount(); i++) {
            titles.add(activity.tabAdapter.getPageTitle(i).toString());
        }
        // The seven titles in pager order fix the positions the other tests use: 0 lineup, 1
        // times, 2 stages, 3 schedule, 4 what's hot, 5 partners, 6 types.
        assertEquals(Arrays.asList("Lineup", "Times", "Stages", "My Schedule", "What's Hot", "Partners", "Types"), titles);
        // With no start tab given, the activity title is the first tab's title.
        assertEquals("Lineup", activity.getTitle().toString());
    }

    @Test
    public void lineupListsArtistsByNameAndSearchNarrowsIt() throws Exception {
        final ListFragment lineup = loadedTab(open(), 0);

        // All six artists, in alphabetical order.
        assertEquals(Arrays.asList("Amara Quay", "Bea Lantern", "Brass Anchors", "Dr. Ines Harrow", "Night Ferry", "The Tidewaters"),
                artistNames(rows(lineup)));

        ((SearchView) lineup.getView().findViewById(R.id.search_view)).setQuery("AN", false);
        // The query matches regardless of case: each of the two remaining names contains "an" in
        // some case, and none of the other four does.
        assertEquals(Arrays.asList("Bea Lantern", "Brass Anchors"), artistNames(rows(lineup)));

        // Clicks the first Artist row rather than row 0, because the list can still begin with
        // rows that are not artists.
        clickRow(lineup, firstArtistRow(rows(lineup)));
        final Intent next = shadowOf(lineup.getActivity()).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns -1 when no row's item is an Artist.
     */
    private static int firstArtistRow(ListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Artist) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void typesSwitchedOffInTheFilterLeaveTheirArtistsOut() throws Exception {
        // Event type ids 2 and 3 are switched off before the activity opens, and two of the six
        // artists then drop out of the lineup.
        AppSettings.getLineupFilterSettings().setEventTypeEnabled(2, false);
        AppSettings.getLineupFilterSettings().setEventTypeEnabled(3, false);

        final ListFragment lineup = loadedTab(open(), 0);

        assertEquals(Arrays.asList("Amara Quay", "Brass Anchors", "Night Ferry", "The Tidewaters"), artistNames(rows(lineup)));
    }

    @Test
    public void timesListsEventsByDayUnderDayAndTimeHeaders() throws Exception {
        final ListFragment times = loadedTab(open(), 1);

        final List<Long> ids = new ArrayList<Long>();
        for (Event event : LineupScreens.items(rows(times), Event.class)) {
            ids.add(event.getId());
        }
        // The ids come out of numeric order, so this pins the tab's own sort.
        assertEquals(Arrays.asList(1002L, 1001L, 1003L, 1005L, 1006L, 1004L, 1009L, 1008L, 1007L), ids);
        // Each of the three days opens with a day header and a time header.
        int headers = 0;
        for (int i = 0; i < rows(times).getCount(); i++) {
            // A row whose item is null is counted as a header.
            if (rows(times).getItem(i) == null) {
                headers++;
            }
        }
        // Only a lower bound is checked, so extra header rows within a day do not fail the test.
        assertTrue(headers >= 6);
    }

    @Test
    public void inSingleDayModeTheSearchLooksThroughTheChosenDay() throws Exception {
        // Stored before open so the times tab is created in single-day mode; the cast to
        // WhenFragment is what makes selectDay available.
        AppSettings.getAppConfig().store("AP_SINGLE_DAY_MODE", "true");
        final WhenFragment times = (WhenFragment) loadedTab(open(), 1);

        // Day 1 is chosen first so the query is matched only within that day.
        times.selectDay(1);
        ((SearchView) times.getView().findViewById(R.id.search_view)).setQuery("ferry", false);
        // A query typed soon after the load waits until 750 ms have passed.
        Thread.sleep(800);
        // The real sleep covers the wall-clock part of the delay; idling the main looper for one
        // second then runs the work posted to it meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LineupScreens.items(rows(times), Event.class).size() == 1;
            }
        });

        // The only match for "ferry" on that day is event 1004.
        assertEquals(1004L, LineupScreens.items(rows(times), Event.class).get(0).getId());
    }

    @Test
    public void stagesListTheStagesAndOpenOne() throws Exception {
        final ListFragment stages = loadedTab(open(), 2);

        final List<String> names = new ArrayList<String>();
        for (Stage stage : LineupScreens.items(rows(stages), Stage.class)) {
            names.add(stage.getName());
        }
        assertEquals(Arrays.asList("Main Stage", "Harbour Tent", "Lighthouse Lounge"), names);

        final ListView list = stages.getListView();
        // The position skips the list's header rows and takes the second data row; the test clicks
        // that row's own view rather than sending an item click.
        rows(stages).getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        final Intent next = shadowOf(stages.getActivity()).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), next.getComponent().getClassName());
        // StageId arrives as a Long extra, so it is compared with Long.valueOf(2) rather than with
        // an int.
        assertEquals(Long.valueOf(2), next.getExtras().get("StageId"));
    }

    @Test
    public void typesTabOpensTheLineupOfAType() throws Exception {
        final ListFragment types = loadedTab(open(), 6);

        final List<String> names = new ArrayList<String>();
        for (EventType type : LineupScreens.items(rows(types), EventType.class)) {
            names.add(type.name);
        }
        assertEquals(Arrays.asList("Comedy", "Music", "Talks"), names);

        // Row 1 is expected to carry event type id 1 in extra_event_type_id; -1 is only the
        // default returned when the extra is missing.
        clickRow(types, 1);
        final Intent next = shadowOf(types.getActivity()).getNextStartedActivity();
        assertEquals(EventTypeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("extra_event_type_id", -1));
    }

    @Test
    public void tourFestivalShowsTheTourLineup() throws Exception {
        // With the tour festival type stored, tab 0 is built as a TourLineupFragment, and its
        // artist rows open TourPerformerDetailActivity instead of ArtistDetailActivity.
        AppSettings.getAppConfig().store("AP_FEST_TYPE", "FEST_TOUR");

        final LineupTabActivity activity = open();
        final Fragment first = activity.tabAdapter.getItem(0);
        assertTrue(first instanceof TourLineupFragment);

        final ListFragment lineup = loadedTab(activity, 0);
        assertEquals(6, artistNames(rows(lineup)).size());

        clickRow(lineup, firstArtistRow(rows(lineup)));
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TourPerformerDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The list of a tab that is a plain fragment, once it has rows or shows its empty text.
     */
    private ListView loadedList(LineupTabActivity activity, int position) throws Exception {
        activity.setCurrentPage(position);
        final Fragment fragment = activity.tabAdapter.getItem(position);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any adapter is enough, even one with no rows, which lets the empty-schedule test
                // go on.
                return fragment.getView() != null && (((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter() != null);
            }
        });
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    private static String rowText(ListView list, int row) {
        // Builds a fresh row view from the adapter with nothing to reuse, then reads its event
        // name text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.event_list_item_name)).getText().toString();
    }

    @Test
    public void myScheduleListsTheScheduledEventsInTimeOrder() throws Exception {
        // Event 1004 is toggled before 1002, yet the list shows 1002 first, so the list order does
        // not follow the order events were added.
        new ScheduledEvent(1004).toggle();
        new ScheduledEvent(1002).toggle();

        final ListView list = loadedList(open(), 3);

        final List<Long> ids = new ArrayList<Long>();
        for (Event event : LineupScreens.items(list.getAdapter(), Event.class)) {
            ids.add(event.getId());
        }
        assertEquals(Arrays.asList(1002L, 1004L), ids);
    }

    @Test
    public void emptyScheduleLeadsBackToTheLineup() throws Exception {
        final LineupTabActivity activity = open();
        final ListView list = loadedList(activity, 3);

        // The empty view is a sibling of the list, so it is looked up through the list's parent.
        final View empty = ((View) list.getParent()).findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Clicking the empty text must bring the pager back to the lineup at position 0.
        empty.performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void whatsHotNumbersTheMostScheduledFirst() throws Exception {
        final ListView list = loadedList(open(), 4);

        // The row text numbers entries from 1.
        assertEquals("1. Harbour Lights Finale", rowText(list, 0));
        assertEquals("2. The Tidewaters", rowText(list, 1));
        // Nine rows, the same count as the events the times tab lists.
        assertEquals(9, list.getAdapter().getCount());
    }

    @Test
    public void partnersOpenTheirSite() throws Exception {
        final LineupTabActivity activity = open();
        final ListView list = loadedList(activity, 5);

        assertEquals("Portbay Council", rowText(list, 0));
        assertEquals("Sea Rescue Volunteers", rowText(list, 1));

        // Item click on row 1, the second partner; its site address is expected to arrive in the
        // webview_url extra.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://rescue.example", next.getStringExtra("webview_url"));
    }

    @Test
    public void tourDatesSearchNarrowsTheDatesAsTheQueryIsTyped() throws Exception {
        AppSettings.getAppConfig().store("AP_FEST_TYPE", "FEST_TOUR");
        // With the tour type, tab 1 holds the dates list, and it must still be a ListFragment for
        // loadedTab.
        final ListFragment dates = loadedTab(open(), 1);
        // With schedule days on, the dates of the first day are listed.
        assertEquals(3, LineupScreens.items(rows(dates), Event.class).size());

        ((SearchView) dates.getView().findViewById(R.id.search_view)).setQuery("lantern", false);
        // The filtered rows can appear after setQuery returns, so the test waits for exactly one
        // event instead of checking at once.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LineupScreens.items(rows(dates), Event.class).size() == 1;
            }
        });
        assertEquals("Bea Lantern", LineupScreens.items(rows(dates), Event.class).get(0).getName());
    }

    @Test
    public void searchResultOpensTheArtistFromTheLineupTab() throws Exception {
        // Starts on the partners tab through createIntentForTab; setup runs the activity from
        // creation to resumed.
        final ActivityController<LineupTabActivity> controller = Robolectric.buildActivity(LineupTabActivity.class,
                LineupTabActivity.createIntentForTab(RuntimeEnvironment.getApplication(), AppConfig.TabType.PARTNERS)).setup();
        final LineupTabActivity activity = controller.get();
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // As the host delivers it: to the screen on top when its manifest entry is singleTop.
        final Intent search = new Intent(Intent.ACTION_SEARCH, Uri.parse("102"));
        // The manifest's launch mode decides how the intent is delivered.
        final ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            controller.newIntent(search);
        } else {
            Robolectric.buildActivity(LineupTabActivity.class, search).setup();
        }

        // After the search, the pager is back on the lineup tab and the artist screen has been
        // started.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
