package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

/**
 * Signs the user in to Spotify and connects the app to their account with the access token stored
 * after sign-in.
 */
public final class SpotifyLogin {

    public static final int ERROR_NO_TOKEN = 1;
    public static final int REQUEST_CODE = 1337;

    public interface LoginCallback {
        void onError(int errorType);
        void onSuccess();
    }

    private SpotifyLogin() {
    }

    /**
     * Opens the Spotify sign-in; its result comes back to the activity's onActivityResult under
     * REQUEST_CODE.
     */
    public static void login(Activity activity) {
        AuthenticationRequest request = new AuthenticationRequest.Builder(
                AppSettings.getAppConfig().getString(R.string.GP_KEYS_SPOTIFY_CLIENT_ID),
                AuthenticationResponse.Type.TOKEN,
                AppSettings.getAppConfig().getString(R.string.GP_SPOTIFY_REDIRECT_URI))
                .setScopes(new String[]{"streaming"})
                .build();
        AuthenticationClient.openLoginActivity(activity, REQUEST_CODE, request);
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
