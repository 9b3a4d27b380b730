/*
 * Shows the axs activity layout and places a fresh AxsLoginFragment into its container on every
 * creation, replacing anything already there.
 */
package com.bridania.master.axs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class AxsLandingActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.axs_activity_layout);


        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(AppResources.IdRes.container, new AxsLoginFragment());
        fm.commit();
    }
}
