/*
 * Builds the parking layer of the map. loadPins reads every parking type from the active app
 * database, loads each parking location of that type through ModelCore, and files the positioned
 * ones into a per-type item list keyed by the type name. addMarkers then turns each item returned
 * by getItems into a Google Maps marker. Each marker's icon is composed from a background pin, an
 * optional state glyph and an optional availability badge. Built icons are kept in the inherited
 * iconCache under a hash of name and availability, so locations with the same pair reuse one
 * descriptor.
 */
package com.bridania.master.map.pro.parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.OverlayItem;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.model.MapLocation;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ParkingPinManager extends PinManager {
    private final static String TAG = ParkingPinManager.class.getSimpleName();

    /**
     * Starts with an empty group list, which loadPins fills later together with groupNames and
     * itemsByGroup; the pinId is handed to the base class unchanged.
     */
    public ParkingPinManager(Context context, MapConfiguration mapConfiguration, GoogleMap googleMap, long pinId) {
        super(context, mapConfiguration, googleMap, true, true, new ArrayList<OverlayGroup>(), pinId);
    }

    @Override
    public final void loadPins() {

        // Runs before the loop because the loop only adds to groups, groupNames and itemsByGroup
        // and never removes from them.
        this.clearPins();
        ModelCore modelCore = ModelCore.getInstance();

        for (Parking parkingType : ModelQueries.getParkingList(DatabaseProvider.getActiveAppDatabase())) {

            List<OverlayItem> pins = new ArrayList<>();
            // Each parking type becomes one overlay group, named after the type and colored with
            // that type's color.
            OverlayGroup overlayGroup = new OverlayGroup(parkingType.name, this.getPinColor(parkingType));

            List<Long> parkingIds = ModelQueries.getParkingIdsByType(DatabaseProvider.getActiveAppDatabase(), parkingType.getId());

            // A null or empty id list leaves pins empty, but the group and its empty list are
            // still registered below.
            if (parkingIds != null && parkingIds.size() > 0) {
                for (Long loadId : parkingIds) {

                    MapLocation parking;
                    try {
                        // A failed load skips only this location; the rest of the type's ids are
                        // still processed.
                        parking = (MapLocation) modelCore.loadModel(Model.ModelType.PARKING, loadId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    OverlayItem overlayItem = new OverlayItem();
                    overlayItem.model = parking;
                    if (parking == null) {
                        Log.e(TAG, "PARKING PIN MODEL NULL");
                    }

                    // The location name becomes the snippet; title is not set here, so addMarkers
                    // uses whatever title the OverlayItem already holds.
                    overlayItem.snippet = parking.getName();
                    overlayItem.position = new LatLng(parking.latitude, parking.longitude);
                    // getPinColor runs once per item for the same type; after its first call the
                    // type's color string already carries the '#' prefix.
                    overlayItem.color = this.getPinColor(parkingType);

                    // A location is dropped when either coordinate is exactly 0, so latitude 0
                    // with longitude 12.5 is excluded as well; contains relies on OverlayItem
                    // equality to skip repeats within this type's list.
                    if ((parking.latitude != 0 && parking.longitude != 0) && !pins.contains(overlayItem)) {
                        pins.add(overlayItem);
                    }
                }
            }

            this.groups.add(overlayGroup);
            this.groupNames.add(parkingType.name);
            // The type name is the map key, so when two types share a name the later put replaces
            // the earlier list, while groups and groupNames keep both entries.
            this.itemsByGroup.put(parkingType.name, pins);
        }
    }

    @Override
    protected final void addMarkers() {
        for (final OverlayItem item : this.getItems(false)) {
            final MarkerOptions markerOpts = new MarkerOptions();
            markerOpts.title(item.title);

            final MarkerOptions positioned = markerOpts.position(item.position);
            // A null or empty snippet is replaced by a single space, so every marker gets a
            // non-empty snippet.
            positioned.snippet(item.snippet != null && !"".equalsIgnoreCase(item.snippet) ? item.snippet : " ");
            positioned.draggable(false);

            final MapLocation mappable = item.model != null ? (MapLocation) item.model : null;

            // -1 marks an item without a model: it selects the car background and no state glyph,
            // and all such items share cache slot -1.
            int id = -1;

            // Icons are cached per name and availability
            if (mappable != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(mappable.getName());
                sb.append("_");
                sb.append(mappable.availability);

                String idstring;
                idstring = sb.toString();
                // For example, name "Lot A" with availability "45%" gives the key "Lot A_45%",
                // whose hashCode is the cache id; pairs whose hashes are equal share one cached
                // icon.
                id = new String(idstring).hashCode();
            }

            final BitmapDescriptor icon;

            // A non-negative index means the key is already present, so the cached descriptor is
            // reused and no bitmaps are decoded.
            if (iconCache.indexOfKey(id) >= 0) {
                icon = iconCache.get(id);
            } else {
                final Bitmap bkgrd;

                bkgrd = BitmapFactory.decodeResource(
                        this.context.getResources(),
                        id == -1 ? AppResources.DrawableRes.parking_map_car_ic : AppResources.DrawableRes.parking_map_pin
                );

                final Bitmap mappable_ico;
                // A glyph is drawn only for full (null or "0%") or open ("1%") availability; for
                // any other value getPinDrawableRes returns -1 and no glyph is drawn.
                if (id != -1 && getPinDrawableRes(mappable) != -1) {
                    mappable_ico = BitmapFactory.decodeResource(context.getResources(), getPinDrawableRes(mappable));
                } else {
                    mappable_ico = null;
                }

                final int iconColor = item.color;
                final String availability = mappable == null ? null : mappable.availability;
                // No badge is shown for null, "0%" or "1%"; otherwise the '%' is stripped and the
                // number is reparsed, so "45%" gives "45" and "07%" gives "7". Any other
                // availability must be a whole number followed by '%', or Integer.valueOf throws.
                final String badgeLbl = availability == null || availability.equalsIgnoreCase("0%") ? null
                        : availability.equalsIgnoreCase("1%") ? null : String.valueOf(Integer.valueOf(availability.replace("%", "")));

                final Bitmap iconBmp = composeIcon(
                        bkgrd, iconColor, mappable_ico,
                        badgeLbl);

                icon = BitmapDescriptorFactory.fromBitmap(iconBmp);
                // The descriptor is cached before the source bitmaps are recycled, so later items
                // with the same key skip decoding and composing.
                iconCache.put(id, icon);

                // The source bitmaps are not used again once the descriptor is built; the composed
                // bitmap stays with the cached descriptor.
                bkgrd.recycle();

                if (mappable_ico != null) {
                    mappable_ico.recycle();
                }
            }
            positioned.icon(icon);
            // An OutOfMemoryError from addMarker is logged, that item's marker stays unset, and
            // the loop moves on to the next item.
            try {
                item.marker = this.googleMap.addMarker(positioned);
            } catch (final OutOfMemoryError e) {
                Log.e(TAG, "ProFestMapPinManager addMarker memory issue", e);
                Crashlytics.log("ProFestMapPinManager addMarker memory issue");
            }
        }
    }

    // A missing or "0%" availability means full, "1%" means open
    private static int getPinDrawableRes(final MapLocation parking) {

        final String availability = parking.availability;

        // Any other value, such as "45%", returns -1, which addMarkers reads as no state glyph.
        return availability == null || availability.equalsIgnoreCase("0%")
                ? AppResources.DrawableRes.parking_map_pin_full
                : availability.equalsIgnoreCase("1%") ? AppResources.DrawableRes.parking_map_pin_open : -1;
    }

    private int getPinColor(final Parking parking) {
        // A six-character color without '#' is prefixed, for example "FF8800" becomes "#FF8800",
        // and the change is written back to the Parking object; other strings reach
        // Color.parseColor unchanged, which throws on formats it does not accept.
        if (parking.color != null && parking.color.length() == 6 && !parking.color.contains("#"))
            parking.color = "#" + parking.color;
        final String color = parking.color;
        // A null color falls back to the base class's default color for id 0.
        return color != null ? Color.parseColor(color) : this.getDefaultColor(0L);
    }
}
