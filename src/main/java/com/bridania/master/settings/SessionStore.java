/*
 * Keeps the backend account's access and refresh tokens, user id, Facebook id and flags in the
 * private "session" preferences. prefs is static but is only set by the constructor, which
 * AppSettings.init calls. Until then every static method here throws a NullPointerException.
 * getAccount, getSession, getAuthToken and the instance getAccessToken all read the same
 * "AccessToken" key.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's account with the app's backend: its id and tokens, kept across restarts.
 */
public class SessionStore {

    private static SharedPreferences prefs;

    SessionStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static String getAuthToken() {
        // Returns null when no token has been stored.
        return prefs.getString("AccessToken", null);
    }

    public static String getAccount() {
        return getAuthToken();
    }

    public static String getSession() {
        return getAuthToken();
    }

    public static void setAccessToken(String accessToken) {
        prefs.edit().putString("AccessToken", accessToken).apply();
    }

    public String getAccessToken() {
        return getAuthToken();
    }

    public String getRefreshToken() {
        return prefs.getString("RefreshToken", null);
    }

    public void setRefreshToken(String refreshToken) {
        prefs.edit().putString("RefreshToken", refreshToken).apply();
    }

    public long getUserId() {
        // Returns 0 when no user id has been stored.
        return prefs.getLong("UserId", 0);
    }

    public void setUserId(long userId) {
        prefs.edit().putLong("UserId", userId).apply();
    }

    public String getFacebookId() {
        return prefs.getString("FacebookId", null);
    }

    public void setFacebookId(String facebookId) {
        prefs.edit().putString("FacebookId", facebookId).apply();
    }

    /**
     * Set once the account was signed in with Facebook, so an expired session can sign in again.
     */
    public void markLoggedIn() {
        // canReauthenticate reads this flag. No method here sets it back to false.
        prefs.edit().putBoolean("LoggedIn", true).apply();
    }

    public boolean canReauthenticate() {
        return prefs.getBoolean("LoggedIn", false);
    }

    public boolean hasPendingAnalytics() {
        // Returns false until setAnalyticsPending(true) has been called.
        return prefs.getBoolean("AnalyticsPending", false);
    }

    public void setAnalyticsPending(boolean pending) {
        prefs.edit().putBoolean("AnalyticsPending", pending).apply();
    }

    public void setShareCode(String shareCode) {
        prefs.edit().putString("ShareCode", shareCode).apply();
    }

    public String getShareCode() {
        return prefs.getString("ShareCode", null);
    }

    public void touch() {
        // Records the wall-clock time of this call, in milliseconds since the epoch, under
        // "LastUsed".
        prefs.edit().putLong("LastUsed", System.currentTimeMillis()).apply();
    }
}
