/*
 * Holds one Volley request queue for the whole process. The first call to getInstance creates it,
 * later calls get the same holder back, and the lock keeps two threads from creating two queues.
 */
package com.bridania.master.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the app, started on first use.
 */
public final class RequestQueueHolder {

    private static RequestQueueHolder instance;
    private final RequestQueue requestQueue;

    private RequestQueueHolder(Context context) {
        // The queue is built from the application context, so it does not hold on to the activity
        // that first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
