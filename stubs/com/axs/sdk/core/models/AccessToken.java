// Stand-in for the AXS ticketing SDK's AccessToken (ticketing sign-in service): no one is signed in unless a caller sets a token.
package com.axs.sdk.core.models;

public class AccessToken {

    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
