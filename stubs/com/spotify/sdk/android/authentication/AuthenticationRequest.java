// Stand-in for the Spotify auth SDK's AuthenticationRequest: the app's client id, the kind of answer it wants, its redirect URI and scopes.
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {

    final String clientId;
    final String redirectUri;

    private AuthenticationRequest(String clientId, String redirectUri) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public static class Builder {

        private final String clientId;
        private final String redirectUri;

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(clientId, redirectUri);
        }
    }
}
