/*
 * Keeps one Matrix as the image transform plus a running scale: pinches scale both around the
 * fingers' focus, and single-finger moves while zoomed shift the matrix by the distance since the
 * previous event.
 */
package com.bridania.master.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that pinches to zoom, up to a maximum scale, and drags while zoomed.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so scale stays between 1 and maxZoom: at scale 2 with maxZoom
                // 3, a pinch factor of 2 becomes 1.5 and one of 0.3 becomes 0.5.
                final float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), maxZoom / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        // A value below the current scale takes effect on the next pinch, which can then only
        // shrink the image.
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Stored on every event, down included, so the first move is measured from the touch
        // point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
