/*
 * Hosts MyScheduleFragment as a screen of its own, titled My Schedule. As the fragment's
 * LineupNavigationListener, it answers a tap on the empty schedule by starting LineupTabActivity.
 */
package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.LineupTabActivity;

/**
 * My Schedule on its own screen. "Browse the lineup" from an empty schedule opens the lineup.
 */
public class MyScheduleActivity extends BaseActivity implements LineupNavigationListener {

    public static Intent createIntent(BaseActivity activity) {
        return new Intent(activity, MyScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.nav_my_schedule);

        // Added only on first creation, since after a recreation the fragment manager brings back
        // the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new MyScheduleFragment())
                    .commit();
        }
    }

    @Override
    public void onClickLineup() {
        startActivity(LineupTabActivity.createIntent(this, null));
    }
}
