/*
 * Countdown used by promoter splash screens: when it finishes it marks the splash time as elapsed
 * and asks the activity to launch the next screen if the activity is resumed; ticks do nothing.
 */
package com.bridania.master;

import android.os.CountDownTimer;

final class SplashTimer extends CountDownTimer {
    final SplashAppActivity activity;

    SplashTimer(SplashAppActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {

    }

    @Override
    public final void onFinish() {
        activity.splashTimeElapsed = true;
        activity.launchLandingIfReady();
    }
}
