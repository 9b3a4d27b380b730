/*
 * Shows one tab per map id received from the selector. Each tab's arguments are the launching
 * intent's extras plus that id's map configuration loaded from the database. The single map type
 * from the intent chooses the fragment for every tab. onlyBasicMaps records whether any GPS tab
 * exists, which decides whether the options menu adds the pin menu.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class MultiLevelMapTabActivity extends MapTabActivity {

	private int[] mapIds;
	private String mapType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// These fields are filled before super.onCreate runs; populateTabs dereferences both, so
		// they must be set before any call to it.
		Bundle b = getIntent().getExtras();
		String title = b.getString("MAP_TITLE");
		mapIds = b.getIntArray("MAP_IDS");
		mapType = b.getString("MAP_TYPE");
		
		super.onCreate(savedInstanceState); 

		setTitle(title);
		setDrawersVisible(false);

	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, "Map");
	}

	@Override
	public final void populateTabs() {
		List<TabPagerAdapter.TabEntry> tabEntries = new ArrayList<TabPagerAdapter.TabEntry>();
		// Reset on every call and cleared only when a GPS tab is added.
		onlyBasicMaps = true;
		for (int mapId : mapIds) {

			Bundle extras = new Bundle();
			Bundle b = getIntent().getExtras();

			extras.putAll(b);
			MapConfiguration mapConfiguration = MapConfiguration.dao.getById(AppSettings.getInstance().database, mapId);

			// The comparison is case-sensitive. Since every id shares one type, a type other than
			// exactly "PNG" or "GPS" produces no tabs at all.
			if (mapType.equals("PNG")) {
				extras.putParcelable("map_configuration", mapConfiguration);
				tabEntries.add(new TabPagerAdapter.TabEntry(BasicMapFragment.class, mapConfiguration.displayName, "simple_fest", extras));
			} else if (mapType.equals("GPS")) {
				extras.putParcelable("map_configuration", mapConfiguration);
				tabEntries.add(new TabPagerAdapter.TabEntry(ProFestMapFragment.class, mapConfiguration.displayName, "profest", extras));
				onlyBasicMaps = false;
			}
		}

		pagerAdapter = new TabPagerAdapter(this, tabEntries);
		setPagerAdapter(pagerAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The pin menu needs both a GPS tab and the feature flag enabled.
		if(!onlyBasicMaps && AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_MULTI_LEVEL_MAP_PINS_ENABLED)){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(AppResources.MenuRes.pin_menu, menu);
		}
		return true;
	}
}
