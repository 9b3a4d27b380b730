// Stand-in for the AXS ticketing SDK's Settings (ticketing sign-in service): keeps the client properties; there is no sign-in page on this host, so no one gets signed in through it.
package com.axs.sdk.core;

import android.app.Application;

import com.axs.sdk.core.enums.Environment;

public class Settings {

    private static final Settings instance = new Settings();

    private Environment apiEnvironment;
    private String clientKey;
    private String clientSecret;
    private String redirectUrl;

    public static Settings getInstance() {
        return instance;
    }

    public void setApiEnvironment(Environment environment) {
        this.apiEnvironment = environment;
    }

    public void setClientProperties(String clientKey, String clientSecret, String redirectUrl, Application application) {
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getLoginUrl() {
        return "about:blank";
    }
}
