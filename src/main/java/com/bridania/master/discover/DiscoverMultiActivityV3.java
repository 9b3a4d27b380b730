/*
 * Shows BaseDiscoverFragment in the content frame under the landing title. On every resume it
 * handles the push and special-launch extras of the starting intent and reports the landing screen
 * to analytics.
 */
package com.bridania.master.discover;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.AppUtils;

/**
 * The discover landing: the countdown marquee and the discover grid.
 */
public class DiscoverMultiActivityV3 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.landing_title);
        // Only on first creation, so a restored activity keeps its fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new BaseDiscoverFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume with the same intent, not only after onCreate.
        AppUtils.showPushDialog(getIntent(), this);
        AppUtils.handleSpecialLaunch(getIntent(), this);
        AnalyticsTracker.trackScreen(this, getString(R.string.analytics_screen_landing));
    }
}
