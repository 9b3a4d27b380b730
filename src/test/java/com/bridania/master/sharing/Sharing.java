package com.bridania.master.sharing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bridania.master.AppStart;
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
 * schedule sharing on, the user's choice to share their location, and Facebook sign-ins through
 * the stand-in.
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
        // granted at install on a device; Parse's command cache checks it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // the process starts with sharing on, so MyApplication sets up Parse
        app.onCreate();
        return server;
    }

    /**
     * Signs in through the Facebook stand-in as the user with the given id and name, whose friends
     * have the given ids and names, in turn.
     */
    public static void signIn(String id, String firstName, String lastName, String... friends) throws Exception {
        final AccessToken token = new AccessToken("token-" + id);
        final JSONArray data = new JSONArray();
        for (int i = 0; i < friends.length; i += 2) {
            data.put(new JSONObject().put("id", friends[i]).put("name", friends[i + 1]));
        }
        GraphRequest.putFriends(token, data);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, firstName, lastName));
        // as FacebookFragment keeps the signed-in user's id
        AppSettings.getUserPreferences().setUserId(id);
    }

    /**
     * Ticks "Share my location" on the Settings screen, reached from the app's start.
     */
    public static void shareMyLocation() throws Exception {
        final Activity settings = AppStart.tap(AppStart.launch(), "Settings");
        AppStart.find(settings.getWindow().getDecorView(), "Share my location").performClick();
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
