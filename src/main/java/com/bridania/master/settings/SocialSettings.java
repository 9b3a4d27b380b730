/*
 * Gives the Facebook and Twitter sign-in state, read live from those SDKs, and the app's Twitter
 * and Facebook values from AppConfig. The private "social" preferences hold the location-sharing
 * flag and the Spotify token and user id. prefs is static but is set only by the constructor that
 * AppSettings.init calls. The static preference methods therefore need init to have run.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.R;
import com.facebook.AccessToken;
import com.twitter.sdk.android.Twitter;

/**
 * The user's social accounts (Facebook, Twitter, Spotify) and the app's social handles.
 */
public class SocialSettings {

    private static SharedPreferences prefs;

    SocialSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("social", Context.MODE_PRIVATE);
    }

    public static String getTwitterConsumerKey() {
        return AppSettings.getAppConfig().getString(R.string.AP_TWITTER_CONSUMER_KEY);
    }

    public static String getTwitterConsumerSecret() {
        return AppSettings.getAppConfig().getString(R.string.AP_TWITTER_CONSUMER_SECRET);
    }

    public static boolean isFacebookLoggedIn() {
        // Signed in means the Facebook SDK holds a current access token. Nothing is stored in
        // these preferences for this.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static boolean isTwitterLoggedIn() {
        return Twitter.getSessionManager().getActiveSession() != null;
    }

    public static boolean isLocationSharingEnabled() {
        // Location sharing starts off until the user turns it on.
        return prefs.getBoolean("LocationSharing", false);
    }

    public static void setLocationSharingEnabled(boolean enabled) {
        prefs.edit().putBoolean("LocationSharing", enabled).apply();
    }

    public String getFacebookAppId() {
        return AppSettings.getAppConfig().getString(R.string.AP_FACEBOOK_APP_ID);
    }

    public String getFacebookToken() {
        // Returns null when signed out, instead of reading from a missing token.
        return isFacebookLoggedIn() ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    public String getTwitterHandle() {
        return AppSettings.getAppConfig().getString(R.string.AP_TWITTER_HANDLE);
    }

    public boolean hasTwitterHandle() {
        // True whenever the config returns any non-null handle.
        return getTwitterHandle() != null;
    }

    public String getTwitterHashtag() {
        return AppSettings.getAppConfig().getString(R.string.AP_TWITTER_HASHTAG);
    }

    public String getHashtag() {
        final String hashtag = getTwitterHashtag();
        // Turns a missing hashtag into an empty string, so callers can concatenate it.
        return hashtag == null ? "" : hashtag;
    }

    public String getUserId() {
        return prefs.getString("SpotifyUserId", null);
    }

    public String getAccessToken() {
        // SettingsFragment checks the Spotify row whenever this is non-null.
        return prefs.getString("SpotifyAccessToken", null);
    }

    public void setSpotifyAccessToken(String token) {
        prefs.edit().putString("SpotifyAccessToken", token).apply();
    }
}
