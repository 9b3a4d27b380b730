package com.bridania.master.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public boolean shouldTrackScreen() {
        return true;
    }
}
