package com.bridania.master.sharing;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;

/**
 * Schedule sharing with friends, on while a lineup screen shows.
 */
public class SharingManager {

    private static boolean registered;

    public static boolean isEnabled() {
        return AppSettings.getAppConfig().getBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);
    }

    public static void register() {
        registered = isEnabled();
    }

    public static void unregister() {
        registered = false;
    }
}
