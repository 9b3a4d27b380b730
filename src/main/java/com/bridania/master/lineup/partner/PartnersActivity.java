/*
 * Shows the partners list as a screen of its own, titled from the app config, by placing a
 * PartnersFragment in the content frame.
 */
package com.bridania.master.lineup.partner;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;

/**
 * The partners on their own screen, opened from the menu.
 */
public class PartnersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppSettings.getAppConfig().getString(R.string.AP_LINEUP_TITLE_PARTNERS));

        // Only on first creation: after a recreation the fragment manager restores the fragment,
        // and adding another would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new PartnersFragment())
                    .commit();
        }
    }
}
