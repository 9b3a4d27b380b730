/*
 * Lists one artist's events in two sections, upcoming and past, each with its own RecyclerView.
 * onViewCreated rebuilds the event-type filter from the arguments, loads the artist for the
 * toolbar title, analytics and sharing, then starts two independent background loads through
 * loadEvents. Each load fetches the event ids, drops those outside the filter, loads the events,
 * sorts them by start time and hands the result to a TourEventsBinder on the main thread. Both
 * subscriptions are held in one CompositeDisposable that onDestroyView clears, so a result
 * arriving after the view is gone is not delivered.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.share.ShareHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class TourEventViewAllFragment extends BaseFragment {

    protected final long defaultId = -1;
    /**
     * Package-private so ViewAllEventClickListener can pass this same filter to the detail screen.
     */
    LineupFilter filter;
    private Artist artist;
    /**
     * Holds both load subscriptions. It is cleared rather than disposed, so it can still accept
     * new loads if the view is created again.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();

    public static TourEventViewAllFragment newInstance(long artistId, long[] eventTypeFilterIds, String eventTypeFilterType){
        TourEventViewAllFragment leaderInstance = new TourEventViewAllFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("OPEN_ARTIST_BY_ID", artistId);
        arguments.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        arguments.putString("event_filter_type", eventTypeFilterType);
        leaderInstance.setArguments(arguments);

        return leaderInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.tour_event_view_all_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        long artistId = getArguments().getLong("OPEN_ARTIST_BY_ID");
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventTypeFilterType = getArguments().getString("event_filter_type");
        filter = new LineupFilter(eventTypeFilterIds, eventTypeFilterType);

        // A failed artist load resets artistId to -1, and both event queries below then run with
        // that value.
        if(artistId != defaultId){
            try {
                artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, artistId, true);
            } catch (Exception e){
                e.printStackTrace();
                artistId = defaultId;
            }
        }

        // The artist's name is only used when the artist load above succeeded.
        if (artist != null) {
            AnalyticsTracker.trackScreen(getContext(), getString(AppResources.StringRes.analytics_screen_tour_view_all_events, artist.getName()));
            setToolbarTitle(artist.getName());
        }

        LinearLayout upcomingContainer = (LinearLayout) view.findViewById(AppResources.IdRes.upcoming_container);
        RecyclerView upcomingRecyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.upcoming_recycler_view);

        LinearLayout pastContainer = (LinearLayout) view.findViewById(AppResources.IdRes.past_container);
        RecyclerView pastRecyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.past_recycler_view);

        // The two loads run independently, and either may finish first.
        loadEvents(artistId, upcomingContainer, upcomingRecyclerView, true);
        loadEvents(artistId, pastContainer, pastRecyclerView, false);
    }

    private void loadEvents( final long artistId, final LinearLayout container, final RecyclerView recyclerView, final boolean upcoming){
        // The callable runs on the io scheduler. Any exception inside is caught and logged, so the
        // binder receives the collection as built so far rather than an error.
        loadDisposables.add(Observable.fromCallable(new Callable<EventCollection>() {
            @Override
            public EventCollection call() throws Exception {
                EventCollection eventCollection = new EventCollection();
                try {
                    ArrayList<Event> allEvents = new ArrayList<>();

                    List<Long> availableEventIds = new ArrayList<>();

                    //Retrieve the artist's upcoming or past event IDs from our DB
                    List<Long> eventIds = upcoming ?
                        ModelQueries.getUpcomingEventIdsForArtist(DatabaseProvider.getActiveAppDatabase(), artistId)
                        :ModelQueries.getPastEventIdsForArtist(DatabaseProvider.getActiveAppDatabase(), artistId);
                    // Each event is loaded only to read its type. When the filter is not
                    // filtering, every id passes.
                    for (long eventId : eventIds){
                        Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
                        if ( !filter.isFiltering() || filter.includesEventType(event.getEventTypeId())) {
                            availableEventIds.add(eventId);
                        }
                    }
                    eventCollection = EventCollection.loadEvents(availableEventIds, DatabaseProvider.getActiveAppDatabase());

                    //Sort the events by start time
                    Collections.sort(eventCollection.events, new Comparator<Event>() {
                        @Override
                        public int compare(Event event1, Event event2) {
                            // The start-time difference is cast to int, so an earlier event sorts
                            // first. For example, start times 1000 and 4600 give -3600.
                            return (int) (event1.getStartTime() - event2.getStartTime());
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
                return eventCollection;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TourEventsBinder(this, container, recyclerView)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.MenuRes.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.IdRes.menu_share) {
            onClickShare();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the artist loaded in onViewCreated.
     */
    private void onClickShare() {
        ShareHelper shareHelper = new ShareHelper(getActivity());
        shareHelper.shareItem(artist);
    }

    @Override
    public void onDestroyView() {
        // Clearing before super stops any pending load from binding into views that are being torn
        // down.
        loadDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public final boolean isMultiPane() {
        return false;
    }
}
