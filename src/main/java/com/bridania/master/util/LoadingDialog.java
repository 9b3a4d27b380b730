/*
 * Builds a blocking spinner dialog that is indeterminate and cannot be cancelled by the user, with
 * its message read from a string resource through the given context.
 */
package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;
import com.bridania.master.AppResources;

@SuppressWarnings("deprecation")  //since ProgressDialog is deprecated
public final class LoadingDialog extends ProgressDialog {
    private String loadingMessage;

    public LoadingDialog(Context context) {
        super(context);

        loadingMessage = context.getString(AppResources.StringRes.pull_to_refresh_refreshing_label);
        setMessage(loadingMessage);
        setIndeterminate(true);
        setCancelable(false);
    }
}
