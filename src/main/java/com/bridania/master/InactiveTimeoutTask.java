package com.bridania.master;

import java.util.TimerTask;

// Marks the app as inactive once the pause timeout has elapsed
final class InactiveTimeoutTask extends TimerTask {
    final InactivityCallbacks outer;

    InactiveTimeoutTask(InactivityCallbacks outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Runs once on the Timer thread, three seconds after a pause, unless a resume cancels it
        // first.
        outer.application.inactiveTimeoutElapsed = true;
    }
}
