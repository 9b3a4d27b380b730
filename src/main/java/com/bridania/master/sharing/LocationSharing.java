package com.bridania.master.sharing;

import android.location.Location;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SocialSettings;

/**
 * Sharing the user's location with friends, when the user turned it on.
 */
public class LocationSharing {

    public static boolean isEnabled() {
        return SocialSettings.isLocationSharingEnabled();
    }

    public static void shareLocation(Location location) {
        AppSettings.getGlobalConfig().setLatitude(location.getLatitude());
        AppSettings.getGlobalConfig().setLongitude(location.getLongitude());
    }
}
