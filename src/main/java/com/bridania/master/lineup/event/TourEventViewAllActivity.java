/*
 * Hosts the view-all events list for one artist. It reads the artist id and event-type filter from
 * the launching intent and puts a TourEventViewAllFragment into the container. Without an
 * ARTIST_ID extra the default -1 is returned, no fragment is added and the container stays empty.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class TourEventViewAllActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.tour_event_view_all_activity);
        // Drawers are turned off for this screen.
        setDrawersVisible(false);

        long artistId = getIntent().getLongExtra("ARTIST_ID", -1);
        long[] eventTypeFilterIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        String eventTypeFilterType = getIntent().getStringExtra("event_filter_type");

        if(artistId != -1){
            TourEventViewAllFragment fragment = TourEventViewAllFragment.newInstance(artistId, eventTypeFilterIds, eventTypeFilterType);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out any fragment already in the container rather than stacking a new
            // one on top of it.
            transaction.replace(AppResources.IdRes.container, fragment);
            transaction.commit();
        }
    }

}
