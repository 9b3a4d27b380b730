package com.bridania.master.camera.filter;

import android.graphics.PorterDuff;
import android.util.SparseArray;

/**
 * The blend modes a filter layer's BlendModeId can name. An id without an entry is unknown.
 */
public final class BlendModes {

    private static final SparseArray<PorterDuff.Mode> MODES = new SparseArray<>();

    static {
        MODES.put(0, PorterDuff.Mode.SRC_OVER);
        MODES.put(1, PorterDuff.Mode.MULTIPLY);
        MODES.put(2, PorterDuff.Mode.SCREEN);
        MODES.put(3, PorterDuff.Mode.OVERLAY);
        MODES.put(4, PorterDuff.Mode.DARKEN);
        MODES.put(5, PorterDuff.Mode.LIGHTEN);
    }

    private BlendModes() {
    }

    public static PorterDuff.Mode get(int blendModeId) {
        return MODES.get(blendModeId);
    }
}
