/*
 * Exercises the discover landing against fresh databases filled with the bundled package. One test
 * starts the screen and waits for its grid to load. It then checks the countdown, the tile count
 * and the first artist tile, and checks that a tile's button starts the artist detail screen with
 * that artist's id. The other test moves every schedule day's begin into the past, clears the
 * model caches and expects discover to switch off. findGrid searches the view tree because the
 * grid is not looked up by id.
 */
package com.bridania.master.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupScreens;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The discover landing: the countdown to the first festival day and the grid of artists.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Runs before each test, so each one starts from a new database holding the bundled package's
     * lineup; the counts, names and id asserted below come from that data.
     */
    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @Test
    public void landingCountsDownAndOpensAnArtistFromTheGrid() throws Exception {
        DiscoverMultiActivityV3 activity = LineupScreens.start(DiscoverMultiActivityV3.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoverMultiActivityV3.class));
        // The grid sits somewhere under content_frame, so a depth-first search finds it instead of
        // an id lookup.
        final RecyclerView grid = findGrid(activity.findViewById(R.id.content_frame));
        // Both the adapter and a second child are needed because getChildAt(1) is read below;
        // await idles the main looper and retries every 50 ms, up to 100 times.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getChildCount() > 1;
            }
        });

        // Integer division drops the part day, so 60 hours left (216,000,000 ms / 86,400,000)
        // shows as 2.
        long days = (DiscoverUtils.getStartTimeMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L);
        assertEquals(String.valueOf(days), ((TextView) activity.findViewById(R.id.countdown_text)).getText().toString());
        // The festival logo heads the six lineup artists.
        assertEquals(7, grid.getAdapter().getItemCount());
        // Child 0 is the logo, so child 1 is the first artist tile.
        View tile = grid.getChildAt(1);
        assertEquals("The Tidewaters", ((TextView) tile.findViewById(R.id.discover_item_FestTextView)).getText().toString());

        tile.findViewById(R.id.discover_item_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail as a wrong value rather than passing by
        // chance.
        assertEquals(101, next.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    @Test
    public void discoverEndsWhenTheFirstDayBegins() throws Exception {
        assertTrue(DiscoverUtils.isDiscoverActive());
        // The UPDATE has no WHERE, so every schedule day now begins 1000 ms after the epoch, long
        // past.
        DatabaseProvider.getActiveAppDatabase().execSQL("UPDATE ScheduleDays SET " + ScheduleDay.getBeginColumnName() + "=1000");
        // Without clearing, the next check could still read the cached schedule days with their
        // old begin times.
        ModelCore.clearCaches();
        assertTrue(!DiscoverUtils.isDiscoverActive());
    }

    /**
     * Pre-order, depth-first search that returns the first RecyclerView met, and null when the
     * tree holds none.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
