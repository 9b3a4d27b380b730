/*
 * Finds the event ids that pass the LineupFilter with one database query, loads those events and
 * orders them by how many users scheduled them, most first, then by start time. onCreate builds
 * the filter from the arguments. onResume starts a load under a key tied to the filter, and
 * onDataLoaded binds the result and the tap handler. A tap opens the tour event screen for tour
 * festivals and the artist screen, with the same filter, otherwise.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events most people have in their schedule, numbered from the most scheduled down. Events
 * scheduled equally often keep their start-time order. The lineup's event type filter applies.
 */
public class WhatsHotFragment extends BaseFragment implements LoadResult.LoadListener {

    private ListView listView;
    private View emptyView;
    private LineupFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Missing arguments give an inactive INCLUDE filter, so loadData takes every event.
        filter = new LineupFilter(args != null ? args.getLongArray("event_type_filter_ids") : null,
                args != null ? args.getString("event_filter_type") : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The load runs on every resume; the key carries the id list, e.g. "WhatsHot_3,7", so each
        // filter gets its own key.
        ModelCore.getInstance().loadAsync(filter.isActive() ? "WhatsHot_" + filter.getEventTypeFilter() : "WhatsHot", this);
    }

    @Override
    public LoadResult loadData() {
        final Database db = DatabaseProvider.getActiveAppDatabase();
        final List<Long> eventIds;
        // The filter is applied in the query rather than per event: no ids means all events,
        // INCLUDE becomes an IN list and EXCLUDE a NOT IN list, both built from the joined ids
        // such as "3,7".
        if (!filter.isActive()) {
            eventIds = ModelQueries.getAllEventIds(db);
        } else if (filter.isInclusive()) {
            eventIds = ModelQueries.getEventIdsByTypeIn(db, filter.getEventTypeFilter());
        } else {
            eventIds = ModelQueries.getEventIdsByTypeNotIn(db, filter.getEventTypeFilter());
        }

        final List<Event> events = AppUtils.getEventsByIds(eventIds, true);
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // A higher schedule count comes first, so counts 5 and 2 put the 5 first. Only
                // equal counts fall through to start time, earlier first: counts 4 and 4 starting
                // at 900 and 1000 put the 900 first.
                if (lhs.getScheduleCount() != rhs.getScheduleCount()) {
                    return lhs.getScheduleCount() > rhs.getScheduleCount() ? -1 : 1;
                }
                return lhs.getStartTime() < rhs.getStartTime() ? -1 : (lhs.getStartTime() == rhs.getStartTime() ? 0 : 1);
            }
        });

        return EventCollection.ofEvents(events, db);
    }

    @Override
    public LoadResult refreshData(LoadResult previous) {
        // Each refresh queries again instead of reusing the previous counts.
        return loadData();
    }

    @Override
    public void onDataLoaded(LoadResult result) {
        // The load may finish after the fragment has left its activity or before its view exists;
        // nothing is bound then.
        if (getActivity() == null || listView == null) {
            return;
        }

        final EventCollection collection = (EventCollection) result;
        final EventListAdapter adapter = new EventListAdapter(collection, (byte) 1);
        adapter.listener = new EventListAdapter.OnEventSelectedListener() {
            @Override
            public void onEventSelected(long eventId, long artistId) {
                final Intent intent;
                if (AppSettings.getAppConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
                    intent = TourEventDetailActivity.newIntent(getActivity(), artistId, eventId);
                } else {
                    // filterType.name() can't be null, because the filter defaults to INCLUDE.
                    intent = ArtistDetailActivity.intentForSpecificEventFiltered(getActivity(), artistId, eventId,
                            filter.eventTypeIds, filter.filterType.name());
                }
                startActivity(intent);
            }
        };
        listView.setAdapter(adapter);

        // Shown only when no event passed the filter; it stays hidden from onViewCreated until
        // this point.
        emptyView.setVisibility(collection.events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
