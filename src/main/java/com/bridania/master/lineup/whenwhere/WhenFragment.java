/*
 * Shows events as a list sectioned by day and time, with a day spinner in the action bar and a
 * title search. onViewCreated builds the LineupFilter and the matching schedule days. loadData
 * picks event ids by filter and, in single-day mode, by the selected day; onDataLoaded hands them
 * to bindData, which also records each day header's list position. A non-empty header list sets
 * hasSpinner and invalidates the options menu, so onCreateOptionsMenu builds the spinner. Picking
 * a day reloads that day alone or scrolls to its header, scrolling moves the spinner along, and
 * search text filters the last loaded events in a SearchTask.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventTimeSeparatorAdapter;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WhenFragment extends BaseWhenWhereFragment {
    private static final String TAG = WhenFragment.class.getSimpleName();
    Spinner daySpinner;
    protected DayAdapter dayAdapter;
    protected boolean hasSpinner = false;
    /**
     * Read once per fragment. When true, the list holds only the spinner's day, and picking a day
     * reloads data instead of scrolling.
     */
    protected boolean useSelectedDay = AppSettings.getInstance().isSingleDayMode();
    /**
     * List positions of the day header rows, in day order. Index i pairs with spinner position i,
     * which selectDay and the scroll listener rely on. Rebuilt by every bindData.
     */
    protected List<Integer> dayHeaderPositions = new ArrayList<Integer>();
    protected List<ScheduleDay> scheduleDays;
    private Parcelable spinnerState;
    private AdapterView.OnItemSelectedListener spinnerListener;
    /**
     * Cleared as soon as the user picks a day, so the jump to today happens only before that.
     */
    private boolean showTodayOnStart = AppSettings.getInstance().getBoolean(AppResources.FeatureFlags.AP_TIMES_SHOW_TODAY);
    protected SectionedAdapter<Event> eventAdapter;
    protected LineupFilter lineupFilter;
    /**
     * queryPending and lastQueryTime drive the search debounce; lastQueryTime is also stamped
     * after each load.
     */
    private boolean queryPending;
    private long lastQueryTime;
    /**
     * Events from the most recent load or single-day reload; every search filters this full list,
     * not the previous search result.
     */
    private List<Event> events;

    /**
     * Only the filter ids and "hide_grid_btn" go into the arguments. onViewCreated also reads
     * "event_filter_type", which is absent here, so Bundle.getString hands LineupFilter null.
     */
    public static WhenFragment newInstance(long[] eventTypeFilter) {
        final WhenFragment fragment = new WhenFragment();
        final Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", eventTypeFilter);
        args.putBoolean("hide_grid_btn", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // scheduleDays uses the same three-way split as loadData (no filter, inclusive,
        // exclusive), so the spinner days match the loaded events.
        final long[] eventTypeFilter = getArguments().getLongArray("event_type_filter_ids");
        final String filterTypeString = getArguments().getString("event_filter_type");
        lineupFilter = new LineupFilter(eventTypeFilter, filterTypeString);
        if (!lineupFilter.hasFilter()) {
            scheduleDays = ScheduleDay.getDaysWithEvents();
        } else if (lineupFilter.isInclusive()) {
            scheduleDays = ScheduleDay.getScheduleDaysForEventTypes(lineupFilter.getEventTypeFilter());
        } else {
            scheduleDays = ScheduleDay.getScheduleDaysExcludingEventTypes(lineupFilter.getEventTypeFilter());
        }
        // The base-class field and lineupFilter hold the same LineupFilter. Both are set before
        // super.onViewCreated runs.
        filter = lineupFilter;

        super.onViewCreated(view, savedInstanceState);
        // Until onDataLoaded sets loaded, the progress bar is shown.
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int position, int count, int total) {
                // In single-day mode the list holds one day, so there is nothing to track; before
                // the menu builds the spinner, there is nothing to move.
                if (useSelectedDay || !isSpinnerReady()) {
                    return;
                }

                // Each day i spans from its header to the next header, and the last day ends at
                // total - 1. Example: with headers [0, 12, 30] and 50 rows, first visible row 15
                // selects day 1, while row 49 falls in no span and leaves the spinner unchanged.
                for (int i = 0; i < dayHeaderPositions.size(); i++) {
                    int dayTop = dayHeaderPositions.get(i);
                    int dayBottom = total;
                    if (dayHeaderPositions.size() > i + 1) {
                        dayBottom = dayHeaderPositions.get(i + 1);
                    } else {
                        dayBottom -= 1;
                    }

                    if (position >= dayTop && position < dayBottom) {
                        // May require an update
                        if (daySpinner.getSelectedItemPosition() != i) {
                            // Passing false detaches the listener around the change, so this sync
                            // does not call selectDay and scroll the list back to the header.
                            setSpinnerSelection(i, false);
                        }

                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // eventAdapter exists only after the first bindData; the notify refreshes the rows when
        // the fragment resumes.
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // hasSpinner becomes true in bindData, which invalidates the menu so that this method runs
        // again and builds the spinner.
        if (!hasSpinner) {
            return;
        }

        inflater.inflate(AppResources.MenuRes.when_menu, menu);
        MenuItem item;
        // If looking up the spinner's menu id raises NoSuchFieldError, the error is printed and
        // the menu is left without a spinner setup.
        try {
            item = menu.findItem(AppResources.IdRes.when_spinner);
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
            return;
        }

        daySpinner = (Spinner) MenuItemCompat.getActionView(item);
        SpinnerStyler.style(daySpinner, getResources());

        // A new DayAdapter is built each time the menu is created, over the scheduleDays from
        // onViewCreated, so its selectedIndex starts at 0 until a selection sets it.
        dayAdapter = new DayAdapter(getActivity(), scheduleDays);
        daySpinner.setAdapter(dayAdapter);

        // The listener is made once and reused across menu rebuilds, and setSpinnerSelection
        // reattaches the same object.
        if (spinnerListener == null) {
            spinnerListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                    selectDay(position);

                    dayAdapter.selectedIndex = position;
                    showTodayOnStart = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };
        }

        // State saved in onDestroyOptionsMenu restores the previous selection on the recreated
        // spinner.
        if (spinnerState != null) {
            daySpinner.onRestoreInstanceState(spinnerState);
        }

        // The listener is attached only inside this posted runnable, after the restore above. The
        // jump to today then passes true, so the change reaches selectDay.
        daySpinner.post(new Runnable() {
            @Override
            public void run() {
                daySpinner.setOnItemSelectedListener(spinnerListener);
                if (showTodayOnStart && isSpinnerReady()) {
                    final Calendar now = TimeUtils.getFestivalCalendar();
                    final int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
                    int dayPosition = 0;
                    // Picks the first day whose begin, taken in Chicago time, falls on or after
                    // today's day of year, else 0. Example: if today is day 200 and the days begin
                    // on days 198, 199 and 201, position 2 is chosen.
                    for (int i = 0; i < dayAdapter.days.size(); i++) {
                        final ScheduleDay day = dayAdapter.days.get(i);
                        final Calendar end = Calendar.getInstance(DayAdapter.chicagoZone);
                        end.setTimeInMillis(1000L * day.begin);
                        if (nowDayOfYear <= end.get(Calendar.DAY_OF_YEAR)) {
                            dayPosition = i;
                            break;
                        }
                    }
                    setSpinnerSelection(dayPosition, true);
                }

                if (AppSettings.getInstance().isSingleDayMode()) {
                    // In single-day mode, performClick opens the dropdown as soon as the menu is
                    // built.
                    daySpinner.performClick();
                }
            }
        });
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (daySpinner != null) {
            // Saved before the menu goes away so that the next onCreateOptionsMenu can restore it.
            spinnerState = daySpinner.onSaveInstanceState();
        }

        super.onDestroyOptionsMenu();
    }

    @Override
    public final String getCacheKey() {
        // Filtered views append the filter's string form, so each filter is cached apart from the
        // unfiltered list.
        String cacheKey = "When";
        if (lineupFilter.hasFilter()) {
            cacheKey += "_" + lineupFilter.getEventTypeFilter();
        }

        return cacheKey;
    }

    @Override
    public final LoadResult loadData() {
        final Database db = DatabaseProvider.getActiveAppDatabase();
        EventCollection cachedEvents = new EventCollection();

        List<ScheduleDay> days = new ArrayList<ScheduleDay>();
        // In single-day mode, days holds the selected day, or the first schedule day while no
        // DayAdapter exists yet. Otherwise it stays empty and no time range applies.
        if (useSelectedDay) {
            // By day
            if (dayAdapter != null) {
                days.add(dayAdapter.getSelectedDay());
                new StringBuilder("Selected schedule day = ").append(dayAdapter.getSelectedDay().name);
            } else {
                if (scheduleDays.size() > 0) {
                    days.add(scheduleDays.get(0));
                }
            }

        }

        List<Long> eventIds;
        // Six queries: no filter, an inclusive filter or an exclusive filter, each either bounded
        // from the first day's begin to the last day's end, or unbounded when days is empty.
        if (!lineupFilter.hasFilter()) {
            if (days.size() > 0) {
                eventIds = ModelQueries.getEventIdsInTimeRange(db, days.get(0).begin, days.get(days.size() - 1).end);
            } else {
                eventIds = ModelQueries.getAllEventIds(db);
            }
        } else {
            if (lineupFilter.isInclusive()) {
                if (days.size() > 0) {
                    eventIds = ModelQueries.getEventIdsInTimeRangeAndTypeIn(db, days.get(0).begin, days.get(days.size() - 1).end, lineupFilter.getEventTypeFilter());
                } else {
                    eventIds = ModelQueries.getEventIdsByTypeIn(db, lineupFilter.getEventTypeFilter());
                }
            } else {
                if (days.size() > 0) {
                    eventIds = ModelQueries.getEventIdsInTimeRangeAndTypeNotIn(db, days.get(0).begin, days.get(days.size() - 1).end, lineupFilter.getEventTypeFilter());
                } else {
                    eventIds = ModelQueries.getEventIdsByTypeNotIn(db, lineupFilter.getEventTypeFilter());
                }
            }

        }

        return EventCollection.loadEvents(eventIds, db);
    }

    @Override
    public final void onDataLoaded(LoadResult result) {
        try {
            // A detached fragment has no activity, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            loaded = true;

            // Only the first load builds the adapters; later loads only notify the existing
            // eventAdapter.
            if (eventAdapter == null || listAdapter == null) {
                bindData(result);
                if (!hasSpinner) {
                    getActivity().supportInvalidateOptionsMenu();
                } else if (showTodayOnStart && isSpinnerReady()) {
                    getListView().post(new Runnable() {
                                           @Override
                                           public void run() {
                                               final Calendar now = TimeUtils.getFestivalCalendar();
                                               final int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
                                               int dayPosition = 0;
                                               for (int i = 0; i < dayAdapter.days.size(); i++) {
                                                   final ScheduleDay day = dayAdapter.days.get(i);
                                                   final Calendar end = Calendar.getInstance(DayAdapter.chicagoZone);
                                                   end.setTimeInMillis(1000L * day.begin);
                                                   if (nowDayOfYear <= end.get(Calendar.DAY_OF_YEAR)) {
                                                       dayPosition = i;
                                                       break;
                                                   }
                                               }
                                               setSpinnerSelection(dayPosition, true);
                                           }
                                       }
                    );
                }
            } else {
                eventAdapter.notifyDataSetChanged();
            }

            // Stamping the load time means a first keystroke within 500 ms of a load takes the
            // delayed path.
            lastQueryTime = System.currentTimeMillis();

            // The result must be an EventCollection; its events are what later searches filter.
            events = ((EventCollection) result).events;

            SearchView searchView = this.searchView;

            // The search box is made visible only when the load returned events; an empty load
            // shows the empty layout instead.
            if (events.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);

            } else  {
                searchView.setVisibility(View.VISIBLE);

            }

            // Installed again on each load. Each SearchTask receives the events field as it is
            // when that search starts.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    // Created on the thread that delivers text changes, so the queued runnables
                    // run there too.
                    final Handler handler = new Handler();

                    // Debounces rapid typing: a pending query is re-posted until 750 ms have passed since the last one
                    final Runnable queryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getView() == null) {
                                return;
                            }
                            // A pending query waits until 750 ms have passed since lastQueryTime,
                            // then clears the flag and re-posts itself so the next run takes the
                            // search branch. A run that finds less time has passed does nothing.
                            if (queryPending) {
                                if (System.currentTimeMillis() - lastQueryTime >= 750L) {
                                    queryPending = false;
                                    handler.post(this);
                                }
                            } else {

                                // Non-empty text removes the sponsor header; cleared text puts it
                                // back when no header is present.
                                if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                                    getListView().removeHeaderView(sponsorBannerView);
                                }

                                if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
                                    addSponsorBanner();
                                }


                                final SearchTask searchTask = new SearchTask(new SearchTask.SearchCallback() {
                                    @Override
                                    public void onResult(EventCollection eventCollection) {
                                        // The task reports back later on the UI thread, by which
                                        // time the fragment may be detached.
                                        if (getActivity() == null || getView() == null) {
                                            return;
                                        }
                                        // Each result rebuilds the adapter and the day headers,
                                        // and the empty layout follows the rebound adapter's
                                        // count.
                                        bindData(eventCollection);

                                        if(eventAdapter.getCount() == 0) {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, newText, events);

                                searchTask.execute();
                            }

                        }
                    };

                    queryPending = true;

                    // Example: "a" typed long after a load searches at once and stamps t=0. "ab"
                    // at t=200 and "abc" at t=400 post runnables for t=950 and t=1150. At 950 only
                    // 550 ms have passed since 400, so nothing runs; at 1150 the flag is cleared,
                    // the runnable re-posts, and "abc" is searched.
                    if (System.currentTimeMillis() - lastQueryTime < 500L) {

                        handler.postDelayed(queryRunnable, 750L);
                    } else {
                        if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                            getListView().removeHeaderView(sponsorBannerView);
                        }

                        if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
                            addSponsorBanner();
                        }

                        final SearchTask searchTask = new SearchTask(new SearchTask.SearchCallback() {
                            @Override
                            public void onResult(EventCollection eventCollection) {
                                if (getActivity() == null || getView() == null) {
                                    return;
                                }
                                bindData(eventCollection);

                                if(eventAdapter.getCount() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }

                            }
                        }, newText, events);

                        searchTask.execute();
                    }
                    // Stamped on every change, so steady typing keeps pushing back the queued
                    // searches.
                    lastQueryTime = System.currentTimeMillis();
                    return false;
                }

            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh SectionedAdapter over the result with day and time separators, then scans it
     * for day headers; a null result changes nothing.
     */
    final void bindData(LoadResult result) {
        if (result != null) {
            final EventCollection eventCollection = (EventCollection) result;
            final EventListAdapter eventListAdapter = new EventListAdapter(eventCollection);
            // Tapping an event opens the artist detail for that event, carrying the filter's type
            // ids and filter type name.
            eventListAdapter.listener = new EventListAdapter.OnEventSelectedListener() {
                @Override
                public void onEventSelected(long eventId, long artistId) {
                    final Intent intent = ArtistDetailActivity.intentForSpecificEventFiltered(getActivity(), artistId, eventId,
                            lineupFilter.eventTypeIds, lineupFilter.filterType.name());
                    startActivity(intent);
                }
            };

            final List separatorAdapters = new ArrayList<>();
            separatorAdapters.add(new DaySeparatorAdapter(getActivity()));
            separatorAdapters.add(new EventTimeSeparatorAdapter(getActivity()));

            eventAdapter = new SectionedAdapter<>(eventListAdapter, separatorAdapters);
            dayHeaderPositions.clear();
            int startIndex = 0;
            int headerOffset = 0;

            // The sponsor banner occupies the first list rows
            if(SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
                // With the banner, position 0 stands for the first day, adapter rows 0 and 1 are
                // skipped, and later headers shift by one for the banner row. For example, a
                // header at adapter row 20 is stored as 21.
                dayHeaderPositions.add(0);
                startIndex = 2;
                headerOffset = 1;
            }

            // A row whose item and next item are both null is taken as a day header; stopping at
            // count - 1 keeps i + 1 in range. Example: items [null, null, e1, null, e2, null,
            // null, e3] record 0 and 5.
            for (int i = startIndex; i < eventAdapter.getCount() - 1; i++) {
                final Event event1 = (Event) eventAdapter.getItem(i);
                final Event event2 = (Event) eventAdapter.getItem(i + 1);
                if (event1 == null && event2 == null) {
                    dayHeaderPositions.add(i + headerOffset);
                }
            }

            // Invalidating the menu lets onCreateOptionsMenu add or leave out the spinner to
            // match.
            hasSpinner = !dayHeaderPositions.isEmpty();
            getActivity().supportInvalidateOptionsMenu();


            setListAdapter(eventAdapter);
        }
    }

    public void selectDay(int position) {
        if (useSelectedDay) {
            // Set before loadData, because loadData reads the selected day from dayAdapter.
            dayAdapter.selectedIndex = position;

            // The query runs on the calling thread and bypasses onDataLoaded, so the list the
            // search filters is set here too.
            final LoadResult result = loadData();
            bindData(result);
            events = ((EventCollection) result).events;
        } else {
            // Positions beyond the recorded headers are ignored.
            if (position < dayHeaderPositions.size()) {
                getListView().setSelection(dayHeaderPositions.get(position));
            }
        }
    }

    /**
     * Passing false detaches the listener while the selection changes and reattaches it from a
     * posted runnable; passing true keeps it attached so the change reaches selectDay.
     */
    public void setSpinnerSelection(final int selection, final boolean useOnItemSelectedListener) {
        if (!useOnItemSelectedListener) {
            daySpinner.setOnItemSelectedListener(null);
        }

        daySpinner.setSelection(selection);

        if (!useOnItemSelectedListener) {
            daySpinner.post(new Runnable() {
                @Override
                public void run() {
                    daySpinner.setOnItemSelectedListener(spinnerListener);
                }
            });
        }

        // Updated in both cases so the dropdown highlight follows.
        dayAdapter.selectedIndex = selection;
    }

    public boolean isSpinnerReady() {
        // daySpinner is set only in onCreateOptionsMenu, after hasSpinner has become true.
        return daySpinner != null;
    }

    /**
     * Filters a given event list by title off the UI thread and hands the matches to the callback
     * on the UI thread.
     */
    public static final class SearchTask extends AsyncTask<Void, Void, EventCollection> {

        private List<Event> events;
        private SearchCallback callback;
        private String query;

        public SearchTask(SearchCallback callback, String query, List<Event> events) {
            this.callback = callback;
            this.query = query;
            this.events = events;
        }

        @Override
        protected EventCollection doInBackground(Void... voids) {

            List<Event> filterEvents = new ArrayList<>();

            for (Event event : events) {
                String theString = event.getTitle();
                // Case-insensitive substring match in the default locale; an empty query matches
                // every event.
                if (theString.toLowerCase().contains(query.toLowerCase())) {
                    filterEvents.add(event);
                }
            }

            // The matches are wrapped in an EventCollection through the active database, still on
            // the background thread.
            EventCollection result = EventCollection.ofEvents(filterEvents, DatabaseProvider.getActiveAppDatabase());
            return result;
        }

        @Override
        protected void onPostExecute(EventCollection result) {
            // With a null callback, the result is simply dropped.
            if (callback != null) {
                callback.onResult(result);
            }
        }

        public interface SearchCallback {
            void onResult(EventCollection eventCollection);
        }


    }
}
