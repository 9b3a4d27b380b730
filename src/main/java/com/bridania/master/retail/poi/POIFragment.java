/*
 * A list screen of points of interest (POIs), loaded either by map pin category or from an
 * explicit id list passed in the arguments. The model loader is handed this fragment as its
 * listener: loadData builds a PoiState off the result path, and onDataLoaded casts it back, fills
 * the adapter and wires the category filter bar, search box and sponsor banner. The `pois` field
 * is the working list that search filters; category filtering replaces it, while `state.pois`
 * keeps the full load. A category chosen in the filter dialog comes back through onActivityResult
 * and is reapplied after every reload.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.PoiFilter;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.retail.ListHeader;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements LoadResult.LoadListener {

    public static String TAG = POIFragment.class.getSimpleName();
    /**
     * Set from the arguments in onCreate; -784 is the marker that means no pin category, and must
     * match the checks in onViewCreated and loadData.
     */
    private int pinCategoryId;
    /**
     * Only read when pinCategoryId is the marker; each id is loaded as one POI.
     */
    private long[] poiIds;

    /**
     * Last result delivered to onDataLoaded; filterByCategory reads its full list, so a category
     * filter runs only after a load has arrived.
     */
    private PoiState state;

    /**
     * Once true, a recreated view skips the progress bar, because data has already been shown.
     */
    private boolean loaded = false;

    private LinearLayout emptyLayout;
    private Toolbar searchToolbar;
    private SearchView searchView;
    private ProgressBar progressBar;
    private LinearLayout filterLayout;
    private FestTextView filterCategoryText;
    private View sponsorBanner;

    /**
     * -1 means all categories, which is the same id the "all" entry in the filter menu carries.
     */
    protected long selectedCategoryId = -1;
    protected String categoryName;
    protected boolean filterBarHidden = false;

    /**
     * Working list for the search box: the full load, or only the chosen category's POIs after
     * filterByCategory swaps it.
     */
    private List<POI> pois = new ArrayList<>();

    private PoiAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check here and on the next line, so the fragment
        // must always be created with an arguments bundle.
        pinCategoryId = BundleHelper.getOrDefault("PIN_CATEGORY_ID", -784, getArguments());
        filterBarHidden = getArguments().getBoolean("HIDE_FILTER_BAR", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.poi_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryName = getString(AppResources.StringRes.all_categories);

        // Without a pin category, the POIs to show are passed in as an id list
        if (pinCategoryId == -784) {
            poiIds = BundleHelper.getOrDefault("poi_list_id", null, getArguments());
        }

        emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.empty_layout);
        searchToolbar = (Toolbar) view.findViewById(AppResources.IdRes.search_toolbar);
        searchView = (SearchView) view.findViewById(AppResources.IdRes.search_view);
        progressBar = (ProgressBar) view.findViewById(AppResources.IdRes.lineup_bar);
        filterLayout = (LinearLayout) view.findViewById(AppResources.IdRes.filter_layout);
        filterLayout.setVisibility(View.GONE);
        filterCategoryText = (FestTextView) view.findViewById(AppResources.IdRes.filter_category);

        // The bar is hidden in onDataLoaded, so it shows only until the first load completes.
        if (!loaded)
            progressBar.setVisibility(View.VISIBLE);

        // From API 21 nested scrolling lets the list cooperate with the app bar; older versions
        // get a bottom margin instead.
        if (Build.VERSION.SDK_INT >= 21) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            // Keep the list clear of the search bar once its height is known
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    // Layout can run before the search bar is measured; the listener stays until a
                    // non-zero height appears, then removes itself so the margin is set once.
                    if (searchView.getHeight() != 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment passes itself as listener, so every resume triggers a fresh load that ends
        // in onDataLoaded.
        ModelCore.getInstance().loadAsync(TAG, this);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addSponsorBanner();
    }

    private void addSponsorBanner() {
        // The header-count check keeps repeated calls from updateSponsorBanner and the search box
        // from stacking more than one banner.
        if (getListView().getHeaderViewsCount() <= 0 && SponsorRotator.hasSponsors() && AppSettings.getInstance().isPoiSponsorBannerEnabled()) {
            // The adapter is detached while the header is added and set again afterwards
            ListAdapter temp = null;
            if (listAdapter != null) {
                temp = listAdapter;
                setListAdapter(null);
            }

            sponsorBanner = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.sponsor_banner, null);
            SponsorRotator.showNextSponsor((ImageView) sponsorBanner.findViewById(AppResources.IdRes.sponsor_banner), getActivity());
            // Passing false for selectable keeps the banner from being clickable as a list row.
            getListView().addHeaderView(sponsorBanner, null, false);

            if (temp != null)
                setListAdapter(temp);
        }
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Rows with id -1 are skipped, so only rows carrying a real POI id open the detail screen.
        if (id != -1) {
            // The POI is loaded only for the analytics label; if that fails the error is printed
            // and the detail screen still opens, since the intent is built outside the try.
            try {
                POI poi = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, id, false);
                AnalyticsTracker.trackEventWithLabel(v.getContext(),
                        v.getContext().getResources().getString(AppResources.StringRes.analytics_category_poi),
                        v.getContext().getResources().getString(AppResources.StringRes.analytics_action_poi_view),
                        poi.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getActivity(), ActivityRouter.getPoiDetailActivity(v.getContext()));
            intent.putExtra("poi_id", id);
            startActivity(intent);
        }
    }

    @Override
    public LoadResult loadData() {
        // A new state is filled on every call; onDataLoaded swaps it into place rather than
        // merging.
        PoiState state = new PoiState();

        MapPinType mapType = ModelQueries.getMapPinTypeSummary(DatabaseProvider.getActiveAppDatabase(), pinCategoryId);
        long pinTypeId = mapType.getId();
        state.categoryType = mapType.categoryType;

        if (pinCategoryId != -784) {
            // Category type 8 keeps the order of the query, the others are sorted by title
            if (state.categoryType == 8) {
                List<Long> mapPinIds = ModelQueries.getSortedMapPinIdsByType(DatabaseProvider.getActiveAppDatabase(), pinTypeId);

                List<POI> sortedPois = loadPois(mapPinIds);
                state.pois = sortedPois;
            } else {
                List<Long> mapPinIds = ModelQueries.getMapPinIdsForCategory(DatabaseProvider.getActiveAppDatabase(), pinCategoryId);
                state.pois = sortPois(loadPois(mapPinIds));
            }
        } else {
            // The id array is boxed into a list so loadPois can be shared by both paths; it
            // expects the arguments to carry the id list in this case.
            List<Long> poiIds = new ArrayList<>();
            for (long poiId : this.poiIds) {
                poiIds.add(poiId);
            }

            state.pois = sortPois(loadPois(poiIds));
        }

        // Subtypes from every POI are merged through a HashSet before being copied into the list
        // that feeds the filter menu.
        Set<SubType> categories = new HashSet<>();
        for (POI poi : state.pois) {
            categories.addAll(poi.subTypes);
        }

        state.categories.addAll(categories);

        return state;
    }

    /**
     * Loads each id in order and drops any whose load throws; for ids [5, 9, 12] with 9 failing,
     * the result holds the POIs for 5 and 12.
     */
    public static List<POI> loadPois(List<Long> poiIds) {
        List<POI> pois = new ArrayList<>();
        for (long poiId : poiIds) {
            try {
                pois.add((POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, poiId, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pois;
    }

    /**
     * Sorts the given list in place and returns that same list, ordered by compareTitles.
     */
    public final List<POI> sortPois(List<POI> pois) {
        Collections.sort(pois, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                POI a = (POI) o1;
                POI b = (POI) o2;
                return compareTitles(a.getTitle(), b.getTitle());
            }
        });

        return pois;
    }

    // Case-insensitive, ignores a leading "the ", null titles go last
    public static int compareTitles(String title_a, String title_b) {
        int compare = 0;

        // Example: ("The Bakery", "apple") strips "The " to give "bakery" against "apple", which
        // is positive, so apple comes first; (null, "x") returns 1, placing the null after.
        if (title_a == null && title_b == null) {
            compare = 0;
        } else if (title_a == null) {
            compare = 1;
        } else if (title_b == null) {
            compare = -1;
        } else {
            // The prefix check is lowercase, so "THE " and "The " are both removed; a bare "The"
            // with no space is kept.
            if (title_a.toLowerCase().startsWith("the ")) {
                title_a = title_a.substring(4);
            }

            if (title_b.toLowerCase().startsWith("the ")) {
                title_b = title_b.substring(4);
            }

            compare = title_a.toLowerCase().compareTo(title_b.toLowerCase());
        }

        return compare;
    }

    @Override
    public final LoadResult refreshData(LoadResult prevState) {
        return loadData();
    }

    @Override
    public final void onDataLoaded(final LoadResult loadResult) {
        // The load finishes asynchronously; without an attached activity, getString and the views
        // used below cannot be reached.
        if (getActivity() == null)
            return;

        state = (PoiState) loadResult;
        // The working list is refilled in place so search sees the new load.
        pois.clear();
        pois.addAll(state.pois);

        filterCategoryText.setText(categoryName);
        // Runs before the adapter is set, so a banner added here goes in without the detach step
        // in addSponsorBanner.
        updateSponsorBanner(selectedCategoryId);

        // The bar appears only if the POIs have at least one subtype and the arguments did not ask
        // to hide it.
        if (state.categories.size() > 0 && !filterBarHidden) {
            filterLayout.setVisibility(View.VISIBLE);

            List<SubType> categories = state.categories;

            final ArrayList<PoiFilter> filters = new ArrayList<>();
            final PoiFilter filterAll = new PoiFilter();
            filterAll.id = -1;
            filterAll.name = getString(AppResources.StringRes.all_categories);
            filterAll.sortIndex = -1;

            for (SubType category : categories) {
                PoiFilter filter = new PoiFilter();
                filter.id = category.getId();
                filter.name = category.subTypeName;
                filter.sortIndex = category.sortOrder;
                filters.add(filter);
            }

            // Ascending by sortIndex; for subtypes with sort orders 3 and 1 the menu becomes [All,
            // order 1, order 3], because "All" is inserted at the front after sorting.
            Collections.sort(filters, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    PoiFilter a = (PoiFilter) lhs;
                    PoiFilter b = (PoiFilter) rhs;
                    int a_int = a.sortIndex;
                    int b_int = b.sortIndex;

                    return Integer.valueOf(a_int).compareTo(b_int);
                }
            });

            filters.add(0, filterAll);

            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the full filter list and the current selection, so it
                    // can show which category is active.
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("CATEGORY_FILTERS", filters);
                    args.putLong("SELECTED_SUBTYPE_ID", selectedCategoryId);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FilterDialogFragment dialog = new FilterDialogFragment();
                    dialog.setArguments(args);
                    // Request code 123 is the code onActivityResult checks to read the chosen
                    // category.
                    dialog.setTargetFragment(POIFragment.this, 123);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack(null);

                    ft.add(android.R.id.content, dialog);
                    ft.commit();
                }
            });
        } else {
            filterLayout.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        loaded = true;

        // With no POIs the search bar is hidden and the scrolling behavior removed, so the empty
        // message is not pushed about by the app bar.
        if (state.pois.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            params.setBehavior(null);
        } else {
            emptyLayout.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            // With items present the list again scrolls under the app bar.
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }

        // One section header is added unless the category type is 8; the same list is reused by
        // the search box when it rebuilds the adapter.
        final List<ListHeader> sections = new ArrayList<>();
        if (state.categoryType != 8) {
            sections.add(new ListHeader(getActivity()));
        }

        // The adapter is built once; later loads only swap its items and notify, so the list keeps
        // its wrapper.
        if (adapter == null) {
            adapter = new PoiAdapter(
                    getActivity(),
                    ((PoiState) loadResult).pois,
                    PoiAdapter.PoiAdapterModes.DEFAULT,
                    new PoiAdapter.POIListener() {
                        @Override
                        public void onRefreshRequested() {
                            // Refresh requests from rows are posted as a RefreshEvent on the
                            // default bus.
                            EventBus.getDefault().post(new RefreshEvent());
                        }
                    }
            );

            setListAdapter(new SectionedAdapter(adapter, sections));
        } else {
            adapter.items = state.pois;
            adapter.notifyDataSetChanged();
        }

        // Reapplies a category chosen earlier so a reload does not drop the filter.
        if (selectedCategoryId != -1) {
            filterByCategory(selectedCategoryId);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A non-empty query hides the banner so results start at the top.
                if (sponsorBanner != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                    getListView().removeHeaderView(sponsorBanner);
                }

                // The banner returns only when the query is cleared and no category is selected,
                // which matches updateSponsorBanner's rule.
                if (sponsorBanner != null && query.isEmpty() && selectedCategoryId == -1) {
                    addSponsorBanner();
                }

                // Case-insensitive substring match against `pois`, so with a category chosen the
                // query narrows only that category's POIs.
                List<POI> tempList = new ArrayList<>();
                for (POI item : pois) {
                    if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        tempList.add(item);
                    }
                }
                adapter.items = tempList;
                // A new wrapper adapter is set on each keystroke, which also lets addSponsorBanner
                // above reattach it around a new header.
                setListAdapter(new SectionedAdapter(adapter, sections));

                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * EventBus delivers this on the main thread, so the reload it starts is triggered from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFavoritesFragment.FavoritesChangedEvent event) {
        // The load key here adds the pin category id to TAG, unlike the key used in onResume.
        ModelCore.getInstance().loadAsync(TAG + pinCategoryId, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so favorite changes are received only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void updateSponsorBanner(long categoryId) {
        // -1 (all categories) puts the banner back if allowed; any other category removes it.
        if (categoryId == -1) {
            addSponsorBanner();
        } else {
            getListView().removeHeaderView(sponsorBanner);
        }
    }

    private void filterByCategory(long categoryId) {
        List<POI> tempList = new ArrayList<>();
        // Keeps each POI that has a subtype with the given id; -1 restores the full loaded list.
        if (categoryId != -1) {
            for (POI item : state.pois) {
                for (SubType subType : item.subTypes) {
                    if (subType.getId() == categoryId) {
                        tempList.add(item);
                    }
                }
            }
            // Reassigning `pois` also changes what the search box filters.
            pois = tempList;
        } else {
            pois = state.pois;
        }

        adapter.items = pois;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            // A missing extra falls back to -1, which is treated as all categories.
            selectedCategoryId = data.getLongExtra("CATEGORY_ID", -1);
            categoryName = data.getStringExtra("CATEGORY_NAME");
            filterCategoryText.setText(categoryName);

            // The banner is updated before filtering, so the header matches the new selection when
            // the list refreshes.
            updateSponsorBanner(selectedCategoryId);

            filterByCategory(selectedCategoryId);
        }
    }

    /**
     * Carries one load from loadData to onDataLoaded: the POIs, the subtypes seen among them for
     * the filter menu, and the pin type's category type that picks ordering and sectioning.
     */
    public final class PoiState implements LoadResult {
        public List<POI> pois = new ArrayList<>();
        public List<SubType> categories = new ArrayList<>();
        public int categoryType;
    }

    public static final class RefreshEvent {}
}
