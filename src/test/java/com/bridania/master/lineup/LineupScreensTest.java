/*
 * Checks the lineup screens that open on their own, each started from fresh databases holding the
 * bundled package. LineupScreens.start builds a screen and idles the main looper.
 * LineupScreens.await keeps idling until the screen's background load shows, and
 * LineupScreens.items pulls typed rows out of a list adapter, skipping headers. The tests cover
 * featured events, an event's participants, the menu buttons, an empty schedule, the stage grid,
 * the description dialog and a stage profile. find, hasText and cellText search the view tree or
 * build a grid cell for the assertions.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.feature.FeaturedEventsActivity;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The lineup's screens that open on their own rather than as a tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LineupScreensTest {

    /**
     * Each test gets a new database, so My Schedule starts empty and the ids and names asserted
     * come from the bundled data.
     */
    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @Test
    public void featuredEventsListInTheirOrder() throws Exception {
        final FeaturedEventsActivity activity = LineupScreens.start(FeaturedEventsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeaturedEventsActivity.class));
        final ListView list = (ListView) activity.findViewById(R.id.featured_events_activity_list_view);
        // The list has no adapter until the background load hands its result back on the main
        // looper.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });

        final List<Long> ids = new ArrayList<Long>();
        // items keeps only Event rows, so section headers are left out of the id list.
        for (Event event : LineupScreens.items(list.getAdapter(), Event.class)) {
            ids.add(event.getId());
        }
        // 1007 comes before 1001, so the list is not sorted by ascending id.
        assertEquals(Arrays.asList(1007L, 1001L), ids);
    }

    @Test
    public void participantsOfAnEventOpenTheArtistForThatEvent() throws Exception {
        final ParticipantsActivity activity = LineupScreens.start(ParticipantsActivity.class,
                ParticipantsActivity.newIntent(RuntimeEnvironment.getApplication(), 1007, new long[]{1}, "INCLUDE"));
        // No await here: the participants' adapter is already set when start returns.
        final ListView list = (ListView) activity.findViewById(android.R.id.list);

        final List<String> names = new ArrayList<String>();
        for (Artist artist : LineupScreens.items(list.getAdapter(), Artist.class)) {
            names.add(artist.getName());
        }
        assertEquals(Arrays.asList("Amara Quay", "Brass Anchors"), names);
        // The screen title is the name of event 1007 passed in the intent.
        assertEquals("Harbour Lights Finale", activity.getTitle().toString());

        // Position 1 is Brass Anchors; a null view is enough for the list to fire its click
        // listener.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuOpensThePartnersAndMyScheduleScreens() throws Exception {
        final PartnersActivity partners = LineupScreens.start(PartnersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnersActivity.class));
        assertEquals("Partners", partners.getTitle().toString());

        // The partners button starts a new PartnersActivity even from the partners screen itself.
        partners.onClickPartners(new View(partners));
        assertEquals(PartnersActivity.class.getName(), shadowOf(partners).getNextStartedActivity().getComponent().getClassName());
        partners.onClickMySchedule(new View(partners));
        assertEquals(MyScheduleActivity.class.getName(), shadowOf(partners).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyMyScheduleScreenOpensTheLineup() throws Exception {
        final MyScheduleActivity activity = LineupScreens.start(MyScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyScheduleActivity.class));
        // The empty view turns visible once the load finds no scheduled events, which holds for a
        // fresh database.
        final View empty = activity.findViewById(android.R.id.empty);
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });

        // Clicking the empty view starts the lineup's tab screen.
        empty.performClick();
        assertEquals(LineupTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsAColumnPerStage() throws Exception {
        final GridViewActivity activity = LineupScreens.start(GridViewActivity.class,
                GridViewActivity.newIntent(RuntimeEnvironment.getApplication(), new long[]{2}, "INCLUDE"));
        // The GridView is found by type anywhere under the decor view.
        final GridView grid = find(activity.getWindow().getDecorView(), GridView.class);

        // One column for the single stage id, so positions 0, 1 and 2 run down that column.
        assertEquals(1, grid.getNumColumns());
        assertEquals("Lighthouse Lounge", cellText(grid, 0));
        assertEquals("Bea Lantern", cellText(grid, 1));
        assertEquals("Comedy Brunch", cellText(grid, 2));
    }

    /**
     * Builds the cell through the adapter with no recycled view, so this does not depend on the
     * grid having laid out its children.
     */
    private static String cellText(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void readMoreShowsTheWholeDescription() throws Exception {
        final MyScheduleActivity activity = LineupScreens.start(MyScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyScheduleActivity.class));

        DescriptionDialogFragment.newInstance("Night Ferry", "<b>Late</b> set").show(activity.getSupportFragmentManager(), DescriptionDialogFragment.TAG);
        // Idling the main looper lets the fragment transaction commit and the dialog appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        final android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Night Ferry", shadowOf(dialog).getTitle().toString());
        // The "<b>" tags in the description are rendered as markup, so the shown text is "Late
        // set".
        assertTrue(hasText(dialog.getWindow().getDecorView(), "Late set"));
    }

    /**
     * Depth-first search that returns the first view of the given type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                final T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches only a TextView whose whole text equals the given string, searching depth-first.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void stageProfileListsTheStagesEvents() throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class);
        // StageId is put as a long.
        intent.putExtra("StageId", 2L);
        final StageActivity activity = LineupScreens.start(StageActivity.class, intent);
        // The stage's events load in the background, so the test waits for one of them to show.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasText(activity.getWindow().getDecorView(), "Night Ferry");
            }
        });

        assertTrue(hasText(activity.getWindow().getDecorView(), "Harbour Tent"));
        assertTrue(hasText(activity.getWindow().getDecorView(), "Amara Quay"));
        // The Tidewaters is not among this stage's events, so the screen must not list every
        // artist.
        assertFalse(hasText(activity.getWindow().getDecorView(), "The Tidewaters"));
    }
}
