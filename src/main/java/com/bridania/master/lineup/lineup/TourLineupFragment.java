/*
 * Shows the tour lineup as a searchable list of artists filtered by event type, with an optional
 * sponsor banner as a list header and an event type spinner in the action bar. Each resume queues
 * an async load through ModelCore. loadData works out which event types are enabled, keeps the
 * artists that have at least one event of an enabled type (or all artists when no type is
 * enabled), and sorts them by name. onDataLoaded fills a sectioned adapter and wires the search
 * box to filter that result by name. Filter states come from the launch arguments when they name
 * event types, otherwise from app settings, and they are kept in a static map that loadData must
 * fill before matchesFilter reads it. A nested loader fetches the event types for the spinner and
 * rebuilds the options menu once they arrive.
 */
package com.bridania.master.lineup.lineup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterListeners;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistSectionAdapter;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Sponsor;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TourLineupFragment extends BaseListFragment implements LoadResult.LoadListener {

    /**
     * The tag, which also serves as the load key, is the simple name of LineupFragment rather than
     * of this class.
     */
    private final static String logTag = LineupFragment.class.getSimpleName();
    protected ArtistListAdapter adapter;
    /**
     * Replaced at the end of each loadData call.
     */
    protected TourLineupResult lastResult;
    protected boolean hideFilterSpinner;
    private View bannerView;
    private LinearLayout emptyLayout;
    private ProgressBar loadingBar;
    /**
     * Becomes true with the first delivered result, so a view created after that does not show the
     * progress bar again.
     */
    private boolean loaded = false;
    private SearchView searchView;

    /**
     * Event types for the spinner. This stays null until the nested loader delivers them, and
     * while it is null the spinner is kept out of the menu.
     */
    protected EventTypeLineupLoader.EventTypeResult eventTypes;
    private EventTypeFilterLoader eventTypeLoader;


    private Sponsor sponsorInfo;
    private ImageView sponsorBanner;

    /**
     * Static, so every instance shares one map; loadData replaces it before matching, and
     * matchesFilter reads it.
     */
    protected static Map<Long, Boolean> eventTypeStates = new HashMap<>();

    /**
     * The event type restriction from the launch arguments; when this filter is empty, the
     * app-wide settings decide.
     */
    private LineupFilter filter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment requires arguments; a fragment created without them fails here. The options
        // menu, and with it the filter spinner, only exists when no event type filter was passed in.
        long[] eventTypeFilterIds = args.getLongArray("event_type_filter_ids");
        String filterType = args.getString("event_filter_type");
        filter = new LineupFilter(eventTypeFilterIds, filterType);
        setHasOptionsMenu(filter.isEmpty());
        hideFilterSpinner = BundleHelper.getOrDefault("hide_filter_spinner", false, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.empty_layout);
        loadingBar = (ProgressBar) view.findViewById(AppResources.IdRes.lineup_bar);
        searchView = (SearchView) view.findViewById(AppResources.IdRes.search_view);

        if (!loaded) loadingBar.setVisibility(View.VISIBLE);
        // enable nested fragment scrolling
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            // keep the list above the search bar once it has been laid out
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = view.getViewTreeObserver();

                    // Layout can run before the search view has a height. The listener waits for
                    // the first pass where the height is nonzero, then sets the list's bottom
                    // margin to that height. The removal method is picked by API level, because
                    // only removeGlobalOnLayoutListener exists before Jelly Bean.
                    if (searchView.getHeight() != 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeGlobalOnLayoutListener(this);
                        } else {
                            obs.removeOnGlobalLayoutListener(this);
                        }

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The banner is added before the lineup has loaded; addSponsorBanner detaches and then
        // restores any adapter that is already set.
        addSponsorBanner();

        // Add any event type filtering options
        if (eventTypes == null) {
            // The loader is created once, and it registers only while no event types are held, so
            // later calls made after they have arrived skip the fetch.
            if (eventTypeLoader == null) {
                eventTypeLoader = new EventTypeFilterLoader();
            }
            eventTypeLoader.registerListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // create the dropdown spinner for switching between different event type filters
        if (eventTypes == null || ModelQueries.getSortedEventTypeIds(DatabaseProvider.getActiveAppDatabase()).size() <= 1 ||
                hideFilterSpinner || AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_HIDE_LINEUP_FILTER)) return;

        // This point is reached only when event types have loaded, the database holds more than
        // one event type, and neither the argument flag nor the feature flag hides the spinner.
        // The loader invalidates the menu when the event types arrive, so this method runs again
        // at that point.
        inflater.inflate(AppResources.MenuRes.spinner_menu, menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.IdRes.menu_spinner));
        SpinnerStyler.style(spinner, getResources());

        // refill info
        EventTypeAdapter eventTypeAdapter = new EventTypeAdapter(getActivity(), eventTypes);

        if (spinner != null) {
            spinner.setAdapter(eventTypeAdapter);
        }
        // Every selection, whether made by the user or not, posts a lineup reload to the main
        // looper under the lineup key and then empties the search box without submitting.
        eventTypeAdapter.itemSelectedListener = new AdapterListeners.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean isUserSelected) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // trigger an automatic refresh of the lineup data
                        final String key = getLineupKey();
                        final ModelCore core = ModelCore.getInstance();
                        core.loadAsync(key, TourLineupFragment.this);

                        // clear any text in the search bar
                        if (searchView != null) searchView.setQuery("", false);
                    }
                });
            }
        };
    }

    protected static String getLineupKey() {
        return logTag;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume, the banner in the fragment's own layout, if it has one, shows the next
        // sponsor; the sponsor returned is kept in sponsorInfo.
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
            sponsorBanner = (ImageView) getView().findViewById(AppResources.IdRes.sponsor_banner);
            if (sponsorBanner != null) {
                sponsorInfo = SponsorRotator.showNextSponsor(sponsorBanner, getActivity());
            }
        }

        // A load is queued on every resume, and the search query is cleared so the list is not
        // left filtered by old text.
        ModelCore.getInstance().loadAsync(logTag, this);

        if (searchView != null) searchView.setQuery("", false);
    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // A row id of -1 opens nothing; any other id is passed on as the artist id for the detail
        // screen.
        if (id == -1) return;
        startActivity(TourPerformerDetailActivity.intentForArtist(getActivity(), id));
    }

    /**
     * @return the lineup artists matching the current event type filters, sorted by name
     */
    @Override
    public final LoadResult loadData() {
        final TourLineupResult result = new TourLineupResult();

        final Database db = DatabaseProvider.getActiveAppDatabase();
        ModelCore core = ModelCore.getInstance();

        // The shared states must be replaced before matching, because matchesFilter reads the
        // static map rather than taking a parameter.
        eventTypeStates = computeFilterStates();

        List<Long> artistIds = ModelQueries.getLineupArtistIds(db);
        for (Long artistId : artistIds) {
            try {
                Artist artist = (Artist) core.loadModel(Model.ModelType.ARTIST, artistId, true);
                // Artists that fail to load are logged and skipped.
                if (matchesFilter(artist))
                    result.artists.add(artist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //save snapshot of filter being used
        result.eventTypeStates.putAll(eventTypeStates);

        //Sorts and ignores "the"
        Collections.sort(result.artists, new Comparator<Artist>() {
            @Override
            public int compare(final Artist object1, final Artist object2) {
                // Null names sort after all others. A leading "the " in any case is cut off before
                // comparing, so "The Band" compares as "band" and comes before "Cake", while
                // "Theatre" keeps its prefix because there is no space after "the".
                String artist1 = object1.getName();
                String artist2 = object2.getName();
                if (artist1 == null && artist2 == null) {
                    return 0;
                }
                if (artist1 == null) {
                    return 1;
                }
                if (artist2 == null) {
                    return -1;
                }
                if (artist1.toLowerCase().startsWith("the ")) {
                    artist1 = artist1.substring(4);
                }
                if (artist2.toLowerCase().startsWith("the ")) {
                    artist2 = artist2.substring(4);
                }
                return artist1.toLowerCase().compareTo(artist2.toLowerCase());
            }
        });

        lastResult = result;
        return result;
    }

    /**
     * maps every event type id to whether it is currently enabled
     */
    private Map<Long, Boolean> computeFilterStates() {
        // The ids are queried again on each call, so an added or removed event type changes the
        // map and makes refreshData reload.
        List<Long> eventTypeIds = ModelQueries.getSortedEventTypeIds(DatabaseProvider.getActiveAppDatabase());
        Map<Long, Boolean> result = new HashMap<>();
        for (Long eventTypeId : eventTypeIds) {
            if (filter.isEmpty()) {
                result.put(eventTypeId, AppSettings.getEventTypeFilter().isEventTypeEnabled(eventTypeId));
            } else {
                result.put(eventTypeId, filter.isIncluded(eventTypeId));
            }
        }
        return result;
    }

    @Override
    public final LoadResult refreshData(LoadResult previous) {
        // The previous result is reused only when it carries a filter snapshot equal to the states
        // computed now. For example, with a previous snapshot of {1=true, 2=false}, enabling type
        // 2 makes the current map {1=true, 2=true}; the maps differ, so a full reload runs.
        TourLineupResult result = (TourLineupResult) previous;
        //full reload if any of the filters changed
        if (result == null
                || result.artists == null
                || result.eventTypeStates == null
                || !result.eventTypeStates.equals(computeFilterStates())) {
            return loadData();
        }
        return previous;
    }

    /**
     * Checks whether any of the artist's events has an enabled event type
     */
    private static boolean matchesFilter(final Artist artist) {
        // check if no event type filters have been set
        boolean allEventTypesDisabled = true;
        // If no entry is true, including when the map is empty, every artist matches; for example,
        // states {1=false, 2=false} show the whole lineup.
        for (Boolean eventTypeEnabled : eventTypeStates.values()) {
            if (eventTypeEnabled) {
                allEventTypesDisabled = false;
                break;
            }
        }
        if (allEventTypesDisabled) return true;

        final Database db = DatabaseProvider.getActiveAppDatabase();
        final List<Long> eventIds = ModelQueries.getEventIdsForArtist(db, artist.getId());
        // Otherwise an artist with no events is hidden, and an artist is shown as soon as any of
        // its events has a type mapped to true. A type missing from the map counts as disabled,
        // and events that fail to load are skipped.
        if (eventIds.isEmpty()) return false;
        Long eventTypeId = -1L;
        StringBuilder builder;
        builder = new StringBuilder();
        builder.append(artist.getName());
        builder.append(" has ");
        builder.append(eventIds.size());
        builder.append(" events");
        for (Long eventId : eventIds) {
            Event event;
            try {
                event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            eventTypeId = event.getEventTypeId();
            //something with this event type is enabled so artist should be visible
            if (eventTypeStates.get(eventTypeId) != null && eventTypeStates.get(eventTypeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onDataLoaded(final LoadResult loadResult) {
        if (getActivity() == null || loadResult == null) {
            return;
        }

        // The progress bar is hidden and loaded is set only for results delivered while the
        // fragment is attached.
        loadingBar.setVisibility(View.GONE);
        loaded = true;

        final TourLineupFragment.TourLineupResult result = (TourLineupFragment.TourLineupResult) loadResult;

        // An empty result shows the empty layout. The search view is made visible only once there
        // are artists; otherwise it stays as it was.
        if (result.artists.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }

        // The first result builds the list adapter and wraps it in a sectioned adapter that uses
        // ArtistSectionAdapter as the section rule. Later results only replace the artist list and
        // notify the change.
        if (adapter == null && result.artists != null) {
            adapter = new ArtistListAdapter(getActivity(), result.artists);
            final List sections = new ArrayList<>();
            sections.add(new ArtistSectionAdapter(getActivity()));
            setListAdapter(new SectionedAdapter(adapter, sections));

        } else {
            if (result.artists != null) {
                adapter.artists = result.artists;
            }
        }

        adapter.notifyDataSetChanged();

        // Both search listeners are set again on each delivery, so searching works on the newest
        // result's artists.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                // A non-empty query removes the sponsor header. Clearing the query adds a new
                // banner header through addSponsorBanner when no header is present.
                if (bannerView != null && getListView().getHeaderViewsCount() > 0 && !queryText.isEmpty()) {
                    getListView().removeHeaderView(bannerView);
                }
                if (bannerView != null && getListView().getHeaderViewsCount() == 0 && queryText.isEmpty()) {
                    addSponsorBanner();
                }

                // filter the list on change
                List<Artist> filteredList = new ArrayList<>();
                for (final Artist artist : result.artists) {
                    String name = artist.getName();
                    if (name != null && name.toLowerCase().contains(queryText.toLowerCase())) {
                        filteredList.add(artist);
                    }
                }

                // If no adapter exists yet, searching creates one the same way the first delivery
                // does.
                if (adapter == null) {
                    adapter = new ArtistListAdapter(getActivity(), filteredList);
                    final List sections = new ArrayList<>();
                    sections.add(new ArtistSectionAdapter(getActivity()));
                    setListAdapter(new SectionedAdapter(adapter, sections));

                } else {
                    adapter.artists = filteredList;
                }

                adapter.notifyDataSetChanged();
                // The empty layout stays hidden while searching, even when nothing matches.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void addSponsorBanner() {
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
            // the adapter is detached while the header is added
            ListAdapter adapter = null;
            // Before API 19, a ListView header must be added before an adapter is set, so the
            // current list adapter is removed first and set again afterwards.
            if (listAdapter != null) {
                adapter = listAdapter;
                setListAdapter(null);
            }
            bannerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.sponsor_banner, null);
            final ImageView sponsorBanner = (ImageView) bannerView.findViewById(AppResources.IdRes.sponsor_banner);
            SponsorRotator.showNextSponsor(sponsorBanner, getActivity());
            // The header cannot be selected. Each call inflates a new banner view, and bannerView
            // then refers to that new view.
            getListView().addHeaderView(bannerView, null, false);

            if (adapter != null) {
                setListAdapter(adapter);
            }

        }
    }

    /**
     * Holds the filtered artists together with the filter states they were built with, which
     * refreshData compares against the current states.
     */
    public static final class TourLineupResult implements LoadResult {
        public final List<Artist> artists = new ArrayList<>();
        public final Map<Long, Boolean> eventTypeStates = new HashMap<>();
    }

    protected final class EventTypeFilterLoader extends EventTypeLineupLoader {
        /**
         * With selectedIds left null, every event type that has lineup artists is listed. When
         * selectedIds is set, invertFilter decides whether the listed ids are the only ones
         * included or are excluded.
         */
        private List<Long> selectedIds = null;
        private boolean invertFilter = false;
        private String eventTypesKey;

        public EventTypeFilterLoader() {
        }

        @Override
        public void registerListener() {
            // The key joins "EventTypes" with eventTypesKey, so this load is queued apart from the
            // base loader's plain key.
            ModelCore.getInstance().loadAsync("EventTypes" + eventTypesKey, this);
        }

        @Override
        public final LoadResult loadData() {
            final EventTypeResult result = new EventTypeResult();

            final Database db = DatabaseProvider.getActiveAppDatabase();
            final ModelCore core = ModelCore.getInstance();

            for (Long eventTypeId : ModelQueries.getSortedEventTypeIds(db)) {
                EventType eventType;
                try {
                    eventType = (EventType) core.loadModel(Model.ModelType.EVENT_TYPE, eventTypeId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // check if any artists from the event type are in the lineup
                List<Long> lineupEventTypeArtistIds = ModelQueries.getArtistIdsForEventType(db, eventTypeId);
                // Only event types with at least one artist id are offered. For example,
                // selectedIds [4] with invertFilter false keeps type 4 alone, and with
                // invertFilter true keeps every type except 4.
                if (lineupEventTypeArtistIds.size() > 0) {
                    // filter the added event types, if necessary
                    if (selectedIds != null) {
                        if (invertFilter) {
                            if (!selectedIds.contains(eventType.getId())) {
                                result.eventTypes.add(eventType);
                            }
                        } else {
                            if (selectedIds.contains(eventType.getId())) {
                                result.eventTypes.add(eventType);
                            }
                        }
                    } else {
                        result.eventTypes.add(eventType);
                    }
                }
            }

            Collections.sort(result.eventTypes, new Comparator<EventType>() {
                @Override
                public int compare(final EventType object1, final EventType object2) {
                    return object1.name.toLowerCase(Locale.US).compareTo(object2.name.toLowerCase(Locale.US));
                }
            });

            eventTypes = result;
            return result;
        }

        @Override
        public final void onDataLoaded(final LoadResult loadResult) {
            if (getActivity() != null) {
                // Results delivered while detached are dropped. Otherwise the options menu is
                // invalidated, so onCreateOptionsMenu runs again and can build the spinner from
                // these event types.
                TourLineupFragment.this.eventTypes = (EventTypeResult) loadResult;
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }
}
