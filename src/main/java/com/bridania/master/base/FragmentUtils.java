/*
 * Static helpers that give one click listener to many views, either found by id under a root view
 * or passed in directly. Ids that are not found and null views are skipped instead of failing.
 */
package com.bridania.master.base;

import android.view.View;

/**
 * Wires one click listener to several views.
 */
public class FragmentUtils {

    /**
     * root is searched once per id, so it must be non-null unless ids is empty.
     */
    public static void setClickListeners(View.OnClickListener listener, View root, int... ids) {
        for (int id : ids) {
            final View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setOnClickListeners(View.OnClickListener listener, View root, int... ids) {
        setClickListeners(listener, root, ids);
    }

    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
