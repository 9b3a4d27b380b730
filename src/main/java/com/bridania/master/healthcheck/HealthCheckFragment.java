/*
 * Builds a two-button AlertDialog whose message and settings screen depend on ARG_IS_BEACON: true
 * opens Bluetooth settings, and false or missing arguments open location settings.
 */
package com.bridania.master.healthcheck;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.bridania.master.R;

/**
 * Asks the user to turn on what beacons (Bluetooth and location) or geofences (location) need.
 */
public class HealthCheckFragment extends DialogFragment {

    public static final String TAG = HealthCheckFragment.class.getSimpleName();
    public static final String ARG_IS_BEACON = "is_beacon";
    public static final String ARG_SHOW = "show";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments count as the geofence case.
        final boolean isBeacon = getArguments() != null && getArguments().getBoolean(ARG_IS_BEACON);
        return new AlertDialog.Builder(getActivity())
                .setMessage(isBeacon ? R.string.health_check_beacon : R.string.health_check_geofence)
                .setPositiveButton(R.string.settings_enable, (dialog, which) -> startActivity(new Intent(
                        isBeacon ? Settings.ACTION_BLUETOOTH_SETTINGS : Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.not_now, null)
                .create();
    }
}
