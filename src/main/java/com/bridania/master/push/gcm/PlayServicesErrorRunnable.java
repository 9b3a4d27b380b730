/*
 * Shows Google Play services' error dialog for the stored error code on the given activity when
 * run.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class PlayServicesErrorRunnable implements Runnable {
    final int errorCode;
    final Activity activity;

    public PlayServicesErrorRunnable(int errorCode, Activity activity) {
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 9000 is the request code the dialog uses if it starts a resolution activity for this
        // activity.
        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000).show();
    }
}
