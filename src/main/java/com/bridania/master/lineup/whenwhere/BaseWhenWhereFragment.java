/*
 * A list fragment base for event lineups, wired to the shared async loader through
 * LoadResult.LoadListener. onViewCreated asks ModelCore to load under the subclass's
 * getCacheKey(), adds an optional sponsor header, and arranges the search view below the list.
 * Subclasses supply the cache key and loadData(), and refreshData falls back to loadData() when no
 * result exists yet. Any state that getCacheKey() or the grid menu item reads, including the
 * shared filter field, must be set before calling super.onViewCreated.
 */
package com.bridania.master.lineup.whenwhere;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.util.BundleHelper;

public abstract class BaseWhenWhereFragment extends BaseListFragment implements LoadResult.LoadListener {
    public static final String TAG = BaseWhenWhereFragment.class.getSimpleName();
    protected LinearLayout emptyLayout;
    /**
     * Set by subclasses once data has arrived, so a rebuilt view can tell whether to show the
     * progress bar again.
     */
    protected boolean loaded = false;
    protected ProgressBar progressBar;
    View sponsorBannerView;
    SearchView searchView;
    /**
     * Read only by the grid menu item, which passes its type ids and mode to the grid screen;
     * subclasses must assign it before that item can be chosen.
     */
    LineupFilter filter;
    /**
     * Taken from the "hide_grid_btn" argument, false when absent, and checked when building the
     * options menu.
     */
    private boolean hideGridButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hideGridButton = BundleHelper.getOrDefault("hide_grid_btn", false, getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.empty_layout);
        progressBar = (ProgressBar) view.findViewById(AppResources.IdRes.lineup_bar);

        // getCacheKey() runs here, so a subclass must have built whatever the key depends on
        // before calling this method.
        ModelCore.getInstance().loadAsync(getCacheKey(), this);

        addSponsorBanner();

        searchView = (SearchView) view.findViewById(AppResources.IdRes.search_view);

        // On API 21 and later the list scrolls with nested scrolling; older versions instead
        // reserve room for the search view through a bottom margin.
        if (Build.VERSION.SDK_INT >= 21) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            // Once the search view is laid out, keep the list clear of it
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver vto = view.getViewTreeObserver();

                    // A height of 0 means the search view has not been measured yet, so the
                    // listener stays registered until a real height is seen.
                    if (searchView.getHeight() != 0) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            vto.removeGlobalOnLayoutListener(this);
                        } else {
                            vto.removeOnGlobalLayoutListener(this);
                        }

                        // The cast requires the list's parent to be a CoordinatorLayout, as the
                        // inflated layout provides.
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        layoutParams.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(layoutParams);
                    }
                }
            });
        }

        // A tap anywhere on the search view expands it, not just a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid item appears only when the arguments do not hide it and the app settings enable
        // grid view.
        if (!hideGridButton && AppSettings.getInstance().isGridViewEnabled()) {
            inflater.inflate(AppResources.MenuRes.shared_gridview_menu, menu);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.IdRes.menu_gridview){
            startActivity(GridViewActivity.newIntent(getActivity(), filter.eventTypeIds, filter.mode.name()));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume advances the rotator, so returning to the screen shows the next sponsor in
        // the header banner.
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
            ImageView sponsorView = (ImageView) getView().findViewById(AppResources.IdRes.sponsor_banner);
            if (sponsorView != null) {
                sponsorView.setVisibility(View.VISIBLE);
                SponsorRotator.showNextSponsor((ImageView) getView().findViewById(AppResources.IdRes.sponsor_banner), getActivity());
            }
        }
    }

    /**
     * Adds a non-selectable sponsor header to the list, but only when sponsors exist and the
     * banner setting is on.
     */
    public final void addSponsorBanner() {
        if (SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
            // The adapter is detached while the header view is added, then restored
            ListAdapter adapter = null;
            if (listAdapter != null) {
                adapter = listAdapter;
                // On older platform versions ListView rejects addHeaderView once an adapter is
                // set, so the adapter is removed first.
                setListAdapter((ListAdapter) null);
            }
            sponsorBannerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.sponsor_banner, null);
            SponsorRotator.showNextSponsor((ImageView) sponsorBannerView.findViewById(AppResources.IdRes.sponsor_banner), getActivity());
            getListView().addHeaderView(sponsorBannerView, null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    /**
     * Identifies the cached load result, so different data sets must return different keys.
     */
    public abstract String getCacheKey();

    @Override
    public final LoadResult refreshData(LoadResult result) {
        // A null result is replaced by building a new one through loadData.
        return result == null ? loadData() : result;
    }
}
