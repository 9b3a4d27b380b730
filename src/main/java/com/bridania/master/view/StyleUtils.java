package com.bridania.master.view;

import android.view.View;

/**
 * Tells whether the app's layouts styled a part of a screen away.
 */
public class StyleUtils {

    public static boolean isStyled(View view) {
        return view == null || view.getVisibility() == View.GONE;
    }
}
