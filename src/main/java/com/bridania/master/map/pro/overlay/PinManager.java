package com.bridania.master.map.pro.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.util.SparseArray;

import com.bridania.master.R;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.OverlayItem;
import com.bridania.master.map.pro.pins.PinManagerCallback;
import com.bridania.master.map.pro.pins.PinModel;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the pins of one map: the groups and folders a subclass loads, the pins the user dropped,
 * and the markers that show them. Loading runs off the UI thread (loadPins, buildPins), markers
 * are added on it (showPins, showSavedPins).
 */
public abstract class PinManager {
    public static final String TAG = PinManager.class.getSimpleName();

    /**
     * Flag key: the user has saved a pin on some map before.
     */
    public static final String FIRST_PIN_SAVED = "FirstPinSaved";

    private static final String PREFS_NAME = "map_pins";
    private static final float SELECTED_ZOOM = 17f;
    private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00,
            0xFF8E24AA, 0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFFD81B60, 0xFF3949AB};

    protected final Context context;
    protected final MapConfiguration configuration;
    protected final GoogleMap googleMap;
    public final boolean userPinsEnabled;
    /**
     * When set, every folder is shown whatever the pin panel holds.
     */
    private final boolean showAllPins;
    /**
     * The model id a screen opened the map on, Integer.MIN_VALUE for none. Its pin is shown even
     * when its folder is switched off.
     */
    private final long selectedId;

    protected final List<OverlayGroup> groups;
    /**
     * Keys of folderItems in load order. A group without sub-folders is keyed by its own name, so
     * loaders that think in groups use the same list as groupNames.
     */
    protected final List<String> folderKeys = new ArrayList<String>();
    protected final List<String> groupNames = folderKeys;
    protected final Map<String, List<OverlayItem>> folderItems = new LinkedHashMap<String, List<OverlayItem>>();
    protected final Map<String, List<OverlayItem>> itemsByGroup = folderItems;
    /**
     * Pin categories left off this map.
     */
    protected final List<Long> excludedTypeIds = new ArrayList<Long>();
    protected final SparseArray<BitmapDescriptor> iconCache = new SparseArray<BitmapDescriptor>();
    protected final String venueLabel;

    private final List<OverlayItem> savedPins = new ArrayList<OverlayItem>();
    private final Set<String> hiddenFolders = new HashSet<String>();
    private final SharedPreferences prefs;
    private volatile boolean cancelled;
    private CameraPosition camera;

    public PinManager(Context context, MapConfiguration configuration, GoogleMap googleMap, boolean userPinsEnabled,
                      boolean showAllPins, ArrayList<OverlayGroup> groups, long selectedId) {
        this.context = context;
        this.configuration = configuration;
        this.googleMap = googleMap;
        this.userPinsEnabled = userPinsEnabled;
        this.showAllPins = showAllPins;
        this.groups = groups;
        this.selectedId = selectedId;
        this.venueLabel = context.getString(R.string.legend_stages);
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        JSONArray hidden = readArray(getSaveKey("hidden_"));
        for (int i = 0; i < hidden.length(); i++) {
            hiddenFolders.add(hidden.optString(i));
        }
    }

    /**
     * Fills groups, folderKeys and folderItems. Runs off the UI thread.
     */
    public void loadMapItems() {
    }

    /**
     * Runs off the UI thread, before buildPins.
     */
    public synchronized void loadPins() {
        clearPins();
        loadMapItems();
    }

    /**
     * Merges POI pins that share a place into one list pin (when the map groups pins) and reads
     * the user's saved pins. Runs off the UI thread.
     */
    public synchronized void buildPins() {
        if (configuration.pinGroupingEnabled) {
            for (String key : new ArrayList<String>(folderKeys)) {
                if (cancelled) {
                    return;
                }
                List<OverlayItem> items = folderItems.get(key);
                if (items != null) {
                    folderItems.put(key, groupByPlace(items));
                }
            }
        }

        savedPins.clear();
        JSONArray pins = readArray(getSaveKey("pins_"));
        for (int i = 0; i < pins.length(); i++) {
            JSONObject pin = pins.optJSONObject(i);
            OverlayItem item = new OverlayItem();
            item.title = pin.optString("title");
            item.position = new LatLng(pin.optDouble("lat"), pin.optDouble("lng"));
            savedPins.add(item);
        }
    }

    private List<OverlayItem> groupByPlace(List<OverlayItem> items) {
        Map<LatLng, List<OverlayItem>> byPlace = new LinkedHashMap<LatLng, List<OverlayItem>>();
        for (OverlayItem item : items) {
            List<OverlayItem> atPlace = byPlace.get(item.position);
            if (atPlace == null) {
                atPlace = new ArrayList<OverlayItem>();
                byPlace.put(item.position, atPlace);
            }
            atPlace.add(item);
        }

        List<OverlayItem> grouped = new ArrayList<OverlayItem>();
        for (List<OverlayItem> atPlace : byPlace.values()) {
            List<Long> poiIds = new ArrayList<Long>();
            StringBuilder titles = new StringBuilder();
            for (OverlayItem item : atPlace) {
                if (item.model instanceof POI) {
                    poiIds.add(item.model.getId());
                    titles.append(titles.length() > 0 ? ", " : "").append(item.title);
                }
            }

            if (poiIds.size() < 2) {
                grouped.addAll(atPlace);
            } else {
                OverlayItem node = new OverlayItem();
                node.model = new PinModel.PoiPin(poiIds);
                node.title = titles.toString();
                node.position = atPlace.get(0).position;
                node.color = atPlace.get(0).color;
                grouped.add(node);
            }
        }
        return grouped;
    }

    public void cancelLoading() {
        cancelled = true;
    }

    /**
     * Forgets the loaded groups, before a new load appends to them.
     */
    protected final void clearOverlays() {
        cancelled = false;
        groups.clear();
        folderKeys.clear();
        folderItems.clear();
    }

    protected final void clearPins() {
        clearOverlays();
    }

    public final void setViewport(CameraPosition camera, VisibleRegion visibleRegion) {
        this.camera = camera;
    }

    /**
     * The loaded pins in folder order, either all of them or only those of shown folders.
     */
    protected final List<OverlayItem> getItems(boolean shownOnly) {
        List<OverlayItem> items = new ArrayList<OverlayItem>();
        for (String key : folderKeys) {
            List<OverlayItem> folder = folderItems.get(key);
            if (folder != null && (!shownOnly || isFolderShown(key))) {
                items.addAll(folder);
            }
        }
        return items;
    }

    /**
     * Adds a marker for every loaded pin. Runs on the UI thread.
     */
    protected void addMarkers() {
        for (OverlayItem item : getItems(false)) {
            BitmapDescriptor icon = iconCache.get(item.color);
            if (icon == null) {
                float[] hsv = new float[3];
                Color.colorToHSV(item.color, hsv);
                icon = BitmapDescriptorFactory.defaultMarker(hsv[0]);
                iconCache.put(item.color, icon);
            }

            MarkerOptions options = new MarkerOptions().position(item.position).title(item.title).snippet(item.snippet).icon(icon);
            try {
                item.marker = googleMap.addMarker(options);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "addMarker memory issue", e);
            }
        }
    }

    /**
     * Puts the loaded pins on the map, each folder shown or hidden as the pin panel holds it.
     */
    public final void showPins() {
        addMarkers();
        applyFolderVisibility();
    }

    public final void showSavedPins() {
        for (OverlayItem pin : savedPins) {
            pin.marker = googleMap.addMarker(userPinOptions(pin.title, pin.position));
        }
    }

    private static MarkerOptions userPinOptions(String title, LatLng position) {
        return new MarkerOptions().position(position).title(title).draggable(false)
                .icon(BitmapDescriptorFactory.defaultMarker(210f));
    }

    public final List<OverlayGroup> getGroups() {
        return groups;
    }

    public final boolean isFolderShown(String key) {
        return showAllPins || !hiddenFolders.contains(key);
    }

    /**
     * Shows or hides a folder's pins and keeps the choice for this map.
     */
    public final void setFolderShown(String key, boolean shown) {
        if (shown) {
            hiddenFolders.remove(key);
        } else {
            hiddenFolders.add(key);
        }
        writeArray(getSaveKey("hidden_"), new JSONArray(hiddenFolders));
        applyFolderVisibility();
    }

    private void applyFolderVisibility() {
        for (String key : folderKeys) {
            List<OverlayItem> items = folderItems.get(key);
            if (items == null) {
                continue;
            }
            for (OverlayItem item : items) {
                if (item.marker != null) {
                    boolean selected = item.model != null && item.model.getId() == selectedId;
                    item.marker.setVisible(isFolderShown(key) || selected);
                }
            }
        }
    }

    /**
     * The loaded or saved pin shown by the marker, null if none.
     */
    public final OverlayItem getPin(Marker marker) {
        for (OverlayItem item : getItems(false)) {
            if (marker.equals(item.marker)) {
                return item;
            }
        }
        for (OverlayItem pin : savedPins) {
            if (marker.equals(pin.marker)) {
                return pin;
            }
        }
        return null;
    }

    public final Marker findMarker(Model model) {
        for (OverlayItem item : getItems(false)) {
            if (model.equals(item.model)) {
                return item.marker;
            }
        }
        return null;
    }

    /**
     * Moves the camera to the model's pin and opens its info window. Nothing happens when the
     * model has no pin on this map.
     */
    public final void selectModel(Model model, GoogleMap map) {
        Marker marker = findMarker(model);
        if (marker != null) {
            float zoom = Math.max(camera != null ? camera.zoom : 0, SELECTED_ZOOM);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom), new PinManagerCallback(this, marker));
        }
    }

    public static void selectMarker(Marker marker, GoogleMap map) {
        marker.setVisible(true);
        marker.showInfoWindow();
    }

    public final void showMarker(Marker marker) {
        selectMarker(marker, googleMap);
    }

    public final void addUserPin(String title, LatLng position, GoogleMap map) {
        OverlayItem pin = new OverlayItem();
        pin.title = title;
        pin.position = position;
        pin.marker = map.addMarker(userPinOptions(title, position));
        savedPins.add(pin);
        saveUserPins();
    }

    public final void updatePin(Marker marker, OverlayItem pin) {
        marker.setTitle(pin.title);
        saveUserPins();
    }

    public final void deletePin(Marker marker, OverlayItem pin) {
        marker.remove();
        savedPins.remove(pin);
        saveUserPins();
    }

    public final boolean hasSavedPins() {
        return readArray(getSaveKey("pins_")).length() > 0;
    }

    public final void clearSavedPins() {
        for (OverlayItem pin : savedPins) {
            if (pin.marker != null) {
                pin.marker.remove();
            }
        }
        savedPins.clear();
        saveUserPins();
    }

    /**
     * Drops the user's pins and shows every folder again.
     */
    public final void clearSavedState() {
        clearSavedPins();
        hiddenFolders.clear();
        prefs.edit().remove(getSaveKey("hidden_")).apply();
        applyFolderVisibility();
    }

    public final boolean isFlagSet(String flag) {
        return prefs.getBoolean(flag, false);
    }

    public final void setFlag(String flag, boolean value) {
        prefs.edit().putBoolean(flag, value).apply();
    }

    private void saveUserPins() {
        JSONArray pins = new JSONArray();
        try {
            for (OverlayItem pin : savedPins) {
                pins.put(new JSONObject().put("title", pin.title).put("lat", pin.position.latitude).put("lng", pin.position.longitude));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Saving pins failed", e);
        }
        writeArray(getSaveKey("pins_"), pins);
    }

    private String getSaveKey(String prefix) {
        return prefix + (configuration.saveKey != null ? configuration.saveKey : String.valueOf(configuration.mapId));
    }

    private JSONArray readArray(String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void writeArray(String key, JSONArray array) {
        prefs.edit().putString(key, array.toString()).apply();
    }

    /**
     * The colour of a pin category; -2 is the venue group and 0 the uncategorised one.
     */
    public final int colorForId(long id) {
        return getDefaultColor(id);
    }

    /**
     * The colour of a pin type, taken further along the palette than the category colours.
     */
    public final int colorForType(long typeId) {
        return getDefaultColor(typeId + COLORS.length / 2);
    }

    public final int getDefaultColor(long id) {
        return COLORS[(int) (Math.abs(id) % COLORS.length)];
    }

    /**
     * Draws the background tinted with the colour, the icon centred on it and the badge text in
     * its upper half, on a new bitmap; the given bitmaps are left as they are.
     */
    protected final Bitmap composeIcon(Bitmap background, int color, Bitmap icon, String badge) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(background, 0, 0, tint);

        if (icon != null) {
            canvas.drawBitmap(icon, (result.getWidth() - icon.getWidth()) / 2f, (result.getHeight() - icon.getHeight()) / 2f, null);
        }

        if (badge != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(result.getHeight() / 3f);
            canvas.drawText(badge, result.getWidth() / 2f, result.getHeight() / 2f, text);
        }
        return result;
    }

    /**
     * A named, coloured set of pins; its own folder, and sub-folders when its pins are split
     * further (for example by pin type).
     */
    public static class OverlayGroup {
        public final OverlayFolder folder;
        private final List<OverlayFolder> subFolders = new ArrayList<OverlayFolder>();

        public OverlayGroup(String name, int color) {
            folder = new OverlayFolder(name, color);
        }

        public final void addFolder(OverlayFolder subFolder) {
            subFolders.add(subFolder);
        }

        public final boolean hasFolders() {
            return !subFolders.isEmpty();
        }

        public final List<OverlayFolder> getFolders() {
            return subFolders;
        }
    }

    public static class OverlayFolder {
        public final String name;
        public final int color;

        public OverlayFolder(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }
}
