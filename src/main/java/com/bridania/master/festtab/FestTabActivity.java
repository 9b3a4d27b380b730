/*
 * Shows a tabbed pager whose tabs are described by a cached JSON asset named in the "file_name"
 * intent extra. onCreate locates the asset under the "tab_activities" root in the device language
 * or "eng", parses it with FestTabParser, and sets the title. It then builds one fragment entry
 * per tab definition and selects the configured start page. Each fragment class is resolved by
 * reflection, and its typed parameters are turned into a Bundle of arguments. It also handles
 * navigation requests from the lineup and retail fragments by switching pages.
 */
package com.bridania.master.festtab;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.AppResources.ConfigKey;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.assets.AssetInfo;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.schedule.LineupNavigationListener;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class FestTabActivity extends PagerActivity implements LineupNavigationListener, MyMenuFragment.RetailClickListener {

    /**
     * Used as the asset root under which the tab JSON is looked up.
     */
    private final String tabType = "tab_activities";

    public String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fileName = getIntent().getStringExtra("file_name");

        AssetInfo asset = new AssetInfo();
        asset.festivalId = AppSettings.getGlobalSettings().getAppId();
        asset.fileName = fileName;
        asset.assetRoot = tabType;

        // Falls back to the "eng" category when the device language is not supported.
        if (AppUtils.isLanguageSupported()) {
            asset.category = LocaleUtils.getSystemLanguage().isoCode;
        } else {
            asset.category = "eng";
        }

        String jsonString = AssetLoader.getCachedAsset(this, asset);

        FestTabParser festTabParser = new FestTabParser();
        FestTabConfig festTabConfig = festTabParser.parse(jsonString);

        setTitle(festTabConfig.title);

        TabPagerAdapter adapter = buildAdapter(festTabConfig.tabs);

        // A single tab hides the tab strip. Zero tabs leave it shown.
        if (adapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // The adapter is set before setCurrentPage so the start page index refers to the built
        // tabs.
        setPagerAdapter(adapter);
        setupPageLimit();

        setCurrentPage(festTabConfig.currentPage);

    }

    private TabPagerAdapter buildAdapter(List<TabDefinition> tabDefinitions) {

        List<TabPagerAdapter.TabEntry> tabEntries = new ArrayList<>();

        // A definition that fails is skipped and only its stack trace printed, so the adapter can
        // hold fewer tabs than the JSON lists and later tabs move to lower positions.
        for (TabDefinition tabDefinition : tabDefinitions) {
            Class fragmentClass;
            try {
                fragmentClass = Class.forName(tabDefinition.className);
                // Built inside the try, so a bad parameter value drops the whole tab through the
                // catch below.
                Bundle args = toBundle(tabDefinition);
                tabEntries.add(new TabPagerAdapter.TabEntry(fragmentClass, tabDefinition.title, tabDefinition.className, args));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new TabPagerAdapter(this, tabEntries);
    }

    private static Bundle toBundle(TabDefinition tabDefinition) {

        Bundle bundle = new Bundle();

        if( tabDefinition.params != null && tabDefinition.params.size() > 0){
            for(TabParam param : tabDefinition.params){
                // For example, {key "day", type "int", value "2"} becomes putInt("day", 2).
                // Unknown types are ignored, and a boolean is true only when the value is "true"
                // in any case.
                if(param.type.equals("string")) bundle.putString(param.key, param.value);
                else if(param.type.equals("int")) bundle.putInt(param.key, Integer.parseInt(param.value));
                else if(param.type.equals("long")) bundle.putLong(param.key, Long.parseLong(param.value));
                else if(param.type.equals("long_array")) bundle.putLongArray(param.key, AppUtils.parseLongArray(param.value));
                else if(param.type.equals("boolean")) bundle.putBoolean(param.key, Boolean.valueOf(param.value));
            }
        }

        return bundle;
    }

    @Override
    public void onClickLineup() {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        // Finds the lineup tab by its fragment class rather than by a fixed position.
        setCurrentPage(adapter.getPositionForTag(LineupFragment.class.getName()));
    }

    /**
     * Programmatically navigates to the Eat/Drink view.
     */
    @Override
    public final void onClickEatDrink() {
        // Jumps to the index stored in app preferences, not to a position looked up by fragment
        // class as onClickLineup does.
        setCurrentPage(AppSettings.getAppPreferences().getInt(ConfigKey.AP_EAT_DRINK_INDEX));
    }

}
