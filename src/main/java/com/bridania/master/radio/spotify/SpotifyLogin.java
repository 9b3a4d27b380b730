package com.bridania.master.radio.spotify;

import android.content.Context;

import com.bridania.master.settings.AppSettings;

/**
 * Connects the app to the user's Spotify account with the access token stored after sign-in.
 */
public final class SpotifyLogin {

    public static final int ERROR_NO_TOKEN = 1;

    public interface LoginCallback {
        void onError(int errorType);
        void onSuccess();
    }

    private SpotifyLogin() {
    }

    public static void connect(Context context, LoginCallback callback) {
        String token = AppSettings.getSpotifySettings().getAccessToken();
        if (token == null || token.isEmpty()) {
            callback.onError(ERROR_NO_TOKEN);
        } else {
            callback.onSuccess();
        }
    }
}
