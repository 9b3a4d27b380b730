/*
 * Hosts the multi-level map list. It sets the map title and places a new
 * MultiLevelMapSelectorFragment into the content frame, replacing whatever the frame held.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class MultiLevelMapActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.StringRes.map_title);
		MultiLevelMapSelectorFragment selectorFragment = new MultiLevelMapSelectorFragment(); 
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.replace(AppResources.IdRes.content_frame, selectorFragment);
		fragTrans.commit();
	}
}
