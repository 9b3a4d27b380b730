/*
 * Reads one ImageOverlays row into an image layer and turns its alpha fraction and blend mode into
 * a Paint for drawing.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

/**
 * An image layer with an alpha value and a blend mode.
 */
public class ImageOverlay extends Layer {

    @SuppressWarnings("unused")
    private static final String TAG = ImageOverlay.class.getSimpleName();

    final String imageUrl;
    private final int alpha;

    @SuppressWarnings("unused")
    private final boolean useSource;

    protected ImageOverlay(Cursor cursor) {
        super(cursor);

        double a = cursor.getDouble(cursor.getColumnIndexOrThrow("A"));
        // The A column is a 0–1 fraction scaled to 0–255 and truncated, so 0.5 becomes 127.
        alpha = (int) (255 * a);

        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageOverlayUrl"));
        useSource = cursor.getInt(cursor.getColumnIndexOrThrow("IsUseSource")) == 1;
    }

    /**
     * Draws this layer with its alpha and blend mode.
     */
    public Paint getPaint() {
        // A new Paint is built on each call; FILTER_BITMAP_FLAG smooths bitmaps when they are
        // scaled.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        // Filter keeps only layers whose blend mode resolves here.
        paint.setXfermode(new PorterDuffXfermode(BlendModes.get(blendModeId)));
        return paint;
    }

    @Override
    public String toString() {
        return "{Image " + alpha + ", " + blendModeId + ", " + imageUrl + "}";
    }
}
