package com.bridania.master;

import java.util.TimerTask;

// Marks the app as inactive once the pause timeout has elapsed
final class MyApplication$1$1 extends TimerTask {
    final MyApplication$1 outer;

    MyApplication$1$1(MyApplication$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Runs once on the Timer thread, three seconds after a pause, unless a resume cancels it
        // first.
        outer.application.inactiveTimeoutElapsed = true;
    }
}
