package com.bridania.master.util;

import android.content.Context;
import android.util.Log;

/**
 * Class loading helper methods
 */
public class ClassLoading {

    public static final String TAG = ClassLoading.class.getSimpleName();

    /**
     * Loads the class specified by an ActivityTarget.  Returns null on failure.
     * @param context A context associated with the classloader used to load the class.
     * @param activityTarget The ActivityTarget indicating the target class to load.
     * @return The requested class if successfully loaded, null otherwise.
     */
    public static Class<?> loadClass(Context context, ActivityTarget activityTarget) {
        ClassLoader loader = context.getClassLoader();

        try {
            // Only ClassNotFoundException is caught. Other errors from loadClass propagate to the
            // caller.
            return loader.loadClass(activityTarget.className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to load:" + activityTarget.className, e);
            return null;
        }
    }

    /**
     * Loads the class specified by a string representation of the full class name.  Returns null
     * on failure.
     * @param context A context associated with the classloader used to load the class.
     * @param className The full string representation of the class
     * @return The requested class if successfully loaded, null otherwise.
     */
    public static Class<?> loadClass(Context context, String className) {
        ClassLoader loader = context.getClassLoader();

        try {
            return loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to load:" + className, e);
            return null;
        }
    }

    /**
     * Activities that can be loaded by their class name
     */
    public enum ActivityTarget {
        /**
         * Names must stay fully qualified, because they are passed unchanged to
         * ClassLoader.loadClass. A class absent from the build makes loadClass return null rather
         * than failing here.
         */
        PoiExploreActivity("com.bridania.master.retail.PoiExploreActivity"),
        TourLineupActivity("com.bridania.ft.TourLineupTabActivity"),
        TourCoreLineupActivity("com.bridania.ft.CoreLineupTabActivity"),
        TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
        TourLocationActivity("com.bridania.ft.TourLocationActivity"),
        PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity");

        /**
         * Package-private, so that loadClass(Context, ActivityTarget) can read it.
         */
        String className;

        private ActivityTarget(String className) {
            this.className = className;
        }
    }
}
