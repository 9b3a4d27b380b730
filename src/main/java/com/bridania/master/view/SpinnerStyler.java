/*
 * Builds a fresh ColorDrawable from the colour in the app configuration on every call and sets it
 * as the spinner's popup background.
 */
package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import com.bridania.master.settings.AppSettings;

/**
 * Gives a spinner's drop-down the festival's background colour.
 */
public class SpinnerStyler {

    public static void style(Spinner spinner, Resources resources) {
        spinner.setPopupBackgroundDrawable(new ColorDrawable(AppSettings.getAppConfig().getBackgroundColor()));
    }
}
