/*
 * Shows tour events in time order, optionally narrowed by an event-type filter that either
 * includes or excludes the listed types, and optionally by schedule day. onViewCreated builds the
 * filter from the arguments and picks the schedule days before handing off to the base class,
 * which starts the load. loadData queries event ids and builds an EventCollection. onDataLoaded
 * installs the list adapter, scrolls to today, and attaches a debounced name search to the loaded
 * events. The search subscription is replaced on each load and disposed with the view.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.TourEventListAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.util.TimeUtils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class TourWhenFragment extends BaseWhenWhereFragment {
    private static final String TAG = TourWhenFragment.class.getSimpleName();
    protected List<ScheduleDay> scheduleDays;
    protected DayAdapter dayFilter;
    protected LineupFilter lineupFilter;
    private Disposable searchSubscription;
    /**
     * Read once when the fragment is constructed, so a settings change applies only to new
     * instances.
     */
    protected boolean daysEnabled = AppSettings.getInstance().isScheduleDaysEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.tour_schedule_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments must be present; the filter ids and mode come from these two keys.
        long[] eventTypeIds = args.getLongArray("event_type_filter_ids");
        String filterMode = args.getString("event_filter_type");
        lineupFilter = new LineupFilter(eventTypeIds, filterMode);

        // Filtering mode decides which days are offered: days with matching types, days without
        // the excluded types, or every day that has events.
        if (lineupFilter.isFiltering()) {
            if (lineupFilter.isInclusive()) {
                scheduleDays = ScheduleDay.getScheduleDaysForEventTypes(lineupFilter.getEventTypeFilter());
            } else {
                scheduleDays = ScheduleDay.getScheduleDaysExcludingEventTypes(lineupFilter.getEventTypeFilter());
            }
        } else {
            scheduleDays = ScheduleDay.getDaysWithEvents();
        }

        // Gives the base class the same filter for its grid menu item.
        filter = lineupFilter;

        // This call triggers the load, so lineupFilter has to be set above it because getCacheKey
        // reads it.
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays visible until onDataLoaded sets loaded.
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops query changes from reaching a callback whose view is gone.
        if (searchSubscription != null) {
            searchSubscription.dispose();
            searchSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public final String getCacheKey() {
        String key;
        // Each filter gets its own cache entry, for example "TourWhen_" plus the filter's string
        // form, while the unfiltered list uses plain "TourWhen".
        if (lineupFilter.isFiltering()) {
            key = "TourWhen_" + lineupFilter.getEventTypeFilter();
        } else {
            key = "TourWhen";
        }

        return key;
    }

    @Override
    public final LoadResult loadData() {
        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> eventIds;
        List<ScheduleDay> days = new ArrayList<ScheduleDay>();
        // Holds at most one day: the day chosen in dayFilter, or else the first schedule day; with
        // days disabled or none available it stays empty.
        if (daysEnabled) {
            if (dayFilter != null) {
                days.add(dayFilter.getSelectedDay());
                // A log message that is built but never printed
                new StringBuilder().append("Selected schedule day = ").append(dayFilter.getSelectedDay().name);

            } else if (scheduleDays.size() > 0) {
                days.add(scheduleDays.get(0));
            }
        }

        // A non-empty day list limits the query to the range from the first day's begin to the
        // last day's end; an empty list queries by type alone, or returns every event when no
        // filter is set.
        if (lineupFilter.isFiltering()) {
            if (days.size() > 0) {
                if (lineupFilter.isInclusive()) {
                    eventIds = ModelQueries.getEventIdsInTimeRangeAndTypeIn(db, days.get(0).begin, days.get(days.size() - 1).end, lineupFilter.getEventTypeFilter());
                } else {
                    eventIds = ModelQueries.getEventIdsInTimeRangeAndTypeNotIn(db, days.get(0).begin, days.get(days.size() - 1).end, lineupFilter.getEventTypeFilter());
                }
            } else {
                if (lineupFilter.isInclusive()) {
                    eventIds = ModelQueries.getEventIdsByTypeIn(db, lineupFilter.getEventTypeFilter());
                } else {
                    eventIds = ModelQueries.getEventIdsByTypeNotIn(db, lineupFilter.getEventTypeFilter());
                }
            }
        } else {
            if (days.size() > 0) {
                eventIds = ModelQueries.getEventIdsInTimeRange(db, days.get(0).begin, days.get(days.size() - 1).end);
            } else {
                eventIds = ModelQueries.getAllEventIds(db);
            }
        }
        return EventCollection.loadEvents(eventIds, db);
    }

    @Override
    public final void onDataLoaded(LoadResult result) {
        EventCollection eventCollection;

        try {
            // A detached fragment has no activity, so a load that finishes after detaching changes
            // nothing.
            if (getActivity() != null) {
                progressBar.setVisibility(View.GONE);
                loaded = true;

                // The first load installs the adapter and refreshes the menu; later loads keep the
                // existing adapter and only rebind the search to the new events.
                if (listAdapter == null) {
                    eventCollection = (EventCollection) result;
                    setEvents(result);
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    eventCollection = (EventCollection) result;
                }

                List<Event> events = eventCollection.events;
                SearchView v = searchView;

                // An empty result shows the empty layout and leaves the search view hidden.
                if (events.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }

                // Search the loaded events as the query text changes
                if (searchSubscription != null) {
                    searchSubscription.dispose();
                }
                // The 300 ms debounce emits only after typing pauses, so typing "jaz" quickly
                // yields one query, "jaz", not three. The callback searches the events captured
                // from this load.
                searchSubscription = RxSearchView.queryTextChanges(v).debounce(300, TimeUnit.MILLISECONDS).map(charSequence -> charSequence.toString())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new TourWhenCallback(this, events));
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result leaves the list unchanged; clicks open the event detail with the current
     * filter's type ids and mode.
     */
    final void setEvents(LoadResult results) {
        if (results != null) {
            EventCollection eventCollection = (EventCollection) results;

            setListAdapter(new TourEventListAdapter(getContext(), eventCollection, new TourEventListAdapter.EventClickListener() {
                @Override
                public void onEventClick(long eventId, long eventTypeId) {
                    Intent intent = TourEventDetailActivity.newFilteredIntent(getActivity(), eventTypeId, eventId, lineupFilter.eventTypeIds, lineupFilter.mode.name());
                    startActivity(intent);
                }
            }));

            List<Event> events = ((EventCollection) results).events;

            int dayOfYear = TimeUtils.getFestivalCalendar().get(Calendar.DAY_OF_YEAR);

            // Scroll to the first event that is not on an earlier day than today
            int selectedPos = 0;
            // Positions stay at 0 when every event falls on an earlier day. For example, with
            // today as day 150 and events on days 148, 149 and 151, the loop stops at index 2.
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
                calendar.setTimeInMillis(event.getStartTimeMillis());
                if (dayOfYear <= calendar.get(Calendar.DAY_OF_YEAR)) {
                    selectedPos = i;
                    break;
                }
            }

            getListView().setSelection(selectedPos);
        }
    }

    /**
     * Filters events in the background by a case-insensitive substring of the name and delivers
     * the matching EventCollection to the listener on the main thread. An empty query matches
     * every event, because every string contains "".
     */
    static final class SearchTask extends AsyncTask {
        private TourWhenFragment.SearchTask.SearchListener listener;
        private String query;
        private List<Event> events;

        @Override
        protected final Object doInBackground(Object[] params) {
            List<Event> searchResults = new ArrayList();

            for (Event event : events) {
                if (event.getName().toLowerCase().contains(query.toLowerCase()))
                    searchResults.add(event);
            }

            EventCollection eventCollection = EventCollection.ofEvents(searchResults, DatabaseProvider.getActiveAppDatabase());
            return eventCollection;
        }

        @Override
        protected final void onPostExecute(Object result) {
            EventCollection eventCollection = (EventCollection) result;
            // A null listener makes the finished search a no-op.
            if (listener != null) {
                listener.onSearchResults(eventCollection);
            }
        }

        public SearchTask(TourWhenFragment.SearchTask.SearchListener listener, String query, List<Event> events) {
            this.listener = listener;
            this.query = query;
            this.events = events;
        }

        public interface SearchListener {
            void onSearchResults(EventCollection searchResults);
        }
    }
}
