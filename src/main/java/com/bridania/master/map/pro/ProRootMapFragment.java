/*
 * Abstract base map fragment that hosts a child map fragment, centers it on a stage, a POI or a
 * subclass default, and lets subclasses supply the pin manager, the overlay manager and lifecycle
 * hooks. onActivityCreated finds or creates the child map. When the map is ready, the managers are
 * created once, this fragment registers itself as the map's listener and the location permission
 * is checked. refreshMap runs a PinLoadTask that loads and builds pins in the background, then
 * shows them on the UI thread and calls the subclass hooks. Camera events feed zoom to the overlay
 * manager, and taps or info-window clicks open pin dialogs or detail screens.
 */
package com.bridania.master.map.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.map.pro.pins.OverlayItem;
import com.bridania.master.map.pro.pins.PinModel;
import com.bridania.master.model.Address;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.poi.POIActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.PermissionUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Subclasses implement the abstract factories and hooks below; this class implements the four map
 * listeners itself and registers them only after the map is delivered, so none fire before then.
 */
public abstract class ProRootMapFragment extends BaseFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
    private static final String TAG = ProRootMapFragment.class.getSimpleName();

    /**
     * Stays null until the map-ready callback calls createOverlayManager, which is why
     * onCameraChange and refreshMap check it before use.
     */
    ProOverlayManager overlayManager;
    /**
     * Stays null until getMapAsync delivers the map; refreshMap does nothing while it is null.
     */
    public GoogleMap map;
    /**
     * Created once in the map-ready callback; the click, menu and refresh paths dereference it
     * directly, so they assume the map has been delivered.
     */
    public PinManager pinManager;
    protected SupportMapFragment mapFragment;
    protected View rootView;
    protected ViewProvider viewProvider;
    private View overlayContainer;
    protected String modelType;
    protected long modelId;
    /**
     * Integer part of the last camera zoom; -1 means no camera event has been seen yet.
     */
    private int lastZoom;
    /**
     * The current or most recent pin load; refreshMap decides from its status whether to cancel it
     * and build a new one.
     */
    private PinLoadTask loadTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved here so that getOverlayView can return the host's container view later.
        viewProvider = getParentListener(ViewProvider.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Resetting to -1 makes the first camera event after creation only record the zoom,
        // without calling onZoomChanged.
        lastZoom = -1;
        // "ModelType" is matched against "Stage" or "POI" in loadModel, and a "ModelId" of -1
        // means no model, so the map opens at getDefaultLocation.
        modelType = BundleHelper.getOrDefault("ModelType", null, getArguments());
        modelId = BundleHelper.getOrDefault("ModelId", -1L, getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the subclass reset its map state before the new view is used.
        clearMap();

        // The tutorial overlay covers the whole map while it is shown.
        overlayContainer = view.findViewById(AppResources.IdRes.overlay_container);
        // overlayContainer must be assigned on the line above first, because showOverlay does
        // nothing while it is null.
        if (shouldShowTutorial()) {
            showOverlay();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag combines the class name and the app id, so a map fragment already held by the
        // child manager (for example after recreation) is reused instead of a second one being
        // added; replace below uses the same tag.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(getClass().getSimpleName() + "_" + AppSettings.getAppConfig().getAppId());
        if (mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();

            Model model = loadModel();
            LatLng defaultLoc = getDefaultLocation();

            // A loaded stage or POI overrides the subclass default as the starting camera target.
            if (model != null) {
                if (model instanceof Stage) {
                    Stage stage = (Stage) model;
                    LatLng latLng = new LatLng(stage.latitude, stage.longitude);

                    Address address = ModelQueries.getStageAddress(DatabaseProvider.getActiveAppDatabase(), stage.getId());
                    // A stage whose coordinates are exactly 0,0 falls back to its address when one
                    // exists; a stage at (0, 0) with an address at (40.1, -3.2) opens at (40.1,
                    // -3.2), while a stage at (0, 5) keeps its own point.
                    if(address != null && stage.latitude == 0 && stage.longitude == 0) {
                        latLng = new LatLng(address.latitude, address.longitude);
                    }

                    defaultLoc = latLng;
                } else if (model instanceof POI) {
                    POI poi = (POI) model;
                    LatLng latLng = new LatLng(poi.lat, poi.lng);
                    defaultLoc = latLng;
                }
            }

            // The camera target and zoom only apply when a new map fragment is made here; a reused
            // fragment keeps its own camera.
            CameraPosition position = CameraPosition.fromLatLngZoom(defaultLoc, getZoomLevel());
            options.camera(position);

            mapFragment = SupportMapFragment.newInstance(options);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(AppResources.IdRes.map_fragment_holder, mapFragment, getClass().getSimpleName() + "_" + AppSettings.getAppConfig().getAppId());
            ft.commit();
        }

        // Setup happens only while no map has been delivered, so repeated activity creation after
        // the map exists does not register listeners again.
        if (map == null) {

            // Callback to set up on map initialization
            final MapReadyCallback callback = new MapReadyCallback() {
                @Override
                public void onReady() {
                    // Managers are created only when still null, so one that already exists is
                    // kept.
                    if (map != null) {
                        if (pinManager == null) {
                            pinManager = createPinManager();
                        }
                        if (overlayManager == null) {
                            overlayManager = createOverlayManager();
                        }

                        map.setOnCameraChangeListener(ProRootMapFragment.this);
                        map.setOnInfoWindowClickListener(ProRootMapFragment.this);
                        map.setOnMapClickListener(ProRootMapFragment.this);
                        map.setOnMapLongClickListener(ProRootMapFragment.this);

                        // When the map config option is enabled, any running camera animation is
                        // stopped at startup.
                        if (AppSettings.getMapConfig().isMapOptionEnabled()) {
                            map.stopAnimation();
                        }

                        UiSettings settings = map.getUiSettings();
                        // Tilt and rotate gestures follow the map feature flags.
                        boolean tiltEnabled = AppSettings.getMapConfig().getBoolean(AppResources.FeatureFlags.MP_TILT_GESTURE_ENABLED);
                        settings.setTiltGesturesEnabled(tiltEnabled);

                        boolean rotateEnabled = AppSettings.getMapConfig().getBoolean(AppResources.FeatureFlags.MP_ROTATE_GESTURE_ENABLED);
                        settings.setRotateGesturesEnabled(rotateEnabled);
                    }

                    // setupMap runs even if map is null, after managers and listeners exist, so
                    // subclass customization can use them.
                    setupMap();

                    // With permission, toggleMyLocation flips the my-location layer; without it, a
                    // request with code 123 is made and answered in onRequestPermissionsResult.
                    if (PermissionUtils.hasLocationPermission(ProRootMapFragment.this.getActivity())) {
                        toggleMyLocation();
                    } else if (!PermissionUtils.hasLocationPermission(ProRootMapFragment.this.getActivity())) {
                        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 123);
                    }
                }
            };

            if (map == null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // map is assigned before onMapAttached and the ready callback, so both see
                        // a non-null field.
                        map = googleMap;
                        onMapAttached(googleMap);
                        callback.onReady();
                    }
                });
            } else {
                callback.onReady();
            }
        }
    }

    /**
     * Call super onDestroyView in your overriding method, preferably at the end.
     */
    @Override
    public void onDestroyView() {
        // clearMap runs before super so the subclass clears its map state while its views still
        // exist.
        clearMap();
        super.onDestroyView();
    }

    /**
     * Override this in your sub class and call super at top of the method.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The tutorial item is added only if the menu lacks it and the "disable_main_menu"
        // argument is false, which prevents duplicate items when the menu is rebuilt.
        if (menu.findItem(AppResources.IdRes.menu_tutorial) == null && !this.getArguments().getBoolean("disable_main_menu")) {
            inflater.inflate(AppResources.MenuRes.map_tutorial_menu, menu);
            menu.findItem(AppResources.IdRes.menu_tutorial);
        }
        // Whether the clear-saved item appears depends on hasSavedPins at the moment the menu is
        // built.
        if (hasSavedPins() && !this.getArguments().getBoolean("disable_main_menu")) {
            if (menu.findItem(AppResources.IdRes.menu_clear_save) == null) {
                inflater.inflate(AppResources.MenuRes.map_menu_clear_saved, menu);
                menu.findItem(AppResources.IdRes.menu_clear_save);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Override this in your sub class, call "super" at the top of the method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The tutorial item shows the overlay again, and the clear item removes saved pins through
        // the pin manager.
        if (id == AppResources.IdRes.menu_tutorial) {
            showOverlay();
        } else if (id == AppResources.IdRes.menu_clear_save) {
            pinManager.clearSavedPins();
        }

        // The result of super is returned in every case, so these items are not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the current my-location state instead of forcing it on, using whichever map the child
     * fragment delivers.
     */
    private void toggleMyLocation() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                boolean enabled = googleMap.isMyLocationEnabled();
                googleMap.setMyLocationEnabled(!enabled);
            }
        });
    }

    /**
     * Returns null when the type is neither "Stage" nor "POI", when the id is -1, or when loading
     * throws; the exception is printed and the map then opens at the default location.
     */
    private Model loadModel() {
        Model model = null;

        if ("Stage".equals(modelType) && modelId != -1) {
            try {
                model = ModelCore.getInstance().loadModel(Model.ModelType.STAGE, modelId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("POI".equals(modelType) && modelId != -1) {
            try {
                model = ModelCore.getInstance().loadModel(Model.ModelType.POI, modelId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return model;
    }

    /**
     * Does nothing before onViewCreated has found the container; a tap hides the overlay and calls
     * onTutorialDismissed, and each call installs a fresh click listener.
     */
    protected final void showOverlay() {
        if (overlayContainer != null) {
            overlayContainer.setVisibility(View.VISIBLE);
            overlayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (overlayContainer != null) {
                        overlayContainer.setVisibility(View.GONE);
                    }
                    onTutorialDismissed();
                }
            });
        }
    }

    /**
     * Returns the view that you should use for your overlays.
     */
    public final View getOverlayView() {
        // Relies on viewProvider having been set in onAttach.
        return viewProvider.getContainerView();
    }

    /**
     * We use this to monitor changes in the zoom level, for use with tile overlays and
     * label stamps.
     */
    @Override
    public final void onCameraChange(CameraPosition camera) {
        // Zoom is truncated, so a move from 14.2 to 14.8 gives 14 both times and calls nothing,
        // while 14.8 to 15.1 calls onZoomChanged; the overlay manager still gets the raw float on
        // every event.
        int newZoom = (int) camera.zoom;

        if (lastZoom != -1 && lastZoom != newZoom) {
            // the zoom changed, notify sub class
            onZoomChanged();
        }

        lastZoom = newZoom;

        if (overlayManager != null) {
            overlayManager.updateZoomState(camera.zoom);
            overlayManager.applyVisibility();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // If getPin returns null, reading model throws, and the catch logs and returns, so no
        // dialog or screen opens.
        Model model = null;
        try {
            PinManager manager = pinManager;
            if (manager.getPin(marker) == null) {
                StringBuilder sb = new StringBuilder("getPin() for ");
                sb.append(marker.getId());
                sb.append(" returns null");
            }
            model = manager.getPin(marker).model;
        } catch (Exception ex) {
            Log.e(TAG, "Error handling map onInfoWindowClicked, getMarkerModel failed.", ex);
            return;
        }

        // A pin without a model is a user pin: the edit dialog's save button writes the new title
        // back through updatePin, and delete removes it; both close the dialog.
        if (model == null) {
            // User pin
            final PinManager pinManager = this.pinManager;
            final OverlayItem overlayItem = pinManager.getPin(marker);
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(AppResources.LayoutIds.map_saved_pin_edit);
            dialog.setTitle(getString(AppResources.StringRes.map_edit_pin));
            final EditText text = (EditText) dialog.findViewById(AppResources.IdRes.saved_pin_title_edit);
            text.setText(overlayItem.title);
            Button save = (Button) dialog.findViewById(AppResources.IdRes.saved_pin_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = text.getText().toString();
                    overlayItem.title = title;
                    pinManager.updatePin(marker, overlayItem);
                    dialog.cancel();
                }
            });
            Button delete = (Button) dialog.findViewById(AppResources.IdRes.saved_pin_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pinManager.deletePin(marker, overlayItem);
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            // Stage and POI open their detail screens with the model id, a pin-node pin opens its
            // POI list, parking opens its detail screen for a result with request code 456, and
            // any other type does nothing.
            switch (model.getModelType()) {
                case STAGE:
                    Intent stageIntent = new Intent(getActivity(), StageActivity.class);
                    stageIntent.putExtra("StageId", model.getId());
                    startActivity(stageIntent);
                    break;
                case POI:
                    Intent poiIntent = new Intent(getActivity(), POIDetailActivity.class);
                    poiIntent.putExtra("poi_id", model.getId());
                    startActivity(poiIntent);
                    break;
                case PRO_PIN_NODE:
                    /**
                     * Launch the POI list associated with the poi list pin.
                     */
                    PinModel.PoiPin pin = (PinModel.PoiPin) model;
                    Intent poiListIntent = new Intent(getActivity(), POIActivity.class);
                    poiListIntent.putExtra("poi_list_id", pin.getPoiListId());
                    startActivity(poiListIntent);
                    break;
                case PARKING:
                    /**
                     * Launch parking activity
                     */
                    Intent parkingIntent = new Intent(getActivity(), ParkingDetailActivity.class);
                    parkingIntent.putExtra("ModelId", model.getId());
                    startActivityForResult(parkingIntent, 456);
                    break;
            }
        }
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        // A short tap takes the same path as a long press, so both open the create-pin dialog.
        onMapLongClick(latLng);
    }

    @Override
    public final void onMapLongClick(LatLng latLng) {
        // Only when the pin manager allows user pins; otherwise the press is ignored.
        if (pinManager.userPinsEnabled) {
            final PinManager manager = this.pinManager;
            final LatLng location = latLng;
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View v = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.map_saved_pin_create, null);
            builder.setView(v);
            final EditText titleEdit = (EditText) v.findViewById(AppResources.IdRes.saved_pin_title);

            builder.setPositiveButton(AppResources.StringRes.general_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String title = titleEdit.getText().toString();

                    // An empty title falls back to the default user-pin string, so every saved pin
                    // has a title.
                    if (!TextUtils.isEmpty(title)) {
                        manager.addUserPin(title, location, map);
                    } else {
                        manager.addUserPin(getString(AppResources.StringRes.map_user_pin), location, map);
                    }

                    // The FIRST_PIN_SAVED flag makes onPinSaved run only for the first pin ever
                    // saved, not for later ones.
                    if (!manager.isFlagSet(PinManager.FIRST_PIN_SAVED)) {
                        manager.setFlag(PinManager.FIRST_PIN_SAVED, true);
                        onPinSaved();
                    }

                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Refreshes all pins from the database.
     */
    protected final void reload() {
        refreshMap(false);
    }

    /**
     * With keepMap false the map is cleared at once and pins disappear until the load ends; with
     * true the old pins stay visible and clearing happens in the finish callback just before the
     * new pins are shown.
     */
    protected final void refreshMap(final boolean keepMap) {
        if (map != null) {
            // The viewport is handed over before loading so the pin manager knows the current
            // camera and visible region.
            pinManager.setViewport(map.getCameraPosition(), map.getProjection().getVisibleRegion());
            if (!keepMap) {
                map.clear();
                clearMap();
            }

            if (overlayManager != null) {
                overlayManager.refreshOverlays(map.getCameraPosition().zoom);
            }

            // If we are currently running a processing and/or thread, cancel it
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                pinManager.cancelLoading();
                loadTask.cancel(true);
            }

            // Construct our new query if needed.
            if (loadTask == null || (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask.isCancelled()))) {
                loadTask = new PinLoadTask(pinManager, new LoadCallback() {
                    @Override
                    public void onFinished() {
                        // onFinished is dropped when the fragment has no activity, so no pins are
                        // shown after detach.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // In keep-map mode the clear and the overlay refresh happen
                                    // only here, after loading, which avoids an empty map while
                                    // loading.
                                    if (keepMap) {
                                        map.clear();
                                        clearMap();
                                    }

                                    if (pinManager != null) {
                                        if (keepMap) {
                                            overlayManager.refreshOverlays(map.getCameraPosition().zoom);
                                        }
                                        pinManager.showPins();
                                        pinManager.showSavedPins();
                                    }

                                    // onPinsLoaded runs on each finished load; shouldRefreshPins
                                    // runs only on full reloads, and its result is ignored.
                                    onPinsLoaded();

                                    if (!keepMap) {
                                        shouldRefreshPins();
                                    }

                                    onDataLoaded();
                                }
                            });
                        }
                    }
                });
            }

            // The my-location layer is turned on at every refresh while the permission is held.
            if (PermissionUtils.hasLocationPermission(getActivity())) {
                map.setMyLocationEnabled(true);
            }
            // Runs through AppUtils with no parameters, since the task reads everything from its
            // pin manager.
            AppUtils.executeAsyncTask(loadTask, new Object[0]);
        }
    }

    /**
     * Called after the pins have been loaded and shown.
     */
    public void onDataLoaded() { }

    /**
     * Called with the map as soon as it is ready, before the pin and overlay managers are made.
     */
    protected void onMapAttached(GoogleMap googleMap) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 123 matches the request made in the map-ready callback; a first result of 0 is
        // PackageManager.PERMISSION_GRANTED, so location is toggled, while a denial or an empty
        // result shows a toast.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    toggleMyLocation();
                    break;
                }
                Toast.makeText(getActivity(), getString(AppResources.StringRes.location_permission_denied), Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Called after a full reload of the pins has finished.
     */
    public abstract boolean shouldRefreshPins();

    /**
     * Get this map's needed pin manager for data management of pins on the map
     */
    protected abstract PinManager createPinManager();

    /**
     * You need to return your sub class of a ProOverlayManager from this method.
     */
    protected abstract ProOverlayManager createOverlayManager();

    /**
     * Hook that gets called when pins are loaded for this map. get logic for
     * specific map logic here.
     */
    protected abstract void onPinsLoaded();

    /**
     * Unique map logic related to clearing the map to prepare for the next pin update.
     */
    protected abstract void clearMap();

    /**
     * Get the zoom level for this map implementation.
     */
    protected abstract float getZoomLevel();

    /**
     * Method to request the default location for this map type.
     */
    protected abstract LatLng getDefaultLocation();

    /**
     * The return of this method determines whether the Clear Saved Pins menu item is displayed.
     */
    public abstract boolean hasSavedPins();

    /**
     * This method gets called as soon as the google map is ready to be interacted with.
     * This gets called after onActivityCreated and onViewCreated has been called, so do your
     * initial customization to the google map in this method.
     */
    public abstract void setupMap();

    /**
     * This method gets called when the google map zoom changes. Useful for sub classes handling overlays and other
     * map features which have pre calculated values based on zoom changes.
     */
    protected abstract void onZoomChanged();

    /**
     * Sub classes should return true or false if they want to show/display the map tutorial.
     */
    public abstract boolean shouldShowTutorial();

    /**
     * Called when the map tutorial gets dismissed.
     */
    public abstract void onTutorialDismissed();

    /**
     * The moment a pin gets saved, via long click, the particular map needs to handle it, so do here.
     */
    protected abstract void onPinSaved();

    // START INNER CLASSES + INTERFACES

    interface MapReadyCallback {
        /**
         * Internal hook that defers manager creation and listener setup until map holds the
         * delivered map.
         */
        void onReady();
    }

    /**
     * Provides the view in which overlay elements can be placed on top of the map.
     */
    public interface ViewProvider {
        /**
         * Implemented by the host and looked up in onAttach.
         */
        View getContainerView();
    }

    /**
     * Async load callback for the pin load task, so sub class's can handle the completed load event.
     */
    public interface LoadCallback {
        /**
         * onFinished is called from onPostExecute on the main thread.
         */
        void onFinished();
    }

    /**
     * Untyped AsyncTask that loads and then builds pins on a background thread and reports
     * completion through its LoadCallback.
     */
    public static final class PinLoadTask extends AsyncTask {
        private PinManager pinManager;
        private LoadCallback callback;

        @Override
        protected final Object doInBackground(final Object[] params) {
            // With a null pin manager nothing loads, but onPostExecute still calls the callback.
            if (pinManager != null) {
                pinManager.loadPins();
                pinManager.buildPins();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // Assumes a non-null callback; refreshMap always passes one.
            callback.onFinished();
        }

        public PinLoadTask(final PinManager pinManager, final LoadCallback callback) {
            super();
            this.pinManager = pinManager;
            this.callback = callback;
        }

    }
}
