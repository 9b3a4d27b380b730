package com.bridania.master;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Reports an uncaught exception to crash reporting, then hands it to the handler that was in place.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.log(thread.getName() + ": " + Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
