/*
 * Detects when the app has stayed in the background for at least three seconds, and if so starts a
 * package download when an activity resumes. Pausing any activity starts a new Timer on the shared
 * MyApplication fields, which schedules InactiveTimeoutTask to set the inactive flag. Resuming
 * cancels that timer and task, then checks the flag. The flag, timer and task live on the
 * application object, so they survive switching between activities.
 */
package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridania.master.util.PackageSync;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

final class InactivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final MyApplication application;

    InactivityCallbacks(MyApplication application) {
        this.application = application;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Cancel timer on app resume
        if (application.timerTask != null) {
            application.timerTask.cancel();
        }

        if (application.timer != null) {
            application.timer.cancel();
        }

        // Resuming the promoter splash screen clears the flag before the check below, so that
        // screen never starts the download.
        if (activity.getClass().getSimpleName().equals("SplashPromoterActivity")) {
            application.inactiveTimeoutElapsed = false;
        }

        if (application.inactiveTimeoutElapsed) {
            new PackageSync.PackageDownloadTask(application.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        application.inactiveTimeoutElapsed = false;
        application.timer = new Timer();
        application.timerTask = new InactiveTimeoutTask(this);

        application.timer.schedule(application.timerTask, TimeUnit.SECONDS.toMillis(3));

        // Ends the timer thread once the timeout task has run.
        final Timer timer = application.timer;
        // Cancelling the timer from one of its own tasks lets its background thread end after the
        // three-second delay instead of staying alive.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, TimeUnit.SECONDS.toMillis(3));
    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }
}
