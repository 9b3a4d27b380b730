/*
 * Screen that hosts a TourEventDetailFragment. Callers build its intent with one of two factories,
 * and onCreate reads the artist id, event id and optional filter extras back out and passes them
 * to TourEventDetailFragment.newInstance.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class TourEventDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.tour_detail_activity);

        // Ids that are not present default to -1.
        final long artistId = getIntent().getExtras().getLong("OPEN_ARTIST_BY_ID", -1);
        final long eventId = getIntent().getExtras().getLong("SHOW_SPECIFIC_EVENT", -1);
        // newIntent does not set these two extras, so getLongArray and getString return null for
        // them and the fragment receives null filters.
        final long[] eventTypeFilterIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        final String eventFilterType = getIntent().getExtras().getString("event_filter_type");

        setDrawersVisible(false);


        TourEventDetailFragment fragment = TourEventDetailFragment.newInstance(artistId, eventId, eventTypeFilterIds, eventFilterType);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into the content container of tour_detail_activity, so setContentView
        // has to run first.
        fragmentTransaction.replace(AppResources.IdRes.content, fragment);

        fragmentTransaction.commit(); 
    }

    /**
     * Sets only the artist and event ids, with no filters.
     */
    public static Intent newIntent(final Context context, final long artistId, final long eventId) {
        return new Intent(context, TourEventDetailActivity.class).putExtra("OPEN_ARTIST_BY_ID", artistId)
                                                                     .putExtra("SHOW_SPECIFIC_EVENT", eventId);

    }

    /**
     * Same as newIntent, with the event type filter ids and the filter type added.
     */
    public static Intent newFilteredIntent(final Context context, final long artistId, final long eventId,
                                           final long[] eventTypeFilterIds, final String eventFilterType) {
        return new Intent(context, TourEventDetailActivity.class).putExtra("OPEN_ARTIST_BY_ID", artistId)
                                                                     .putExtra("SHOW_SPECIFIC_EVENT", eventId)
                                                                     .putExtra("event_type_filter_ids", eventTypeFilterIds)
                                                                     .putExtra("event_filter_type", eventFilterType);
    }
}
