/*
 * Hosts the parking list screen with the side drawers hidden and titled with the parking tag. On
 * first creation it adds a ParkingListFragment to the content frame. It answers the list's weather
 * callback by opening a web page in WebActivity.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.web.WebActivity;

public class ParkingListActivity extends BaseActivity implements ParkingListFragment.ParkingListCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawers are hidden because this screen is opened from the parking map rather than
        // from the main navigation.
        setDrawersVisible(false);
        setTitle(AppResources.StringRes.map_parking_tag);

        final FragmentManager fragManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = fragManager.beginTransaction();
            // A new list fragment is added only on first creation; otherwise the restored one is kept.
            Fragment listFragment = Fragment.instantiate(this, ParkingListFragment.class.getName());
            transaction.add(AppResources.IdRes.content_frame, listFragment);
            transaction.commit();
        }
    }

    @Override
    public void onClickWeather() {
        Intent intent = new Intent(this, WebActivity.class);
        // WebActivity reads the page to open from the "webview_url" extra.
        intent.putExtra("webview_url", "http://links.example/weather");
        startActivity(intent);
    }
}
