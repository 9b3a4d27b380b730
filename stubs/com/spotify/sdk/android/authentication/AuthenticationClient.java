// Stand-in for the Spotify auth SDK's AuthenticationClient (sign-in service): starts the sign-in screen for a result; no one is signed in; a result intent carries a token only when a caller put one in ("access_token", or "error").
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public class AuthenticationClient {

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.spotify.sdk.android.authentication.LoginActivity")
                .putExtra("client_id", request.clientId).putExtra("redirect_uri", request.redirectUri), requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (intent == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
        }
        if (intent.getStringExtra("error") != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null);
        }
        String token = intent.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, token);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
    }
}
