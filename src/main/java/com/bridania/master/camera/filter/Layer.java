/*
 * Holds the draw order and blend mode id that every filter layer reads from its row, and sorts
 * layers by ascending order number.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;

/**
 * Abstract filter layer with a blend mode, ordered by its order number.
 */
public abstract class Layer implements Comparable {
    private final int order;

    protected final int blendModeId;

    @Override
    public int compareTo(Object another) {
        final Layer layer = (Layer) another;
        // Order 1 against order 3 gives −2, so lower numbers sort first.
        return order - layer.order;
    }

    protected Layer(Cursor cursor) {
        order = cursor.getInt(cursor.getColumnIndexOrThrow("OrderNum"));
        blendModeId = cursor.getInt(cursor.getColumnIndexOrThrow("BlendModeId"));
    }

    public final boolean hasValidBlendMode() {
        return BlendModes.get(blendModeId) != null;
    }
}
