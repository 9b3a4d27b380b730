// Stand-in for Google Maps' GroundOverlay (Play services maps).
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private boolean visible = true;
    private boolean removed;

    /**
     * The options are ignored; nothing is drawn.
     */
    public GroundOverlay(GroundOverlayOptions options) {
    }

    public void remove() {
        removed = true;
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
