package com.bridania.master.geofence;

import android.content.Context;

/**
 * The app's geofences; one per process, made when the app starts.
 */
public class GeofenceManager {

    public static GeofenceManager instance;

    private final Context context;

    public GeofenceManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
