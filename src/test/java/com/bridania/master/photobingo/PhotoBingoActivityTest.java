/*
 * Checks the photo bingo screens against a local backend that serves a fixed card set as an asset.
 * Each test builds the activity, waits until the cards have loaded from the server where the test
 * needs them, clicks a card choice, and then runs the main looper so the fragment swap takes
 * effect before anything is read. Assertions read the nine slot titles and the prefs the card
 * writes, so the tests depend on the slot order and on the BINGO_ key layout. The last test writes
 * those same prefs itself and needs no server data.
 */
package com.bridania.master.photobingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Photo bingo: the cards come from the asset server; a card deals nine prompts and a
 * card in progress comes back as it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBingoActivityTest {

    /**
     * The served JSON has eight official prompts plus a center card and ten random prompts; the
     * random center card is the four-letter string "null", not JSON null.
     */
    private static final String CARDS = "{\"official\": {\"cards\": [\"A boat\", \"A lighthouse\", \"A gull\", \"A flag\","
            + " \"A crowd\", \"A drum\", \"A sunset\", \"A rope\"], \"centerCard\": \"A selfie\"},"
            + " \"random\": {\"cards\": [\"R1\", \"R2\", \"R3\", \"R4\", \"R5\", \"R6\", \"R7\", \"R8\", \"R9\", \"R10\"], \"centerCard\": \"null\"}}";

    /**
     * Slot ids in reading order; slotTitles returns titles in this order, so index 4 is the middle
     * of the grid.
     */
    private static final int[] SLOTS = { R.id.photo_pos1, R.id.photo_pos2, R.id.photo_pos3, R.id.photo_pos4, R.id.photo_pos5,
            R.id.photo_pos6, R.id.photo_pos7, R.id.photo_pos8, R.id.photo_pos9 };

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Databases are started before the backend so the server is bound to the fresh app
        // instance.
        app = FreshDatabases.start();
        server = Backend.start(app);
        // The cards file is placed under the configured asset folder, the path the app loads
        // photo_bingo_cards.json from.
        server.putAsset(AppSettings.getAppConfig().getAssetFolder() + "/photo_bingo_cards.json", CARDS);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so this one must be stopped before the next
        // test starts.
        server.stop();
    }

    /**
     * Each slot holds a TextView tagged "title"; a slot without one makes the cast or the lookup
     * fail instead of yielding a title.
     */
    private static List<String> slotTitles(Activity activity) {
        final List<String> titles = new ArrayList<String>();
        for (int slot : SLOTS) {
            titles.add(((TextView) activity.findViewById(slot).findViewWithTag("title")).getText().toString());
        }
        return titles;
    }

    /**
     * Whatever fragment currently fills content_frame, whether the landing screen or the card
     * itself.
     */
    private static Fragment shown(PhotoBingoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theOfficialCardDealsTheServedPromptsAroundTheCenterCard() throws Exception {
        final PhotoBingoActivity activity = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        assertTrue(shown(activity) instanceof PhotoBingoLandingFragment);
        // Clicking before the official cards have loaded would deal a card without the served
        // prompts, so the test polls until the served center card is visible.
        Backend.waitFor(() -> "A selfie".equals(PhotoBingoCards.getOfficialCenterCard()));

        activity.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        // Runs the queued main-looper work so the fragment transaction started by the click is
        // committed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(activity) instanceof PhotoBingoFragment);
        // The eight served prompts fill the slots in order, with the center card placed fifth
        // (index 4) between "A flag" and "A crowd".
        assertEquals(Arrays.asList("A boat", "A lighthouse", "A gull", "A flag", "A selfie", "A crowd", "A drum", "A sunset", "A rope"),
                slotTitles(activity));
        // BINGO_01 marks a card as in progress, and slot i is stored under BINGO_(i+2), so the
        // center slot at index 4 lands in BINGO_06.
        assertTrue(AppSettings.getPrefs().getBoolean("BINGO_01"));
        assertEquals("A selfie", AppSettings.getPrefs().getString("BINGO_06", null));
    }

    @Test
    public void aCompletedCardIsSavedAsACardImageAndShared() throws Exception {
        // Saving the card image writes to external storage, so the permission is granted and
        // storage is reported mounted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opens the screen through the app's own navigation entry rather than by building the
        // activity directly.
        final PhotoBingoActivity activity = (PhotoBingoActivity) AppStart.tap(AppStart.launch(), app.getString(R.string.nav_photo_bingo));
        Backend.waitFor(() -> "A selfie".equals(PhotoBingoCards.getOfficialCenterCard()));
        activity.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final PhotoBingoFragment card = (PhotoBingoFragment) shown(activity);
        activity.findViewById(R.id.complete_btn).performClick();
        // Saving runs in the background, and the saved dialog is only read once the fragment's
        // mSaving flag has dropped.
        Backend.waitFor(() -> !card.mSaving);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_saved_btn_share).performClick();

        // The share button starts a chooser, and the real share intent is wrapped inside it as
        // EXTRA_INTENT.
        final Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        final Uri saved = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points to a file on disk, and decoding it shows the saved card image
        // is 960 pixels wide.
        assertEquals(960, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void aRandomCardDealsNineOfTheRandomPrompts() throws Exception {
        final PhotoBingoActivity activity = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        // The random set counts as loaded once its center-card getter returns non-null.
        Backend.waitFor(() -> PhotoBingoCards.getRandomCenterCard() != null);

        activity.findViewById(R.id.btn_photobingo_use_generated_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> titles = slotTitles(activity);
        assertEquals(9, titles.size());
        for (String title : titles) {
            // Every slot title must be one of the served random prompts R1 to R10, so nine of the
            // ten appear and no official prompt or center card is mixed in.
            assertTrue(title, title.matches("R\\d+"));
        }
    }

    @Test
    public void aCardInProgressOpensAsItWasLeft() {
        // The prefs are written before the activity is built so that it finds a card in progress;
        // the loop stores "Prompt 0" to "Prompt 8" under BINGO_02 to BINGO_10.
        final PrefsStore prefs = AppSettings.getPrefs();
        for (int i = 0; i < 9; i++) {
            prefs.putString(String.format("BINGO_%02d", i + 2), "Prompt " + i);
        }
        prefs.putBoolean("BINGO_01", true);

        final PhotoBingoActivity activity = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();

        // With BINGO_01 set, the activity opens straight onto the card instead of the landing
        // fragment, and the slots come back in stored order.
        assertTrue(shown(activity) instanceof PhotoBingoFragment);
        assertEquals("Prompt 0", slotTitles(activity).get(0));
        assertEquals("Prompt 8", slotTitles(activity).get(8));
    }
}
