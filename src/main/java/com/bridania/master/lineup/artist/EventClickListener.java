/*
 * Turns taps in the event list into the event detail screen, carrying along the owning fragment's
 * current event filter.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;

import com.bridania.master.lineup.event.EventRecyclerAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;

final class EventClickListener
        implements EventRecyclerAdapter.EventRecyclerClickListener
{
    final TourPerformerDetailFragment fragment;

    EventClickListener(TourPerformerDetailFragment tourPerformerDetailFragment)
    {
        fragment = tourPerformerDetailFragment;
    }

    /**
     * Reads fragment.eventFilter at click time, so the fragment's onViewCreated must already have
     * built it; itemId and eventId pass through unchanged.
     */
    @Override
    public final void onEventClick(long itemId, long eventId)
    {
        // Open the event's detail screen with the current filter
        Intent intent = TourEventDetailActivity.newFilteredIntent(fragment.getActivity(), eventId, itemId, fragment.eventFilter.filterTypeIds, fragment.eventFilter.filterType.name());
        fragment.startActivity(intent);
    }
}
