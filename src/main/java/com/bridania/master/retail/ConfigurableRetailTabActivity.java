package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.adapter.TabPagerAdapter.TabEntry;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POICategories.CategoryQuery;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.util.BundleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Base activity with a configurable ViewPager and tab nav.
 *
 * Configure by providing a series of extras to the intent used to start this activity. (See
 * buildIntent() and buildIntentFor() for how these are filled out.) These include:
 *  -poiIdsExtra is an array of longs of category IDs we expect to see POIs from.
 *  -retailTabTitleExtra is name of the activity.
 *  -whatsHotExtra is a boolean taken from GP_RETAIL_WHATS_HOT_ENABLED.
 *  -myMenuExtra is boolean that tells whether or not to include the "my menu" tab.
 */
public class ConfigurableRetailTabActivity extends PagerActivity implements MyMenuFragment.RetailClickListener {
    /**
     * Intent extra keys. onCreate reads them, and buildIntent, buildIntentForTab and
     * buildIntentFor fill them in.
     */
    protected static String poiIdsExtra = "poi_ids", whatsHotExtra = "whats_hot";

    public static String myMenuExtra = "my_menu";
    public static String retailTabTitleExtra = "retail_tab_title";

    /**
     * Extra holding the tag of the tab to select when starting this activity.
     */
    public static String selectedTabExtra = "retail_selected_tab";

    protected TabPagerAdapter tabAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Make sure category IDs have been provided.
        BundleHelper.getRequired(poiIdsExtra, getIntent().getExtras());

        setTitle( getIntent().getStringExtra(retailTabTitleExtra) );

        //pull together the ids of the categories we're going to show POIs from
        List<TabEntry> entries = new ArrayList<TabPagerAdapter.TabEntry>();
        // Tabs are keyed by sort order. If two entries share a sort order, the later put replaces
        // the earlier, so only one of them becomes a tab.
        HashMap<Integer, TabEntry> map = new HashMap<Integer, TabEntry>();
        if(this.getIntent().getBooleanExtra(ConfigurableRetailTabActivity.myMenuExtra, false)){
            // My Menu goes in first, so a category whose sort order equals AP_MY_MENU_SORT_ORDER
            // replaces the My Menu tab.
            map.put(AppSettings.getAppInstance().getConfigInt(R.integer.AP_MY_MENU_SORT_ORDER), new TabEntry(MyMenuFragment.class, getString(R.string.my_menu_title), getString(R.string.my_menu_title)));
        }

        long[] categoryIds = this.getIntent().getLongArrayExtra(poiIdsExtra);
        for (int i = 0; i < categoryIds.length; i++) {
            //add a POIFragment entry for each pin category, keyed by its sort order
            int catId = (int) categoryIds[i];

            // The category id is narrowed to int for the fragment bundle, so an id above
            // Integer.MAX_VALUE does not arrive intact.
            Bundle data = new Bundle();
            data.putInt("PIN_CATEGORY_ID", catId);
            String name = ModelQueries.getMapPinCategoryDisplayName(DatabaseProvider.getActiveAppDatabase(), categoryIds[i]);

            map.put(ModelQueries.getMapPinCategorySortOrder(DatabaseProvider.getActiveAppDatabase(), categoryIds[i]), new TabEntry(POIFragment.class, name, name, data));
        }

        // sort by key to make sure our entries are in proper order
        List<Integer> sortList = new ArrayList<Integer>(map.keySet());

        // An ascending sort sets the tab order. For example, keys 3, 1, 2 become tabs in the order
        // 1, 2, 3.
        Collections.sort(sortList);
        for (Integer key : sortList) {
            if (map.get(key) != null) {
                entries.add(map.get(key));
            }
        }

        //pass the entries into the adapter, hook it up
        tabAdapter = new TabPagerAdapter(this, entries);

        setPagerAdapter(tabAdapter);

        // load tab from the selected tab extra
        final String tabToLoad = BundleHelper.getOrDefault(selectedTabExtra, null, getIntent().getExtras());
        // This selection is not final. The delayed runnable below always calls setCurrentPage,
        // with the tagged tab (or 0 when there is none) when "selected_tab" is absent.
        setCurrentPage(tabAdapter.getPositionForTag(tabToLoad));

        // load tab from given intent args
        final int selectedTab = getIntent().getIntExtra("selected_tab", -1);
        // The Handler is created on the UI thread, so the runnable runs there 100 ms after
        // onCreate returns. "selected_tab" is used directly as a page index.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public final void run() {
                int selectedIndex = Math.max(tabAdapter.getPositionForTag(tabToLoad), 0);

                if (selectedTab != -1) {
                    selectedIndex = selectedTab;
                }

