/*
 * Hosts FaqFragment in the shared content frame under the FAQ title.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The festival's frequently asked questions, shown by FaqFragment.
 */
public class FaqActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.AP_SOCIAL_TITLE_FAQ);

        // Only a fresh start adds the fragment; after a restore the fragment manager brings back
        // the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, FaqFragment.class.getName()));
            ft.commit();
        }
    }
}
