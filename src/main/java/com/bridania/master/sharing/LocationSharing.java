/*
 * Sends the device location to the Parse server as the signed-in Facebook user's location share,
 * on a background thread. Friends read it back through SharingManager.
 */
package com.bridania.master.sharing;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.settings.SocialSettings;

import org.json.JSONObject;

/**
 * Sharing the user's location with friends, when the user turned it on: it goes to the Parse
 * server under the signed-in Facebook user's share key, as SharingManager shares the schedule.
 */
public class LocationSharing {

    private static final String TAG = LocationSharing.class.getSimpleName();

    /**
     * Reads the user's switch from the settings screen.
     */
    public static boolean isEnabled() {
        return SocialSettings.isLocationSharingEnabled();
    }

    public static void shareLocation(final Location location) {
        // Without a Facebook sign-in and profile there is no share key, so nothing is sent and no
        // task is started.
        if (!SharingManager.isSignedIn()) {
            return;
        }
        // Runs off the main thread because SharingManager.save queries and saves over the network.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final JSONObject coordinates = new JSONObject();
                    coordinates.put("latitude", location.getLatitude());
                    coordinates.put("longitude", location.getLongitude());
                    coordinates.put("altitude", location.getAltitude());
                    final JSONObject share = new JSONObject();
                    share.put("share_key", SharingManager.getShareKey());
                    // The object has this shape: share_key, location_type "user", and a location
                    // object with latitude, longitude and altitude.
                    share.put("location_type", "user");
                    share.put("location", coordinates);
                    // save looks the object up by share key. Each user therefore keeps one
                    // location object, which each call overwrites.
                    SharingManager.save(SharingManager.LOCATION_CLASS, share);
                } catch (Exception e) {
                    // A failure is only logged. There is no retry, and the caller gets no report.
                    Log.e(TAG, "Sharing the location failed", e);
                }
                return null;
            }
        }.execute();
    }
}
