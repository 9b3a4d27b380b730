/*
 * Wraps an Android CountDownTimer that ticks every second, rewrites the countdown text inside the
 * given flipper, and calls the listener once the time runs out. Nothing runs until start is
 * called; start can be called again because it cancels any running timer first, and cancel stops
 * the timer without calling onEnd.
 */
package com.bridania.master.discover.countdown;

import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

import java.util.Locale;

/**
 * Counts down to the festival start and writes what is left into the countdown panel of the
 * flipper: whole days, or hours, minutes and seconds on the last day.
 */
public class CountdownTimer {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public interface OnTimerEventListener {
        void onEnd();
    }

    private final long millisRemaining;
    private final ViewFlipper flipper;
    private final OnTimerEventListener listener;
    private CountDownTimer timer;

    public CountdownTimer(long millisRemaining, ViewFlipper flipper, OnTimerEventListener listener) {
        this.millisRemaining = millisRemaining;
        this.flipper = flipper;
        this.listener = listener;
    }

    public void start() {
        // A restart always begins from the full millisRemaining given to the constructor, not from
        // where the last run stopped.
        cancel();
        timer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showRemaining(0);
                listener.onEnd();
            }
        };
        // Shows the value right away instead of waiting for the first tick.
        showRemaining(millisRemaining);
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showRemaining(long millis) {
        TextView countdownText = (TextView) flipper.findViewById(R.id.countdown_text);
        if (countdownText == null) {
            // Nothing is written while the flipper lacks the countdown text view.
            return;
        }
        long seconds = Math.max(0, millis) / 1000L;
        if (millis >= DAY_MILLIS) {
            // A day or more shows whole days only, rounded down, so 36 hours shows "1".
            countdownText.setText(String.valueOf(millis / DAY_MILLIS));
        } else {
            // Under a day it shows hours, minutes and seconds: 3,725,000 ms is 3725 s, shown as
            // 01:02:05.
            countdownText.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
        }
    }
}
