/*
 * Goes through the photo path of CameraActivity: a picked or shared image is copied, sent to
 * CropImage with request code 2, and the cropped result either opens FilterActivity or goes back
 * to the caller. The pick result is delivered by hand with request code 3, and pickAndCrop plays
 * the crop screen itself, up to pressing OK. The filter tests write solid-colour PNGs, open
 * FilterActivity from the landing screen, apply "Harbour Glow" and compare the centre pixel with
 * the colour its blend should give. Native graphics mode is used so bitmaps really decode and
 * blend.
 */
package com.bridania.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.camera.CropImage;
import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The camera: a picked photo is copied, cropped square at the screen width by the crop
 * screen, and handed to the filters or back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        // The camera screen needs both permissions and mounted external storage to make its
        // working copy.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // 400 by 300 is not square, so the square result later on shows the crop really ran.
        final Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        photo = new File(app.getCacheDir(), "picked.jpg");
        final FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Picks the photo in the camera screen, runs the crop screen it opens and presses OK; returns
     * the crop screen's result.
     */
    private Intent pickAndCrop(CameraActivity camera) {
        // Delivered as if a gallery pick had come back with request code 3; CameraActivity answers
        // by starting the crop.
        camera.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        final ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(2, crop.requestCode);

        final CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // OK is found by the platform's text for it, so the button is found whatever language the
        // app is in.
        AppStart.find(cropScreen.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        return shadowOf(cropScreen).getResultIntent();
    }

    @Test
    public void aCroppedPhotoIsSquareAtTheScreenWidthAndOpensTheFilters() throws Exception {
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        final Intent cropped = pickAndCrop(camera);
        // The crop result carries its output URI in the intent's action, not in its data.
        final Uri output = Uri.parse(cropped.getAction());
        final InputStream in = new BufferedInputStream(new FileInputStream(output.getPath()));
        final Bitmap result = BitmapFactory.decodeStream(in);
        in.close();
        // The crop is scaled to the display width, so both sides must equal widthPixels; a
        // 400-pixel source still has to come out at that size.
        final int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, result.getWidth());
        assertEquals(width, result.getHeight());

        // The cropped result is fed back with request code 2 so CameraActivity can hand the file
        // on to the filters.
        camera.onActivityResult(2, Activity.RESULT_OK, cropped);

        final Intent filters = shadowOf(camera).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals(output, filters.getData());
        assertTrue(camera.isFinishing());
    }

    private static byte[] png(int colour) {
        // PNG keeps the exact colour, where JPEG would shift it and spoil the pixel arithmetic in
        // the filter tests.
        final Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The centre of a photo of the given colour once the filters, opened from the landing, showed
     * it with the "Harbour Glow" filter.
     */
    private int glowed(int colour) throws Exception {
        // FilterActivity is started from the landing screen, so the app's start-up work has run
        // before the filters load.
        final Activity landing = AppStart.launch();
        final File taken = new File(app.getCacheDir(), "taken.png");
        final FileOutputStream out = new FileOutputStream(taken);
        out.write(png(colour));
        out.close();
        final FilterActivity filters = (FilterActivity) AppStart.start(FilterActivity.createIntent(landing, Uri.fromFile(taken), false, false));

        AppStart.find(filters.getWindow().getDecorView(), "Harbour Glow").performClick();
        // The shown image is the first child of the first child of the content frame, as
        // FilterActivity lays it out.
        final ImageView shown = (ImageView) ((ViewGroup) ((ViewGroup) filters.findViewById(R.id.content_frame)).getChildAt(0)).getChildAt(0);
        // The filter is applied asynchronously, so this polls until the corner no longer shows the
        // plain photo before reading the centre.
        Backend.waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) != colour);
        // (32, 32) is the middle of the 64-pixel photo.
        return ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(32, 32);
    }

    @Test
    public void theSampleGlowFilterOverlaysThePhotoWithItsAlpha() throws Exception {
        // Runs all of Backend's setup but leaves no server answering, so the filter comes from
        // what is already on the device.
        Backend.start(app).stop();
        final int pixel = glowed(Color.rgb(64, 192, 128));

        // the layer's colour (255, 179, 71) in OVERLAY mode at alpha 0.6 over the photo
        assertEquals(102, Color.red(pixel), 3);
        assertEquals(207, Color.green(pixel), 3);
        assertEquals(94, Color.blue(pixel), 3);
    }

    @Test
    public void aMultiplyLayerAtHalfAlphaFadesItsEffect() throws Exception {
        final BackendServer server = Backend.start(app);
        try {
            server.putFile("multiply.png", png(Color.rgb(160, 96, 224)));
            // The replacements have to match the bundled package text exactly, spacing included;
            // if one misses, replace changes nothing and the bundled filter is used instead.
            server.putPackage(1001, "en", Backend.bundledPackage(app).replace("\"BlendModeId\": 3", "\"BlendModeId\": 1").replace("\"A\": 0.6", "\"A\": 0.5")
                    .replace("\"ImageOverlayUrl\": \"file:///android_asset/pkgs/1001/images/filter_glow.png", "\"ImageOverlayUrl\": \"" + server.getUrl() + "/assets/multiply.png"));
            final int pixel = glowed(Color.rgb(206, 100, 48));

            // These fit a multiply at half alpha: for red, 206 × 160 / 255 ≈ 129, then (129 + 206)
            // / 2 ≈ 168, and green and blue work out the same way.
            assertEquals(168, Color.red(pixel), 3);
            assertEquals(69, Color.green(pixel), 3);
            assertEquals(45, Color.blue(pixel), 3);
        } finally {
            server.stop();
        }
    }

    @Test
    public void startedForAResultTheCroppedPhotoGoesBackToTheCaller() {
        // With start_for_result set, the cropped photo is returned to the caller and the filters
        // are never opened.
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra("start_for_result", true)).setup().get();

        final Intent cropped = pickAndCrop(camera);
        camera.onActivityResult(2, Activity.RESULT_OK, cropped);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Only the paths are compared, since the result may carry the file in a URI built another
        // way.
        assertEquals(Uri.parse(cropped.getAction()).getPath(), shadowOf(camera).getResultIntent().getData().getPath());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aSharedPhotoIsCroppedOnceAcrossARotation() {
        final Intent share = new Intent(app, CameraActivity.class).setDataAndType(Uri.fromFile(photo), "image/jpeg");
        final ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, share).setup();
        // A shared image goes to the crop at once during setup, without any pick step.
        assertEquals(2, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        controller.recreate();

        // The recreated screen must not start a second crop for the same share.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledCropDeletesTheWorkingCopy() {
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final Intent crop = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The crop's output extra is CameraActivity's working copy of the picked photo.
        final File copy = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        assertTrue(copy.exists());

        // A cancelled crop comes back with no data, and the copy must still be removed.
        camera.onActivityResult(2, Activity.RESULT_CANCELED, null);

        assertTrue(!copy.exists());
    }
}
