/*
 * Checks whether the app holds location, storage-write or audio-record permission, and builds a
 * dialog that sends the user to the app's system settings page to grant one. Each check compares
 * ContextCompat's result with PERMISSION_GRANTED, so any other result counts as not granted. The
 * dialog's title always asks for location permission, whichever permission is involved.
 */
package com.bridania.master.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.bridania.master.AppResources;

public final class PermissionUtils {

    public static boolean hasLocationPermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static AlertDialog buildSettingsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppResources.Style.FestAlertDialogTheme);
        // setTitle returns the same builder, so the buttons added to titledBuilder below also
        // appear in the dialog created from builder at the end.
        AlertDialog.Builder titledBuilder = builder.setTitle(AppResources.StringRes.permissions_enable_location_permission);
        DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" URI carrying this app's package name makes the details-settings
                // screen open for this app rather than for some other one.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        };
        // button that opens the app's settings page
        titledBuilder.setPositiveButton(AppResources.StringRes.settings_enable, openSettingsListener);
        // The empty listener still gives the dialog a cancel button, and tapping it just closes
        // the dialog.
        titledBuilder.setNegativeButton(AppResources.StringRes.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing, just dismisses the dialog
            }
        });

        return builder.create();
    }

}
