package com.bridania.master.sharing;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bridania.master.api.Backend;
import com.bridania.master.settings.AppSettings;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.parse.Parse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the sharing tests share: the Parse replacement, with the app's process started again with
 * schedule and location sharing on, and Facebook sign-ins through the stand-in.
 */
public final class Sharing {

    private Sharing() {
    }

    public static ParseServer start(Application app) throws Exception {
        final ParseServer server = new ParseServer();
        server.applyTo(app);
        Backend.setting(app, "AP_PARSE_APPLICATION_ID", "festival-sharing");
        Backend.setting(app, "AP_PARSE_CLIENT_KEY", "festival-sharing-client");
        Backend.setting(app, "GP_SHARING_SCHEDULE_ENABLED", "true");
        app.getSharedPreferences("social", Context.MODE_PRIVATE).edit().putBoolean("LocationSharing", true).commit();
        // granted at install on a device; Parse's command cache checks it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // the process starts with sharing on, so MyApplication sets up Parse
        app.onCreate();
        return server;
    }

    /**
     * Signs in through the Facebook stand-in as the user with the given id and name, whose one
     * friend has the given id and name.
     */
    public static void signIn(String id, String firstName, String lastName, String friendId, String friendName) throws Exception {
        final AccessToken token = new AccessToken("token-" + id);
        GraphRequest.putFriends(token, new JSONArray().put(new JSONObject().put("id", friendId).put("name", friendName)));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, firstName, lastName));
        // as FacebookFragment keeps the signed-in user's id
        AppSettings.getUserPreferences().setUserId(id);
    }

    /**
     * The device's last known location, as the splash reads it.
     */
    public static void standAt(Application app, double latitude, double longitude) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    public static void stop(ParseServer server) throws Exception {
        server.stop();
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
        // Parse keeps its setup for the JVM, where a new process would start without it
        final Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
