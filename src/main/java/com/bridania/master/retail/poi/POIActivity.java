/*
 * Shows a POIFragment for the category ids passed in the launching intent, inside a toolbar screen
 * with an up button and the drawers hidden. The fragment is built and added only on first
 * creation; the id array is copied into its arguments, together with a flag that hides its filter
 * bar.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class POIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.poi_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setDrawersVisible(false);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            long[] poiCategoryIdList = extras.getLongArray("poi_list_id");

            Bundle args = new Bundle();
            // The same key is reused, so the fragment reads the ids under the name the caller
            // used.
            args.putLongArray("poi_list_id", poiCategoryIdList);
            args.putBoolean("HIDE_FILTER_BAR", true);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(AppResources.IdRes.container, Fragment.instantiate(this, POIFragment.class.getName(), args));
            fragmentTransaction.commit();
        }
    }
}
