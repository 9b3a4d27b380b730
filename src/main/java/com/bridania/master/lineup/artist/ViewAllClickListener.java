/*
 * Opens the full event list for one artist when the view-all button is tapped. It logs an
 * analytics event using the fragment's artist, then starts TourEventViewAllActivity with the
 * artist id and the fragment's current filter type ids and filter name. These go under the same
 * keys the fragment uses for its own arguments. fragment.artist and fragment.eventFilter are read
 * at click time, so both must already be set.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.lineup.event.TourEventViewAllActivity;

final class ViewAllClickListener
        implements View.OnClickListener
{
    final TourPerformerDetailFragment fragment;
    /**
     * Fixed when the listener is built; the started screen gets this id, not a value read from
     * fragment.artist.
     */
    final long artistId;

    ViewAllClickListener(TourPerformerDetailFragment fragment, long artistId)
    {
        this.fragment = fragment;
        this.artistId = artistId;
    }

    public final void onClick(View view)
    {
        AnalyticsTracker.trackEventWithValue(fragment.getContext(), fragment.getString(AppResources.StringRes.analytics_category_artist_detail), fragment.artist.getName(), fragment.getString(AppResources.StringRes.analytics_label_view_all_events), fragment.artist.getId());

        Intent intent = new Intent(fragment.getContext(), TourEventViewAllActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("ARTIST_ID", artistId);
        extras.putLongArray("event_type_filter_ids", fragment.eventFilter.filterTypeIds);
        extras.putString("event_filter_type", fragment.eventFilter.filterType.name());
        intent.putExtras(extras);

        // Started through the hosting activity, so the new screen opens on top of it.
        fragment.getActivity().startActivity(intent);
    }
}
