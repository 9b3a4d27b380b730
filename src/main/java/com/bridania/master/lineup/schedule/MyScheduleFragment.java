/*
 * Reads the scheduled event ids from the user database, loads those events and keeps the ones that
 * pass the LineupFilter built from the arguments. It shows them sorted by start time in a list
 * sectioned by day and by time. The load runs again on every resume and after a successful sync,
 * under a key that depends on the filter. A tap on an event opens the tour event screen for tour
 * festivals and the artist screen, with the same filter, otherwise.
 */
package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventTimeSeparatorAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events the user added to their schedule, by day and start time. An "event_type_filter_ids"
 * argument limits them to those types. With schedule sync on, the menu offers a sync with the
 * user's account; an empty schedule links to the lineup.
 */
public class MyScheduleFragment extends BaseFragment implements LoadResult.LoadListener {

    /**
     * Item id of the sync entry; ScheduleSharingFragment uses the next id, so the two menu entries
     * never clash.
     */
    private static final int MENU_SYNC = Menu.FIRST;

    private ListView listView;
    private TextView emptyView;
    private LineupFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments both values are null, which gives an inactive INCLUDE filter, so every
        // scheduled event is kept.
        filter = new LineupFilter(args != null ? args.getLongArray("event_type_filter_ids") : null,
                args != null ? args.getString("event_filter_type") : null);
        // The menu, and with it the sync entry, exists only when schedule sync is enabled in the
        // app config.
        setHasOptionsMenu(AppSettings.getAppConfig().isScheduleSyncEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LineupNavigationListener navigation = getCallback(LineupNavigationListener.class);
                if (navigation != null) {
                    // The host is asked to show the lineup only when getCallback finds a listener;
                    // otherwise the tap is ignored.
                    navigation.onClickLineup();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The schedule changes on other screens, so it is read again on every resume.
        ModelCore.getInstance().loadAsync(getCacheKey(), this);
    }

    private String getCacheKey() {
        // Each filter gets its own key: ids {3, 7} give "MySchedule_3,7", and no filter gives
        // "MySchedule".
        return filter.isActive() ? "MySchedule_" + filter.getEventTypeFilter() : "MySchedule";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, MENU_SYNC, Menu.NONE, R.string.facebook_title_dialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_SYNC) {
            return super.onOptionsItemSelected(item);
        }

        final ScheduleSync.SyncCallback callback = new ScheduleSync.SyncCallback() {
            @Override
            public void onSyncResult(int result) {
                // Only a result of 0 reloads the list, and only while the fragment still has an
                // activity; other results leave the list as it was.
                if (result == 0 && getActivity() != null) {
                    ModelCore.getInstance().loadAsync(getCacheKey(), MyScheduleFragment.this);
                }
            }
        };
        // Without a stored sync username the user signs in first; otherwise the sync dialog opens
        // directly. Both report to the same callback.
        if (AppSettings.getAppConfig().getSyncUsername() == null) {
            ScheduleSync.showLoginDialog(getActivity(), callback);
        } else {
            ScheduleSync.showSyncDialog(getActivity(), callback);
        }
        return true;
    }

    /**
     * Scheduled events that pass the filter, by start time. Events that fail to load are left out.
     */
    @Override
    public LoadResult loadData() {
        final List<Event> events = new ArrayList<Event>();
        for (Event event : AppUtils.getEventsByIds(ScheduledEvent.loadEventIds(DatabaseProvider.getUserDatabase()), true)) {
            // An inactive filter keeps every event. Otherwise, with EXCLUDE {3} for example, an
            // event of type 3 is listed and dropped while one of type 5 is kept; includesEventType
            // also rejects a null type id.
            if (!filter.isActive() || filter.includesEventType(event.getEventTypeId())) {
                events.add(event);
            }
        }

        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // Ascending start time by comparison rather than subtraction, so no difference can
                // overflow; equal times keep their loaded order because the sort is stable.
                return lhs.getStartTime() < rhs.getStartTime() ? -1 : (lhs.getStartTime() == rhs.getStartTime() ? 0 : 1);
            }
        });

        return EventCollection.ofEvents(events, DatabaseProvider.getActiveAppDatabase());
    }

    @Override
    public LoadResult refreshData(LoadResult previous) {
        // A refresh always reads the schedule again instead of reusing the previous result.
        return loadData();
    }

    @Override
    public void onDataLoaded(LoadResult result) {
        // The result can arrive after the fragment has lost its activity or before its views
        // exist; nothing is bound then.
        if (getActivity() == null || listView == null) {
            return;
        }

        final EventCollection collection = (EventCollection) result;
        final EventListAdapter eventAdapter = new EventListAdapter(collection);
        eventAdapter.listener = new EventListAdapter.OnEventSelectedListener() {
            @Override
            public void onEventSelected(long eventId, long artistId) {
                final Intent intent;
                if (AppSettings.getAppConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
                    intent = TourEventDetailActivity.newIntent(getActivity(), artistId, eventId);
                } else {
                    intent = ArtistDetailActivity.intentForSpecificEventFiltered(getActivity(), artistId, eventId,
                            filter.eventTypeIds, filter.filterType.name());
                }
                startActivity(intent);
            }
        };

        final List separators = new ArrayList<>();
        separators.add(new DaySeparatorAdapter(getActivity()));
        separators.add(new EventTimeSeparatorAdapter(getActivity()));
        listView.setAdapter(new SectionedAdapter<Event>(eventAdapter, separators));

        // The empty message, which leads to the lineup, shows only when no scheduled event passed
        // the filter.
        emptyView.setVisibility(collection.events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
