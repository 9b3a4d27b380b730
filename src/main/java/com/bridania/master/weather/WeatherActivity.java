/*
 * Hosts WeatherFragment in content_frame with the drawers hidden and adds the sponsor menu when
 * the config enables it. As the fragment's WeatherUndergroundListener, it logs an analytics event
 * when the banner is tapped. It then passes the same view to BaseActivity's onClickWeb.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;

/**
 * Shows the current weather at the festival
 */
public class WeatherActivity extends BaseActivity implements WeatherFragment.WeatherUndergroundListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersVisible(false);
        setTitle(AppResources.StringRes.weather_title);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack two copies.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppResources.IdRes.content_frame, Fragment.instantiate(this, WeatherFragment.class.getName()));
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inf = new MenuInflater(this);
        // The sponsor menu is inflated only when sponsors are enabled; otherwise the menu stays
        // empty.
        if (AppSettings.getConfig().isSponsorEnabled()) {
            inf.inflate(AppResources.MenuRes.sponsor_menu, menu);
        }
        // Returning true lets the menu be shown, even when nothing was inflated.
        return true;
    }

    @Override
    public void onClickWeatherUnderground(View view) {
        // analytics
        AnalyticsTracker.trackEventWithLabel(view.getContext(),
            getString(AppResources.StringRes.analytics_category_weather),
            getString(AppResources.StringRes.analytics_action_click),
            getString(AppResources.StringRes.analytics_label_click));

        // launch web
        onClickWeb(view);
    }
}
