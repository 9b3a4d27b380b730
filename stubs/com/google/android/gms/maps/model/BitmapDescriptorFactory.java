// Stand-in for Google Maps' BitmapDescriptorFactory (Play services maps); nothing is rendered.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works without map initialization, which the library requires before any factory call.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor("bitmap " + image.getWidth() + "x" + image.getHeight());
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor("path " + absolutePath);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("marker " + hue);
    }
}
