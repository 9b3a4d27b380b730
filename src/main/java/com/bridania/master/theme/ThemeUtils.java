/*
 * Gives screens the highlight, accent and text colours, each read on every call from the app
 * config in AppSettings; the text colour is the config's primary colour.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.settings.AppSettings;

/**
 * The festival's colours as screens use them.
 */
public class ThemeUtils {

    public static int getHighlightColor(Context context) {
        return AppSettings.getAppConfig().getHighlightColor();
    }

    public static int getAccentColor(Context context) {
        return AppSettings.getAppConfig().getAccentColor();
    }

    public static int getTextColor(Context context) {
        return AppSettings.getAppConfig().getPrimaryColor();
    }
}
