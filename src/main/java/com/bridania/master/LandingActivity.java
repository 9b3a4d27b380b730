/*
 * Landing screen that sets its layout and title. On every resume it passes its intent to the
 * push-dialog and special-launch helpers, then records a screen view with the analytics tracker.
 */
package com.bridania.master;

import android.os.Bundle;

import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.AppUtils;

public class LandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);
        setTitle(R.string.landing_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.showPushDialog(this.getIntent(), this);

        // Both helpers get the launching intent on every resume, not only when the activity is
        // created.
        AppUtils.handleSpecialLaunch(getIntent(), this);

        //Track screen view
        AnalyticsTracker.trackScreen(this, this.getString(R.string.analytics_screen_landing));
    }

}
