/*
 * Builds the list of camera filters offered to the user from the Filters and ImageOverlays tables
 * of the active app database. loadFilters reads each Filters row. The constructor loads that
 * filter's overlay rows, drops those whose blend mode BlendModes does not resolve, and sorts the
 * rest by order number. The returned list starts with a no-filter entry, then filters whose layers
 * all resolve, then any that do not. getOverlayUrls and getOverlayPaints hand the drawing side
 * parallel lists of image URLs and paints.
 */
package com.bridania.master.camera.filter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A camera filter made of ordered image overlay layers, loaded from the Filters table.
 */
public class Filter {

    @SuppressWarnings("unused")
    private static final String TAG = Filter.class.getSimpleName();


    public final String name;

    private final String description;
    public final String sampleImageUrl;
    private final long filterId;

    /**
     * Only read to fetch the no-filter name.
     */
    private Context context;


    /**
     * Holds only layers with a resolvable blend mode, sorted by ascending order number after
     * loading.
     */
    private final List<Layer> overlays = new ArrayList<Layer>();

    /**
     * Leaves overlays empty and sets id 0, so both URL and paint lists come back empty.
     */
    private Filter(Context context) {
        //Used to construct the "No Filter" default filter

        this.context = context;
        name = this.context.getString(R.string.camera_no_filter);
        description = null;
        sampleImageUrl = null;
        filterId = 0;
    }

    /**
     * The cursor must already be on a Filters row; db serves the second query, and the overlay
     * cursor is closed before sorting.
     */
    private Filter(Context context, Cursor cursor, Database db) {
        this.context = context;

        name = cursor.getString(cursor.getColumnIndexOrThrow("FilterName"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("FilterDescription"));
        sampleImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("FilterSampleImageUrl"));
        filterId = cursor.getInt(cursor.getColumnIndexOrThrow("FilterId"));

        Cursor imageOverlays = db.query("ImageOverlays", null, "FilterId=" + filterId, null, null);
        for (int i = 0; i < imageOverlays.getCount(); i++) {
            imageOverlays.moveToPosition(i);
            ImageOverlay overlay = new ImageOverlay(imageOverlays);
            if (overlay.hasValidBlendMode()) {
                overlays.add(overlay);
            }
        }

        imageOverlays.close();

        Collections.sort(overlays);
    }

    public static List<Filter> loadFilters(Context context) {


        final List<Filter> filters = new ArrayList<Filter>();
        final List<Filter> unknownFilters = new ArrayList<Filter>();

        final Database db = DatabaseProvider.getActiveAppDatabase();
        // Ordered by JsonArrayIndexColumn so filters keep their source order.
        final Cursor c = db.query("Filters", null, null, null, "JsonArrayIndexColumn");

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);

            final Filter filter = new Filter(context, c, db);
            if (filter.hasUnknownBlendMode()) {
                unknownFilters.add(filter);
            } else {
                filters.add(filter);
            }
        }

        c.close();

        // Filters with an unresolved blend mode are placed after all the others while keeping
        // their relative order.
        List<Filter> allFilters = new ArrayList<Filter>(filters);
        allFilters.addAll(unknownFilters);

        allFilters.add(0, new Filter(context)); //Add a dummy no-filter filter
        return allFilters;
    }

    public final List<String> getOverlayUrls() {
        List<String> urls = new ArrayList<String>();

        // Layers that are not ImageOverlay, or that have a null or empty URL, are skipped.
        for (Layer l : overlays) {
            if (l instanceof ImageOverlay) {
                String url = ((ImageOverlay) l).imageUrl;
                if (url != null && url.length() != 0) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * The paint of each layer that getOverlayUrls lists, in the same order.
     */
    public final List<Paint> getOverlayPaints() {
        List<Paint> paints = new ArrayList<Paint>();

        for (Layer l : overlays) {
            if (l instanceof ImageOverlay) {
                String url = ((ImageOverlay) l).imageUrl;
                if (url != null && url.length() != 0) {
                    paints.add(((ImageOverlay) l).getPaint());
                }
            }
        }
        return paints;
    }

    /**
     * Returns true as soon as any layer's blend mode does not resolve.
     */
    private boolean hasUnknownBlendMode() {

        for (Layer layer : overlays) {
            if (BlendModes.get(layer.blendModeId) == null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // A filter named X with two layers gives "{X [2]}".
        return "{" + name + " [" + overlays.size() + "]" + "}";
    }

}
