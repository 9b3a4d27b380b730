// Replacement for the android-cropimage library's CropImageIntentBuilder: builds the intent that starts the CropImage replacement.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropImageIntentBuilder {

    private final int aspectX;
    private final int aspectY;
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private int outlineColor = 0xff33b5e5;
    private int outlineCircleColor = 0xff33b5e5;

    /**
     * A square crop of outputX by outputY pixels, written to saveUri.
     */
    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this(1, 1, outputX, outputY, saveUri);
    }

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public CropImageIntentBuilder setOutlineColor(int color) {
        this.outlineColor = color;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("output", saveUri);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        intent.putExtra("outputQuality", 100);
        intent.putExtra("outlineColor", outlineColor);
        intent.putExtra("outlineCircleColor", outlineCircleColor);
        if (sourceImage != null) {
            intent.setData(sourceImage);
        }
        return intent;
    }
}
