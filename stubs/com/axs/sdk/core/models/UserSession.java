// Stand-in for the AXS ticketing SDK's UserSession (ticketing sign-in service): the signed-in user's token, none by default.
package com.axs.sdk.core.models;

public class UserSession {

    private static final UserSession instance = new UserSession();
    private String token;

    public static UserSession getInstance() {
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
