/*
 * A Picasso Transformation that redraws a bitmap into a new ARGB_8888 bitmap of the same size with
 * corners rounded by radius pixels. It then recycles the source. key() includes radius and margin
 * so that cached results with different radii stay apart. The only constructor fixes margin at 0.
 */
package com.bridania.master.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class RoundedCornersTransformation implements Transformation {
    private final int margin;
    private final int radius;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
        this.margin = 0;
    }

    @Override
    public final Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The clamped shader paints the source pixels inside the rounded rectangle; the cut-off
        // corners stay transparent in the new bitmap.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // createBitmap always returns a new bitmap here, so the source is recycled after drawing.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public final String key() {
        return "Rounded radius: " + radius + " margin: " + margin;
    }
}
