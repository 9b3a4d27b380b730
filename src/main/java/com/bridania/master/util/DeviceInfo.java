/*
 * Gathers the client id, package, app version, device model and OS release into one snapshot, and
 * formats them as a user-agent string.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.master.settings.AppSettings;

/**
 * Holds information about the app and the device it runs on
 */
public final class DeviceInfo {

    public long clientId;
    public String packageName;
    public String versionName;
    public String deviceModel;
    public String osVersion;

    public static DeviceInfo collect() {
        Context context = AppContext.sContext;
        DeviceInfo deviceInfo = new DeviceInfo();
        // clientId is read from global settings, so it reflects them at collection time.
        deviceInfo.clientId = AppSettings.getGlobalSettings().clientId;
        deviceInfo.packageName = AppContext.sContext.getPackageName();
        try {
            // An unknown package leaves versionName empty instead of failing the whole snapshot.
            deviceInfo.versionName = context.getPackageManager().getPackageInfo(deviceInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            deviceInfo.versionName = "";
        }
        deviceInfo.deviceModel = Build.MODEL;
        deviceInfo.osVersion = Build.VERSION.RELEASE;

        return deviceInfo;
    }

    public static String getUserAgent() {
        DeviceInfo info = DeviceInfo.collect();
        // Collects a fresh snapshot per call; the result looks like android/<package>/<version>
        // (<model>; <release>).
        return "android/" + info.packageName + "/" + info.versionName + " (" + info.deviceModel + "; " + info.osVersion + ")";
    }
}
