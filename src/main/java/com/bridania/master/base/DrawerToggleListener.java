/*
 * Extends the action bar drawer toggle so that opening a drawer hides the soft keyboard and
 * closing one calls BaseActivity.resetDrawerState. The side is read from the drawer view's layout
 * gravity.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;

/**
 * Listener on the drawer to detect open and close events.
 * Used to hide the keyboard.
 */
final class DrawerToggleListener extends ActionBarDrawerToggle {

    /**
     * Held apart from the superclass's activity so both hooks can reach BaseActivity methods.
     */
    final BaseActivity baseActivity;

    DrawerToggleListener(BaseActivity baseActivity, final Activity activity, final DrawerLayout drawerLayout,
                         final int openRes, final int closeRes) {
        super(activity, drawerLayout, openRes, closeRes);
        this.baseActivity = baseActivity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        DrawerLayout.LayoutParams layoutParams = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams());

        // Drawers declared with START or END gravity match neither branch, so the keyboard stays
        // up for them.
        if (layoutParams.gravity == Gravity.LEFT) {
            baseActivity.hideKeyboard(BaseActivity.DrawerSide.LEFT);
        }
        else if (layoutParams.gravity == Gravity.RIGHT) {
            baseActivity.hideKeyboard(BaseActivity.DrawerSide.RIGHT);
        }
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        DrawerLayout.LayoutParams layoutParams = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams());

        if (layoutParams.gravity == Gravity.LEFT) {
            BaseActivity.resetDrawerState();
        }
        else if (layoutParams.gravity == Gravity.RIGHT) {
            BaseActivity.resetDrawerState();
        }
    }
}
