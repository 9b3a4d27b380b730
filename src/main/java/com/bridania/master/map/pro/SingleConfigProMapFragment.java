package com.bridania.master.map.pro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.BundleHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A GPS map of one map configuration (the "map_configuration" argument): its tiles, its pins with
 * a switch per pin group in the right drawer, and optional legend and parking buttons over the
 * map. Subclasses pick the pins.
 */
public abstract class SingleConfigProMapFragment extends ProRootMapFragment {
    private static final String TUTORIAL_SHOWN = "MapTutorialShown";
    private static final String PANEL_TAG = "pin_panel";

    protected GoogleMap googleMap;
    protected MapConfiguration mapConfiguration;
    /**
     * "Parking" when the map was opened to show a parking location, else the selected model type.
     */
    protected String mapType;
    protected String selectedType;
    protected long selectedId;
    protected long selectedPinId;
    private boolean initialSelectionShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapConfiguration = BundleHelper.getRequired("map_configuration", getArguments());
        selectedType = modelType;
        selectedId = modelId;
        selectedPinId = modelId;
        mapType = getArguments().getBoolean("show_parking_map") ? "Parking" : modelType;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout buttonFrame = (LinearLayout) view.findViewById(R.id.map_button_frame);
        if (buttonFrame != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (hasLegend()) {
                addLegend(buttonFrame, inflater);
                // A tap puts the legend away for good.
                final View legend = buttonFrame.getChildAt(buttonFrame.getChildCount() - 1);
                legend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        legend.setVisibility(View.GONE);
                        clearLegendState();
                    }
                });
            }
            if (isParkingMode()) {
                addParkingButtons(buttonFrame, inflater);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshConfig();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && pinManager != null) {
            showPinPanel();
        }
    }

    @Override
    protected final void onMapAttached(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    protected PinManager createPinManager() {
        return createOverlay();
    }

    /**
     * The pin manager of this map; parking maps make theirs in createPinManager instead.
     */
    protected PinManager createOverlay() {
        return null;
    }

    @Override
    public void setupMap() {
        if (!isOverlayEnabled()) {
            overlayManager = null;
        }
        if (isFeatureEnabled()) {
            reload();
        }
    }

    @Override
    public boolean shouldRefreshPins() {
        return false;
    }

    @Override
    protected void onPinsLoaded() {
        if (getUserVisibleHint()) {
            showPinPanel();
        }
        getActivity().supportInvalidateOptionsMenu();

        // The model the map was opened on is selected once, after the first load.
        if (!initialSelectionShown) {
            initialSelectionShown = isParkingMode() ? showSelectedMarker() : showInitialSelection();
        }
    }

    /**
     * Markers go with the map's own clear; the pin panel is rebuilt once pins are loaded again.
     */
    @Override
    protected void clearMap() {
    }

    @Override
    protected float getZoomLevel() {
        return mapConfiguration.getActiveZoom();
    }

    @Override
    protected LatLng getDefaultLocation() {
        return mapConfiguration.getCenter();
    }

    @Override
    public boolean hasSavedPins() {
        return pinManager != null && pinManager.hasSavedPins();
    }

    @Override
    protected void onZoomChanged() {
    }

    @Override
    public boolean shouldShowTutorial() {
        return !AppSettings.getPrefs().getBoolean(TUTORIAL_SHOWN);
    }

    @Override
    public void onTutorialDismissed() {
        AppSettings.getPrefs().putBoolean(TUTORIAL_SHOWN, true);
    }

    @Override
    protected void onPinSaved() {
        getActivity().supportInvalidateOptionsMenu();
    }

    public final void showTutorial() {
        showOverlay();
    }

    /**
     * Fills the right drawer with one switch per pin group, and one per sub-folder under it.
     */
    private void showPinPanel() {
        if (viewProvider == null || !(getOverlayView() instanceof LinearLayout)) {
            return;
        }
        LinearLayout drawer = (LinearLayout) getOverlayView();
        View previous = drawer.findViewWithTag(PANEL_TAG);
        if (previous != null) {
            drawer.removeView(previous);
        }

        LinearLayout panel = new LinearLayout(getActivity());
        panel.setTag(PANEL_TAG);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (PinManager.OverlayGroup group : pinManager.getGroups()) {
            final List<String> keys = new ArrayList<String>();
            if (group.hasFolders()) {
                for (PinManager.OverlayFolder folder : group.getFolders()) {
                    keys.add(folder.name);
                }
            } else {
                keys.add(group.folder.name);
            }

            final List<CheckBox> folderBoxes = new ArrayList<CheckBox>();
            CheckBox groupBox = addSwitch(panel, group.folder, 0, keys);
            if (group.hasFolders()) {
                for (PinManager.OverlayFolder folder : group.getFolders()) {
                    List<String> folderKey = new ArrayList<String>();
                    folderKey.add(folder.name);
                    folderBoxes.add(addSwitch(panel, folder, 1, folderKey));
                }
                groupBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        for (CheckBox box : folderBoxes) {
                            box.setChecked(checked);
                        }
                    }
                });
            }
        }
        drawer.addView(panel);
    }

    private CheckBox addSwitch(LinearLayout panel, PinManager.OverlayFolder folder, int level, final List<String> keys) {
        CheckBox box = new CheckBox(getActivity());
        box.setText(folder.name);
        box.setTextColor(folder.color);
        box.setPadding(box.getPaddingLeft() + level * 48, box.getPaddingTop(), box.getPaddingRight(), box.getPaddingBottom());

        boolean shown = false;
        for (String key : keys) {
            shown |= pinManager.isFolderShown(key);
        }
        box.setChecked(shown);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                for (String key : keys) {
                    pinManager.setFolderShown(key, checked);
                }
            }
        });
        panel.addView(box);
        return box;
    }

    protected boolean isOverlayEnabled() {
        return false;
    }

    protected boolean isFeatureEnabled() {
        return true;
    }

    protected boolean isParkingMode() {
        return false;
    }

    /**
     * Reloads settings a subclass depends on, each time the map comes back to the screen.
     */
    protected void refreshConfig() {
    }

    protected boolean hasLegend() {
        return false;
    }

    protected void addLegend(LinearLayout parentLayout, LayoutInflater inflater) {
    }

    protected void clearLegendState() {
    }

    protected void addParkingButtons(LinearLayout parentLayout, LayoutInflater inflater) {
    }

    /**
     * Selects the Stage or POI the map was opened on; true when one was asked for.
     */
    protected boolean showInitialSelection() {
        return false;
    }

    /**
     * Selects the parking location the map was opened on; true when one was asked for.
     */
    protected boolean showSelectedMarker() {
        return false;
    }
}
