package com.bridania.master.proximity.manager.environment;

import com.bridania.master.settings.AppSettings;

/**
 * Which beacon environment the app talks to.
 */
public class BeaconEnvironment {

    public static boolean isTestEnvironment() {
        return AppSettings.getGlobalConfig().getApiBaseUrl().contains("beacons-");
    }
}
