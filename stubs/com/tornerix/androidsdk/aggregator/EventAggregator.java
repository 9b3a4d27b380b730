// Stand-in for the analytics aggregator SDK (analytics service): started once by the splash, it logs the page events it is sent.
package com.tornerix.androidsdk.aggregator;

import android.util.Log;

import java.util.Map;

public abstract class EventAggregator {

    private static boolean started;

    protected EventAggregator() {
        started = true;
    }

    public static void trackPageView(String page, Map<String, String> attributes) {
        if (started) {
            Log.d("EventAggregator", page + " " + attributes);
        }
    }
}
