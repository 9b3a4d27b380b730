package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for dumping POI data into Tab/ViewPager UI. Also filters out categories we don't show.
 *
 * See parent class for how to configure the activity's category list.
 */
public class CustomRetailActivity extends ConfigurableRetailTabActivity {

    /**
     * @param context context to use for some resource lookups
     * @param featuredTabCategoryString list of category IDs to show
     * @param title title of the activity
     * @return an intent that starts ConfigurableRetailTabActivity with the given categories
     */
    public static Intent buildCustomIntent(Context context, String featuredTabCategoryString, String title) {
        boolean showWhatsHot = AppSettings.getGlobalInstance().isFeatureEnabled(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
        boolean showMyMenu = AppSettings.getAppInstance().isFeatureEnabled(R.bool.AP_MY_MENU_ENABLED);

        String[] excludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);

        // Removals below act on the fresh catIds2 list, not on the list returned by parseLongList.
        // A null element fails when it is unboxed.
        List<Long> catIds = AppUtils.parseLongList(featuredTabCategoryString);
        List<Long> catIds2 = new ArrayList<Long>();
        for(long thisId: catIds){
            catIds2.add(thisId);
        }

        if (!AppSettings.getAppInstance().isFeatureEnabled(R.bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES)) {
            for (int i=0; i<excludedCategories.length; i++) {
                try{
                    // Long.valueOf selects remove(Object), and only the first match is removed.
                    // Each failed lookup is printed and skipped, so the other names are still
                    // processed.
                    catIds2.remove(Long.valueOf(ModelQueries.getMapPinCategoryIdByName(DatabaseProvider.getActiveAppDatabase(),excludedCategories[i]).longValue()));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        // No "selected_tab" is set, so the activity opens on its first page.
        return buildIntentFor(context, catIds2, showWhatsHot, showMyMenu, title);
    }

}
