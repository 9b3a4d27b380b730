// Stand-in for Google Maps' TileOverlay (Play services maps): asks its provider for tiles on demand only.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private boolean visible = true;
    private boolean removed;

    public TileOverlay(TileOverlayOptions options) {
    }

    public void clearTileCache() {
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
