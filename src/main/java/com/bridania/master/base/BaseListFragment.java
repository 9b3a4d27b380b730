package com.bridania.master.base;

import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

/**
 * Base of the app's list screens.
 */
public abstract class BaseListFragment extends ListFragment {

    protected ListAdapter listAdapter;

    public boolean shouldTrackScreen() {
        return true;
    }
}
