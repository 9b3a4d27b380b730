/*
 * Reacts to an EventCollection of upcoming events for one performer detail screen by deciding
 * header and button visibility, then wiring up the RecyclerView that lists the events. It also
 * queries the active database for past event ids, and the combination of "has upcoming" and "has
 * past" picks the button label. The button's visibility is set by several checks in a row, so a
 * later check overrides an earlier one. The fragment supplies the context and strings, and it is
 * also handed to the click listeners and the item decoration.
 */
package com.bridania.master.lineup.artist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventRecyclerAdapter;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.view.FestButton;

import java.util.List;

/**
 * Implemented as a raw Consumer, so accept receives Object and casts it; a value of any other type
 * fails with ClassCastException.
 */
final class TourPerformerDetailCallback implements Consumer {
    private final TourPerformerDetailFragment fragment;
    private final long eventId;
    private final TextView headerLabel;
    private final FestButton button;
    private final RecyclerView recyclerView;

    TourPerformerDetailCallback(TourPerformerDetailFragment fragment, long eventId,
                                TextView headerLabel, FestButton button, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.eventId = eventId;
        this.headerLabel = headerLabel;
        this.button = button;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void accept(Object o) {
        EventCollection events = (EventCollection) o;
        Database database = DatabaseProvider.getActiveAppDatabase();
        // The database query is made inside accept, so it runs on whatever thread delivers the
        // collection.
        List<Long> pastEvents = ModelQueries.getPastEventIdsForArtist(database, eventId);
        boolean hasPastEvents = pastEvents.size() > 0;
        boolean hasUpcomingEvents = events.events.size() > 0;

        // Taken before any trimming, so the checks below see the full number of upcoming events
        // even after the list is cut to five.
        int eventsCount = events.events.size();

        if (hasUpcomingEvents) {
            headerLabel.setVisibility(View.GONE);
        }

        else {
            headerLabel.setVisibility(View.VISIBLE);

            if (hasPastEvents) {
                button.setVisibility(View.VISIBLE);

                button.setText(fragment.getString(AppResources.StringRes.view_past));

            }

        }

        if (hasUpcomingEvents && hasPastEvents) {
            //We need to show the view all button
            button.setVisibility(View.VISIBLE);

            button.setText(fragment.getString(AppResources.StringRes.view_all));

        }

        // Example: 3 upcoming and no past events gives header hidden and button hidden; 0 upcoming
        // and 0 past gives header shown and button hidden, since this check runs after the ones
        // above.
        if (!hasPastEvents && eventsCount <= 5) {
            button.setVisibility(View.GONE);
        }

        // Example: 8 upcoming events with no past ones skip the hiding check above, so the button
        // shows "view all" and only the first 5 events reach the adapter.
        if (eventsCount > 5) {
            button.setVisibility(View.VISIBLE);

            button.setText(fragment.getString(AppResources.StringRes.view_all));

            // subList gives a view over the first five entries of the original list, and the
            // collection now holds that view.
            events.events = events.events.subList(0, 5);
        }

        // The listener is set whatever the visibility, so it only matters when one of the branches
        // above has left the button visible.
        button.setOnClickListener(new ViewAllClickListener(fragment, eventId));

        recyclerView.setHasFixedSize(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        LastItemDecoration itemDecoration = new LastItemDecoration(fragment, fragment.getContext());
        itemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(fragment.getContext(), AppResources.DrawableRes.tour_divider));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(new EventRecyclerAdapter(fragment.getContext(), events,
                                                         new EventClickListener(fragment)));
    }
}
