/*
 * Opens the detail screen for an event tapped in the view-all lists. It passes the artist id, the
 * event id and the owning fragment's event-type filter, so the detail screen applies the same
 * filter.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;

final class ViewAllEventClickListener implements EventRecyclerAdapter.EventRecyclerClickListener {
    final TourEventViewAllFragment fragment;

    ViewAllEventClickListener(final TourEventViewAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEventClick(long eventId, long artistId) {

        Intent intent = TourEventDetailActivity.newFilteredIntent(fragment.getActivity(), artistId, eventId, fragment.filter.eventTypeIds, fragment.filter.filterType.name());
        
        fragment.startActivity(intent);
    }
}
