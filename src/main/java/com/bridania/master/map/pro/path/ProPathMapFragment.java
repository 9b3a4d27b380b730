/*
 * Map fragment that inflates its own layout and hands its base class a ProFestOverlay pin manager
 * and a ProOverlayManager, both built from the base's mapConfiguration and googleMap. The base
 * fields selectedId and selectedType decide which id the overlay is created with and which model
 * showInitialSelection focuses.
 */
package com.bridania.master.map.pro.path;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.fest.ProFestOverlay;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

/**
 * GPS map of a festival's paths: its own tiles over the base map with the festival's pins, opened
 * on the Stage or POI it was asked to show.
 */
public class ProPathMapFragment extends SingleConfigProMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
    }

    @Override
    protected final PinManager createOverlay() {
        // A selectedId of -1 is passed to the overlay as Integer.MIN_VALUE.
        return new ProFestOverlay(getActivity(), mapConfiguration, googleMap, selectedId != -1 ? selectedId : Integer.MIN_VALUE);
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getContext(), getResources().getAssets(), mapConfiguration, googleMap);
    }

    @Override
    protected final boolean isOverlayEnabled() {
        // The overlay is switched on for this map in every case.
        return true;
    }

    @Override
    protected final boolean showInitialSelection() {
        // Returns true only after a Stage or POI with a set id is handed to pinManager. Any other
        // type, or an id of -1, selects nothing and returns false.
        if ("Stage".equals(selectedType) && selectedId != -1) {
            pinManager.selectModel(new Stage(selectedId), googleMap);
            return true;
        } else if ("POI".equals(selectedType) && selectedId != -1) {
            pinManager.selectModel(new POI(selectedId), googleMap);
            return true;
        }
        return false;
    }
}
