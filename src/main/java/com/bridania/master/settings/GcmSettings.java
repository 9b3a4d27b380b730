/*
 * Keeps the push registration token in the private "gcm" preferences, stamped with the app's
 * versionCode at the moment it was saved. A caller can compare getAppVersion with the running
 * version to tell whether the token was issued to an older build. The sender id is read from the
 * global config, not from these preferences.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.bridania.master.R;

/**
 * The push registration token and the app version it was issued to.
 */
public class GcmSettings {

    private final Context context;
    private final SharedPreferences prefs;

    GcmSettings(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static String getSenderId() {
        return AppSettings.getGlobalConfig().getString(R.string.GP_GCM_SENDER_ID);
    }

    public String getToken() {
        // Returns an empty string, not null, when no token was ever saved.
        return prefs.getString("Token", "");
    }

    public void setToken(String token) {
        int appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This is the same -1 that getAppVersion returns when nothing is stored, so a version
            // lookup that failed reads like a missing one.
            appVersion = -1;
        }
        prefs.edit().putString("Token", token).putInt("AppVersion", appVersion).apply();
    }

    public int getAppVersion() {
        return prefs.getInt("AppVersion", -1);
    }
}
