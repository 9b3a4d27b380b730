/*
 * Keeps two Google Maps layers for one map, a tile overlay fed by MapTileProvider and an optional
 * ground overlay image, and shows one or the other depending on camera zoom. refreshOverlays
 * reloads the configuration, reads the tile folder to find the zoom range, and rebuilds both
 * layers. It then calls updateZoomState followed by applyVisibility. Those two share state and
 * previousState, so updateZoomState must run first, because applyVisibility acts only when the
 * mode has changed. SavedState carries the mode values, visibility flags, zoom range and
 * configuration through a Parcel.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;

public class ProOverlayManager {
    private static final String TAG = ProOverlayManager.class.getSimpleName();

    /**
     * Holds one of the OverlayMode constants; previousState keeps the value from before the last
     * updateZoomState so applyVisibility can tell whether the mode changed.
     */
    private int state;
    private int previousState;

    /**
     * Derived from the names of numeric tile folders; they keep their earlier values (0 at first)
     * if the tiles folder does not exist.
     */
    private int minZoom;
    private int maxZoom;

    private Context context;
    private AssetManager assetManager;
    private MapConfiguration mapConfiguration;
    private GoogleMap googleMap;

    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;

    public ProOverlayManager(Context ctx, AssetManager am, MapConfiguration config, GoogleMap gm) {
        this.context = ctx;
        this.assetManager = am;
        this.mapConfiguration = config;
        this.googleMap = gm;
    }

    /**
     * Resetting both modes to UNSET means updateZoomState leaves previousState as UNSET and state
     * as TILE or GROUND, so applyVisibility always updates visibility after a refresh.
     */
    public final void refreshOverlays(float zoom) {
        mapConfiguration.loadUpdateFields();
        state = OverlayMode.UNSET;
        previousState = OverlayMode.UNSET;

        // Only this check decides whether the ground layer is rebuilt; when the file is missing, a
        // ground overlay added earlier stays on the map unchanged.
        boolean hasGroundOverlay = new File(mapConfiguration.getGroundOverlayPath(context)).exists();
        Log.e(TAG, "hasGroundOverlay:" + hasGroundOverlay);
        loadZoomLevels();

        try {
            // The old tile layer is cleared and taken off the map before a new one is added, so
            // two tile layers never stack. If the add then runs out of memory, tileOverlay stays
            // null.
            if (tileOverlay != null) {
                TileOverlay toRemove = tileOverlay;

                toRemove.clearTileCache();
                toRemove.remove();

                tileOverlay = null;
            }

            TileOverlayOptions options = new TileOverlayOptions();
            MapTileProvider tileProvider = new MapTileProvider(context, assetManager, mapConfiguration);
            options.tileProvider(tileProvider);
            tileOverlay = googleMap.addTileOverlay(options);
        } catch (OutOfMemoryError e) { // Out of Memory errors are just errors, not exceptions.
            Log.e(TAG, "addTileOverlay memory issue", e);
        }

        if (hasGroundOverlay) {
            try {
                if (groundOverlay != null) {
                    GroundOverlay toRemove = groundOverlay;

                    toRemove.remove();

                    groundOverlay = null;
                }

                GroundOverlayOptions o = new GroundOverlayOptions();
                o.image(BitmapDescriptorFactory.fromPath(mapConfiguration.getGroundOverlayPath(context)));

                LatLngBounds groundBounds;
                // Uses the update corner fields when an update is available, otherwise the base
                // corners. Bounds whose southwest latitude exceeds the northeast one make
                // LatLngBounds throw IllegalArgumentException, which the generic catch below
                // absorbs.
                if (mapConfiguration.isUpdateAvailable()) {
                    groundBounds = new LatLngBounds(new LatLng(mapConfiguration.updateSwLat, mapConfiguration.updateSwLon),
                            new LatLng(mapConfiguration.updateNeLat, mapConfiguration.updateNeLon));
                } else {
                    groundBounds = new LatLngBounds(new LatLng(mapConfiguration.swLat, mapConfiguration.swLon),
                            new LatLng(mapConfiguration.neLat, mapConfiguration.neLon));
                }

                o.positionFromBounds(groundBounds);
                groundOverlay = googleMap.addGroundOverlay(o);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "addGroundOverlay memory issue", e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateZoomState(zoom);

        applyVisibility();
    }

    /**
     * Sets minZoom and maxZoom from the subdirectories of the tiles folder whose names parse as
     * integers. For example, folders 12, 13, 15 and cache give minZoom 12 and maxZoom 15.
     */
    private void loadZoomLevels() {
        File mapDir = new File(mapConfiguration.getBasePath(context) + mapConfiguration.tilesFolder);

        if (mapDir.exists() == true) {
            File[] files = mapDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    boolean directoryIsZoomLevel = false;
                    if (file.isDirectory() == true) {
                        try {
                            // The parsed value is discarded; the call only tests whether the name
                            // is a number.
                            Integer.valueOf(file.getName());

                            directoryIsZoomLevel = true;
                        } catch (NumberFormatException e) {
                            // Directory name is not a zoom level.
                        }
                    }
                    return directoryIsZoomLevel;
                }
            });

            if (files == null) {
                Log.e(TAG, "Zoom directories seem to no exist!");
            } else {
                // If no folder qualifies, both stay at -1, and updateZoomState then always picks
                // TILE, since no zoom is below -1.
                minZoom = -1;
                maxZoom = -1;
                int zoom;
                for (File f : files) {
                    zoom = Integer.valueOf(f.getName());
                    // The -1 sentinel lets the first folder seed both bounds.
                    if (minZoom == -1 || maxZoom == -1) { // Initialize values
                        minZoom = zoom;
                        maxZoom = zoom;
                    }

                    if (zoom < minZoom) {
                        minZoom = zoom;
                    }

                    if (zoom > maxZoom) {
                        maxZoom = zoom;
                    }
                }
            }
        }
    }

    /**
     * With minZoom 12, zoom 11.5 selects GROUND and zoom 12.0 selects TILE; only these two modes
     * are produced here.
     */
    final void updateZoomState(float zoom) {
        previousState = state;
        if (zoom < minZoom) {
            state = OverlayMode.GROUND;
        } else {
            state = OverlayMode.TILE;
        }
    }

    final void applyVisibility() {
        // Visibility is toggled on existing layers instead of recreating them, and nothing happens
        // when the mode is unchanged.
        if (state != previousState) {
            if (googleMap == null) {
                Log.e(TAG, "GoogleMap is somehow null");
            } else {
                switch (state) {
                    case OverlayMode.TILE:
                        if (tileOverlay != null && tileOverlay.isVisible() == false) {
                            tileOverlay.setVisible(true);
                        }
                        if (groundOverlay != null && groundOverlay.isVisible() == true) {
                            groundOverlay.setVisible(false);
                        }
                        break;
                    case OverlayMode.GROUND:
                        if (tileOverlay != null && tileOverlay.isVisible() == true) {
                            tileOverlay.setVisible(false);
                        }
                        if (groundOverlay != null && groundOverlay.isVisible() == false) {
                            groundOverlay.setVisible(true);
                        }
                        break;
                    // Reached for NONE and UNSET, hiding both layers.
                    default:
                        if (tileOverlay != null && tileOverlay.isVisible() == true) {
                            tileOverlay.setVisible(false);
                        }
                        if (groundOverlay != null && groundOverlay.isVisible() == true) {
                            groundOverlay.setVisible(false);
                        }
                }
            }
        }
    }

    /**
     * Plain int constants 1 to 4. VALUES lists them in order, so index i holds the constant i + 1,
     * which SavedState relies on.
     */
    public static final class OverlayMode {
        public static final int TILE = 1;
        public static final int GROUND = 2;
        public static final int NONE = 3;
        public static final int UNSET = 4;

        private static final int[] VALUES = new int[]{TILE, GROUND, NONE, UNSET};

        protected OverlayMode() {
        }

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] copyValues() {
            return VALUES.clone();
        }
    }

    public static class SavedState implements Parcelable {
        private int state;
        private int previousState;
        private boolean groundOverlayVisible;
        private int minZoom;
        private int maxZoom;
        private boolean tileOverlayVisible;
        private MapConfiguration mapConfiguration;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {

            @Override
            public Object createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public Object[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            // Maps the stored index back to a constant: a stored 3 gives VALUES[3], which is UNSET
            // (4). An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            this.state = OverlayMode.copyValues()[in.readInt()];
            this.previousState = OverlayMode.copyValues()[in.readInt()];

            // Booleans travel as 1 or 0; any other value reads as false.
            this.groundOverlayVisible = in.readInt() == 1 ? true : false;
            this.minZoom = in.readInt();
            this.maxZoom = in.readInt();
            this.tileOverlayVisible = in.readInt() == 1 ? true : false;
            // The reads must stay in the same order as the writes in writeToParcel, or every field
            // after the first mismatch gets the wrong value.
            this.mapConfiguration = in.readParcelable(MapConfiguration.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // We subtract by one because UNSET is 4 and breaks this by one to fall outside of the array.
            dest.writeInt(this.state - 1);
            dest.writeInt(this.previousState - 1);

            // The rest of the fields are written in the order the Parcel constructor reads them.
            dest.writeInt(this.groundOverlayVisible ? 1 : 0);
            dest.writeInt(this.minZoom);
            dest.writeInt(this.maxZoom);
            dest.writeInt(this.tileOverlayVisible ? 1 : 0);
            dest.writeParcelable(mapConfiguration, flags);
        }
    }
}
