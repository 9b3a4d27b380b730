/*
 * An RxJava consumer that receives a loaded EventCollection and fills the tour event list of a
 * fragment with it. An empty collection hides the surrounding layout. Otherwise the RecyclerView
 * gets a linear layout manager, a divider decoration and an EventRecyclerAdapter whose clicks go
 * to a ViewAllEventClickListener for the fragment.
 */
package com.bridania.master.lineup.event;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;

final class TourEventsBinder implements io.reactivex.functions.Consumer {
  private final TourEventViewAllFragment   fragment;
  private final LinearLayout               layout;
  private final RecyclerView               recyclerView;

  @Override
  public final void accept(Object obj) {
    EventCollection events = (EventCollection) obj;
    // The collection's events list must be non-null. Only the empty case hides the layout; nothing
    // here makes it visible again.
    if (events.events.size() == 0) {
      layout.setVisibility(View.GONE);
    } else {
      recyclerView.setHasFixedSize(false);
      recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
      recyclerView.setNestedScrollingEnabled(false);
      LastItemSpacingDecoration divider = new LastItemSpacingDecoration(fragment, fragment.getContext());
      divider.setDrawable(ContextCompat.getDrawable(fragment.getContext(), AppResources.DrawableRes.tour_divider));
      // addItemDecoration adds to any decorations already there, so calling accept again on the
      // same view adds another divider.
      recyclerView.addItemDecoration(divider);
      recyclerView.setAdapter(new EventRecyclerAdapter(fragment.getContext(), events, new ViewAllEventClickListener(fragment)));
    }
  }

  TourEventsBinder(TourEventViewAllFragment fragment, LinearLayout layout, RecyclerView recyclerView) {
    this.fragment = fragment;
    this.layout = layout;
    this.recyclerView = recyclerView;
  }
}
