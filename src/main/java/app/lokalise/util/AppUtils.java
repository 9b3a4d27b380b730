package app.lokalise.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {

    /**
     * The app's version code as a string; "0" when the package info can't be read.
     */
    public static String getAppBuild(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
