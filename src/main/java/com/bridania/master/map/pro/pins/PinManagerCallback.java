/*
 * Keeps the PinManager and marker given at construction. onFinish hands the marker to showMarker,
 * while onCancel does nothing, so an interrupted camera move shows no info window.
 */
package com.bridania.master.map.pro.pins;

import com.bridania.master.map.pro.overlay.PinManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Opens the marker's info window once the camera has moved to it.
 */
public class PinManagerCallback implements GoogleMap.CancelableCallback {
    private final PinManager pinManager;
    private final Marker marker;

    public PinManagerCallback(PinManager pinManager, Marker marker) {
        this.pinManager = pinManager;
        this.marker = marker;
    }

    @Override
    public void onFinish() {
        pinManager.showMarker(marker);
    }

    @Override
    public void onCancel() {
    }
}