                setCurrentPage(selectedIndex);
            }
        }, 100);

    }

    /**
     * Handles a bubble-out from the MyMenuFragment. Switches to Eat & Drink tabs.
     *
     * @param clickedFoodBtn view whose tag names the tab to show
     */
    @Override
    public void onClickFood(View clickedFoodBtn){
        //scroll to the tab named by the clicked view's tag
        int catID = tabAdapter.getPositionForTag((String) clickedFoodBtn.getTag());
        // An unknown tag gives -1, which falls back to the first tab.
        setCurrentPage(catID==-1?0:catID);
        super.closeAllDrawers();
    }

    @Override
    public void onClickSelectTab(View clickedTabBtn) {
        // The tag must be a numeric string. A non-numeric tag throws NumberFormatException, and a
        // null tag throws NullPointerException.
        final int foodID = Integer.parseInt(clickedTabBtn.getTag().toString());
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // A category's sort order minus one is its page, so sort order 1 gives page 0 and
                // sort order 3 gives page 2. A result of -1 falls back to page 0.
                int catID = (foodID == -1) ? foodID : getTabIndex(foodID) - 1;
                setCurrentPage(catID==-1?0:catID);
            }
        }, 100);
        super.closeAllDrawers();
    }

    /**
     * Opens the POI Detail screen if the intent calls for it
     */
    @Override
    protected void onResume() {
        super.onResume();
        String poiId = getIntent().getStringExtra("poi_id");
        // The poi_id extra stays on the intent, so this check runs again on every resume.
        if (poiId != null && !"".equalsIgnoreCase(poiId)) {
            Intent poiIntent = new Intent(this, POIDetailActivity.class);
            poiIntent.putExtra("poi_id", poiId);
            startActivity(poiIntent);
        }
    }

    /**
     * Track which category tab the user is viewing
     */
    @Override
    public final void trackPageView(int position) {
        // position must be a valid index into tabAdapter.tabs.
        String category = tabAdapter.tabs.get(position).title.toString();
        AnalyticsTracker.trackScreen(this, "POI Section: " + category);
    }

    /**
     * @param context context to use for some resource lookups
     * @return the intent to use to start this Activity
     */
    public static Intent buildIntent(Context context) {
        boolean showWhatsHot = AppSettings.getGlobalInstance().isFeatureEnabled(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
        boolean showMyMenu = AppSettings.getAppInstance().isFeatureEnabled(R.bool.AP_MY_MENU_ENABLED);
        String title = context.getString(R.string.eat_drink_shop_title);

        String[] excludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);

        List<Long> ids = CategoryQuery.getCategoryIds();

        if (!AppSettings.getAppInstance().isFeatureEnabled(R.bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES)) {
            for (int i=0; i<excludedCategories.length; i++) {
                try{
                    // Long.valueOf selects remove(Object) rather than remove(int index). Only the
                    // first matching id is removed. A failed lookup is printed and only that name
                    // is skipped.
                    ids.remove(Long.valueOf(ModelQueries.getMapPinCategoryIdByName(DatabaseProvider.getActiveAppDatabase(),excludedCategories[i]).longValue()));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        return buildIntentFor(context, ids, showWhatsHot, showMyMenu, title);
    }

    /**
     * @param context context to use for some resource lookups
     * @param tab index of the tab to select
     * @return the intent to use to start this Activity
     */
    public static Intent buildIntentForTab(Context context, int tab) {
        boolean showWhatsHot = AppSettings.getGlobalInstance().isFeatureEnabled(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
        boolean showMyMenu = AppSettings.getAppInstance().isFeatureEnabled(R.bool.AP_MY_MENU_ENABLED);
        String[] excludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);
        List<Long> ids = CategoryQuery.getCategoryIds();
        if (!AppSettings.getAppInstance().isFeatureEnabled(R.bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES)) {
            for (int i=0; i<excludedCategories.length; i++) {
                // Unlike buildIntent, nothing catches a failed lookup here, so the exception
                // reaches the caller.
                ids.remove(Long.valueOf(ModelQueries.getMapPinCategoryIdByName(DatabaseProvider.getActiveAppDatabase(),excludedCategories[i]).longValue()));
            }
        }
        String title = context.getString(R.string.eat_drink_shop_title);

        Intent i = new Intent(context, ConfigurableRetailTabActivity.class);
        // A null id list gives an empty array. A null element fails when it is unboxed.
        long[] categoryIds = new long[ids != null ? ids.size() : 0];
        for (int j = 0; j < categoryIds.length; j++) {
            categoryIds[j] = ids.get(j);
        }

        i.putExtra(poiIdsExtra, categoryIds);
        i.putExtra(retailTabTitleExtra, title);
        i.putExtra(whatsHotExtra, showWhatsHot);
        i.putExtra(myMenuExtra, showMyMenu);
        // onCreate applies this as a page index 100 ms after start.
        i.putExtra("selected_tab", tab);
        return i;
    }

    /**
     * Builds an intent to navigate to this activity with a given set of categories and titles.
     * See class header for details on each arg.
     */
    public static Intent buildIntentFor(Context context, List<Long> poiIds, boolean whatsHot, boolean showMyMenu, String title) {
        Intent i = new Intent(context, ConfigurableRetailTabActivity.class);
        // A null list gives an empty array, which leaves only the My Menu tab when that tab is
        // enabled. No "selected_tab" is set, so the first page is shown.
        long[] categoryIds = new long[poiIds != null ? poiIds.size() : 0];
        for (int j = 0; j < categoryIds.length; j++) {
            categoryIds[j] = poiIds.get(j);
        }
        i.putExtra(poiIdsExtra, categoryIds);
        i.putExtra(retailTabTitleExtra, title);
        i.putExtra(whatsHotExtra, whatsHot);
        i.putExtra(myMenuExtra, showMyMenu);

        return i;
    }

    protected static int getTabIndex(long id){
        // This sort order is also the key onCreate uses to order the tabs.
        return ModelQueries.getMapPinCategorySortOrder(DatabaseProvider.getActiveAppDatabase(), id);
    }

    @Override
    public final void onClickEatDrink() {
        // The configured value is used directly as a page index.
        setCurrentPage(AppSettings.getAppInstance().getConfigInt(R.integer.AP_EAT_DRINK_INDEX));
    }
}
