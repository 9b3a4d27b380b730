// Stand-in for the Spotify auth SDK's AuthenticationResponse (sign-in service): the outcome of a sign-in, read from the result intent.
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {

    public enum Type { TOKEN, CODE, ERROR, EMPTY, UNKNOWN }

    private final Type type;
    private final String accessToken;

    public AuthenticationResponse(Type type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
