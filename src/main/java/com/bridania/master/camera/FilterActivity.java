/*
 * Shows the photo at the intent's file path and renders the chosen filter's overlays on a
 * background task. Each finished render becomes the image that save writes back over that same
 * file as JPEG. photo keeps the decoded original and every render starts from it, so picking a
 * second filter replaces the first rather than stacking on it. OK saves and closes only when the
 * save worked. Back closes without saving.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.camera.filter.Filter;
import com.bridania.master.util.AppUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cropped photo with the festival's filters; picking one draws its overlay images over
 * the photo, and OK writes the result back to the photo's file.
 */
public class FilterActivity extends BaseActivity {

    /**
     * This path is both the file read in onCreate and the file that save overwrites.
     */
    private Uri imageUri;
    /**
     * close reads this to decide whether the camera screen is opened again.
     */
    private boolean openedFromOutside;
    /**
     * save sets this so the OK handler knows whether to stay open. It is cleared at the start of
     * each save.
     */
    private boolean saveFailed;

    /**
     * The decoded original, which every render copies from and never draws on.
     */
    private Bitmap photo;
    /**
     * What save writes. It starts as the original bitmap itself, and each finished render replaces
     * it.
     */
    private Bitmap filtered;
    private ImageView imageView;
    private List<Filter> filters = new ArrayList<>();

    /**
     * Puts the photo uri in the intent data and the two flags in extras under the keys that
     * onCreate reads back.
     */
    public static Intent createIntent(Context context, Uri imageUri, boolean autoSave, boolean openedFromOutside) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.setData(imageUri);
        intent.putExtra("AutoSave", autoSave);
        intent.putExtra("opened_from_outside", openedFromOutside);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.filter);

        imageUri = getIntent().getData();
        openedFromOutside = getIntent().getBooleanExtra("opened_from_outside", false);

        // The uri's path is opened directly as a file, so the uri must point at a local file.
        photo = BitmapFactory.decodeFile(imageUri.getPath(), AppUtils.getBitmapOptions());
        // Until a filter render finishes, a save writes the unfiltered original.
        filtered = photo;

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(photo);

        LinearLayout filterButtons = new LinearLayout(this);
        // Replaces the empty default list. The loop adds one button per filter, in list order.
        filters = Filter.loadFilters(this);
        for (final Filter filter : filters) {
            Button button = new Button(this);
            button.setText(filter.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter(filter);
                }
            });
            filterButtons.addView(button);
        }
        HorizontalScrollView filterBar = new HorizontalScrollView(this);
        filterBar.addView(filterButtons);

        Button okButton = new Button(this);
        okButton.setText(R.string.camera_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                if (!saveFailed) {
                    close();
                }
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with zero height lets the image take all the height left over after the filter
        // bar and the OK row.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(filterBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout okHolder = new FrameLayout(this);
        okHolder.addView(okButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(okHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // With AutoSave the photo is kept in the gallery even when no filter is applied.
        if (getIntent().getBooleanExtra("AutoSave", false)) {
            // If this save fails, a toast shows the error and the screen stays open.
            save();
        }
    }

    final void applyFilter(Filter filter) {
        // Each tap starts a new task. If renders overlap, the one that finishes last sets the
        // shown and saved image.
        new OverlayTask(filter).execute();
    }

    /**
     * Draws each overlay image over the whole photo, in layer order: the overlay with its layer's
     * blend mode at full alpha onto a copy of the result, then that copy over the result with the
     * layer's alpha.
     */
    static Bitmap render(Bitmap photo, List<Bitmap> overlays, List<Paint> paints) {
        // The first copy is a mutable ARGB_8888 bitmap, so the canvas can draw on it while the
        // source photo stays untouched.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < overlays.size(); i++) {
            // Example: for a layer paint with alpha 128, the overlay is first blended with that
            // paint's mode at full strength onto a copy of the current result. That copy is then
            // drawn over the result at alpha 128, so the layer shows at about half strength.
            Bitmap blended = result.copy(Bitmap.Config.ARGB_8888, true);
            Paint blend = new Paint(paints.get(i));
            blend.setAlpha(255);
            // A null source rect takes the whole overlay and scales it to cover the full photo,
            // whatever the overlay's size.
            new Canvas(blended).drawBitmap(overlays.get(i), null, bounds, blend);
            Paint fade = new Paint();
            fade.setAlpha(paints.get(i).getAlpha());
            canvas.drawBitmap(blended, 0, 0, fade);
        }
        return result;
    }

    final void save() {
        FileOutputStream out = null;
        // Cleared first, so a failure from an earlier attempt cannot keep the screen open after a
        // later save succeeds.
        saveFailed = false;
        try {
            out = new FileOutputStream(imageUri.getPath());
            // Writes a quality-100 JPEG over the file the photo was read from.
            filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The media scan makes the rewritten file visible to gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{ imageUri.getPath() }, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            saveFailed = true;
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            // This runs whether or not the write succeeded. out is still null here when the file
            // could not be opened.
            AppUtils.closeQuietly(out);
        }
    }

    /**
     * A photo shared in from another app ends here; one taken in the app goes back to the camera.
     */
    private void close() {
        if (!openedFromOutside) {
            // The camera screen is started before this one finishes.
            startActivity(CameraActivity.createIntent(this));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way OK does, but without saving.
        close();
    }

    private final class OverlayTask extends AsyncTask<Void, Void, Bitmap> {

        private final Filter filter;

        OverlayTask(Filter filter) {
            this.filter = filter;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The urls and layer paints are parallel lists, indexed by layer.
            List<String> urls = filter.getOverlayUrls();
            List<Paint> layerPaints = filter.getOverlayPaints();
            List<Bitmap> overlays = new ArrayList<>();
            List<Paint> paints = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                InputStream in = null;
                try {
                    in = AppUtils.downloadStream(urls.get(i));
                    Bitmap overlay = AppUtils.decodeBitmapStream(in);
                    // A layer whose overlay fails to download or decode is dropped together with
                    // its paint, so the two lists passed to render stay aligned.
                    if (overlay != null) {
                        overlays.add(overlay);
                        paints.add(layerPaints.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AppUtils.closeQuietly(in);
                }
            }
            // With no overlays at all, render still returns a fresh copy of the original.
            return render(photo, overlays, paints);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // This runs on the main thread, so the saved bitmap and the shown bitmap change
            // together.
            filtered = result;
            imageView.setImageBitmap(result);
        }
    }
}
