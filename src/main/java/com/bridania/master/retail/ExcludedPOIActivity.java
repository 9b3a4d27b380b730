/*
 * Fills R.id.content_frame with a new ExcludedPOIFragment when the activity is created, creating
 * the fragment by class name through Fragment.instantiate.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * A real simple activity that shows excluded (hidden) POIs.
 */
public class ExcludedPOIActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, ExcludedPOIFragment.class.getName());
        // replace removes any fragment already in the container, so the frame ends up holding only
        // this one.
        fm.replace(R.id.content_frame, fragment);
        fm.commit();
    }
}
