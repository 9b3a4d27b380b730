/*
 * Hosts the map screen as a tabbed pager with a slide-over drawer on the right. onCreate reads
 * launch extras, inflates the drawer from a view stub and then calls populateTabs. populateTabs
 * builds a tab for each configuration from MapConfiguration.dao.getAllForCurrentApp, choosing the
 * fragment class from its MapType and the user's employee flag. Each tab gets a copy of the intent
 * extras plus its configuration and is tagged with the map id, which initialTabIndex later
 * selects. Pro map fragments reach the drawer through getContainerView, and the options menu
 * depends on which fragment is showing.
 */
package com.bridania.master.map;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.category.ProCategoryMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MapTabActivity extends PagerActivity implements ProRootMapFragment.ViewProvider {
    protected View rightDrawerView;
    /**
     * Holds a value that is looked up as a tab tag (a map id), not a pager position; 0 leaves the
     * pager on its default page.
     */
    private int initialTabIndex;
    private boolean showLocation;
    private boolean showParkingMap;
    /**
     * True after populateTabs only when no tab other than SimpleFest was added.
     */
    protected boolean onlyBasicMaps;
    protected TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager.setOffscreenPageLimit(1);
        this.setTitle(getString(AppResources.string.map_title));

        initialTabIndex = this.getIntent().getIntExtra("initial_tab", 0);
        showLocation = this.getIntent().getBooleanExtra("show_location", false);
        showParkingMap = this.getIntent().getBooleanExtra("show_parking_map",false);

        final int layoutId = AppResources.layout.map_pin_caddy_slide_over;
        // The drawer is half the screen wide and full height, pinned to the right edge.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(AppUtils.getScreenWidth(this) / 2, DrawerLayout.LayoutParams.MATCH_PARENT);
        ViewStub stub = (ViewStub) this.findViewById(AppResources.id.drawer_right_stub);

        // A ViewStub is replaced in the view hierarchy once it is inflated, so a missing stub
        // means the drawer was already inflated.
        if (stub == null) {
            throw new IllegalStateException("The right drawer view has already been set.");
        }

        params.gravity = Gravity.RIGHT;
        stub.setLayoutResource(layoutId);
        stub.setLayoutParams(params);

        rightDrawerView = stub.inflate();

        //Initially set the right drawer view to gone
        setDrawerVisible(false, true, DrawerSide.RIGHT);

        // The disable_main_menu extra hides the left drawer as well.
        if(this.getIntent().getExtras().getBoolean("disable_main_menu")) {
            setDrawerVisible(false, false, DrawerSide.LEFT);
        }

        // populateTabs may overwrite the initialTabIndex read above from the initial_tab extra.
        populateTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "Map");
    }

    @Override
    public final void hideKeyboard( DrawerSide drawerSide) {
        super.hideKeyboard(drawerSide);
        // Only opening the right drawer is reported as the pin sidebar screen.
        if (drawerSide == DrawerSide.RIGHT) {
            AnalyticsTracker.trackScreen(this, this.getResources().getString(AppResources.string.analytics_screen_map_pin_sidebar));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // With no tabs there is no current fragment, so no extra menu is added. The location check
        // runs first, so a fragment that matches both types gets the friend menu.
        if (pagerAdapter.getCount() != 0) {
            if (pagerAdapter.getFragment(viewPager.getCurrentItem()) instanceof ProLocationMapFragment) {
                final MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(AppResources.menu.friend_menu, menu);
            } else if (
                    (pagerAdapter.getFragment(viewPager.getCurrentItem()) instanceof ProRootMapFragment)
            ) {
                final MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(AppResources.menu.pin_menu, menu);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        final boolean dealt;

        // Both menu items toggle the right drawer; when toggleDrawer returns true, the left drawer
        // is closed.
        if (itemId == AppResources.id.menu_pins ||  itemId == AppResources.id.menu_friends) {
            if (toggleDrawer(DrawerSide.RIGHT)) {
                closeDrawer(DrawerSide.LEFT);
            }
            dealt = true;

        } else if (itemId == android.R.id.home) {
            // Home closes the right drawer only when the left one is not open; the superclass
            // handles the item either way.
            if (isDrawerOpen(DrawerSide.LEFT)) {
            } else {
                closeDrawer(DrawerSide.RIGHT);
            }

            dealt=super.onOptionsItemSelected(item);

        } else {
            dealt = super.onOptionsItemSelected(item);
        }

        return dealt;
    }

    @Override
    public final View getContainerView() {
        return rightDrawerView;
    }

    public void populateTabs() {
        final List<MapConfiguration> mapConfigurations = MapConfiguration.dao.getAllForCurrentApp();
        onlyBasicMaps = true;
        List<TabPagerAdapter.TabEntry> tabs = new ArrayList<TabPagerAdapter.TabEntry>();
        for(MapConfiguration mapConfiguration : mapConfigurations) {
            // Each tab gets its own Bundle, so the configuration put below does not carry over
            // between tabs.
            Bundle args = new Bundle();
            args.putAll(getIntent().getExtras());

            final MapConfiguration.MapType mapType = MapConfiguration.MapType.fromTypeCode(mapConfiguration.typeKey);
            final MapConfiguration.MapType defaultMapType = MapConfiguration.MapType.SimpleFest;

            args.putParcelable("map_configuration", mapConfiguration);

            // mapType is never null here, because getAllForCurrentApp drops rows whose TypeKey has
            // no listed code.
            switch (mapType) {
                case SimpleFest:
                    tabs.add(new TabPagerAdapter.TabEntry(BasicMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                    break;

                // ProFest and ProEmployee share ProFestMapFragment, and the employee flag decides
                // which one shows: employees get only ProEmployee maps and other users only
                // ProFest maps.
                case ProFest:
                    if( ! AppSettings.getUserSettings().isEmployee()) {
                        tabs.add(new TabPagerAdapter.TabEntry(ProFestMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                        onlyBasicMaps = false;
                        // With show_location set, the page to open becomes this map's id, so map
                        // 12 leads to the tab tagged 12; a later matching map overrides an earlier
                        // one.
                        if (showLocation) {
                            initialTabIndex = (int) mapConfiguration.getId();
                        }
                    }
                    break;

                case ProLocation:
                    tabs.add(new TabPagerAdapter.TabEntry(ProLocationMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                    onlyBasicMaps = false;
                    break;

                case ProEmployee:
                    if (AppSettings.getUserSettings().isEmployee()) {
                        tabs.add(new TabPagerAdapter.TabEntry(ProFestMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                        onlyBasicMaps = false;
                    }
                    break;

                case ProPath:
                    tabs.add(new TabPagerAdapter.TabEntry(ProPathMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                    onlyBasicMaps = false;
                    break;

                case ProPark:
                    tabs.add(new TabPagerAdapter.TabEntry(ProParkingMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                    onlyBasicMaps = false;

                    // show_parking_map works the same way for parking maps and can override a
                    // choice made by show_location.
                    if (showParkingMap) {
                        initialTabIndex = (int) mapConfiguration.getId();
                    }
                    break;

                case ProCategory:
                    tabs.add(new TabPagerAdapter.TabEntry(ProCategoryMapFragment.class, mapConfiguration.displayName, String.valueOf(mapConfiguration.getId()), args));
                    onlyBasicMaps = false;
                    break;
                default:
                    break;

            }
        }

        // A single tab hides the tab strip through the inherited tabsEnabled flag.
        if(tabs.size() == 1) {
            tabsEnabled = false;
        }

        pagerAdapter = new TabPagerAdapter(this, tabs);
        setPagerAdapter(pagerAdapter);
        // getPositionForTag turns the stored map id back into a pager position: initialTabIndex 12
        // selects the tab tagged 12.
        if(initialTabIndex != 0) {
            setCurrentPage(pagerAdapter.getPositionForTag(String.valueOf(initialTabIndex)));
        }
    }
}
