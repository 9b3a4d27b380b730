/*
 * Drives the scavenger hunt screen under Robolectric on fresh databases loaded with the bundled
 * package, and reads progress back through the shared GameState. Each test first presses continue
 * on the start dialog. It then simulates a scan in two steps: a press on a place's scan button,
 * whose tag carries the place id, and then the scanner's result delivered through onActivityResult
 * with IntentIntegrator's request code. Outcomes are checked through GameState, the list header's
 * text and which child the view flipper shows.
 */
package com.bridania.master.scavenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.preferences.GameState;
import com.bridania.master.settings.AppSettings;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scavenger hunt: the scanned code must be the id of the place whose scan button was
 * pressed; the one hunted place of the sample festival completes the hunt.
 */
@RunWith(RobolectricTestRunner.class)
public class ScavengerHuntActivityTest {

    /**
     * The tests pass this id both as the pressed button's tag and, as a decimal string, as the
     * scanned code.
     */
    private static final long GREEN_GALLEY = 202;

    private Application app;
    /**
     * Taken once in setUp; the assertions read scan progress through it after the activity has
     * acted.
     */
    private GameState gameState;

    @Before
    public void setUp() throws Exception {
        // The returned Application is used for string lookups. The bundled package is imported
        // next so the hunt has places to list.
        app = FreshDatabases.start();
        FreshDatabases.importBundledPackage();
        gameState = AppSettings.getGameState();
    }

    /**
     * Builds and fully sets up the activity, then presses continue on the latest dialog, so the
     * hunt is running before any scan.
     */
    private ScavengerHuntActivity startGame() {
        final ScavengerHuntActivity activity = Robolectric.buildActivity(ScavengerHuntActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();
        return activity;
    }

    /**
     * The order matters: onClickExploreScan takes the pressed place from the clicked view's tag,
     * and only then does onActivityResult hand in the scanned text as the SCAN_RESULT extra. Only
     * the tag is set on the view, since the pressed place is all the handler reads from it here.
     */
    private static void scan(ScavengerHuntActivity activity, long pressed, String scanned) {
        final View scanButton = new View(activity);
        scanButton.setTag(pressed);
        activity.onClickExploreScan(scanButton);
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
    }

    @Test
    public void scanningThePressedPlaceMarksItAndCompletesTheHunt() {
        final ScavengerHuntActivity activity = startGame();
        assertTrue(gameState.isGameStarted());
        final ListView list = (ListView) activity.findViewById(R.id.poi_explore_list_view);
        // The list's first row is its header.
        final TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chart_course_header_text);
        // Before any scan the header shows the in-progress text. The same header view is read
        // again after the scan.
        assertEquals(app.getString(R.string.chart_course_header_in_progress), header.getText().toString());

        // Pressed and scanned ids match, so the scan counts.
        scan(activity, GREEN_GALLEY, String.valueOf(GREEN_GALLEY));

        assertTrue(gameState.hasScanned(GREEN_GALLEY));
        // Child 1 of the flipper is what the screen shows once the hunt is complete; one matching
        // scan is enough to get there.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.poi_explore_view_flipper)).getDisplayedChild());
        assertEquals(app.getString(R.string.chart_course_header_finished), header.getText().toString());
    }

    @Test
    public void aHuntRowScansItsPlaceAndCountsIt() throws Exception {
        Backend.start(app).stop();
        // Reaches the hunt as a user does, by tapping its navigation entry on the app's start
        // screen, rather than building the activity directly.
        final ScavengerHuntActivity activity = (ScavengerHuntActivity) AppStart.tap(AppStart.launch(), app.getString(R.string.nav_scavenger_hunt));
        ShadowDialog.getLatestDialog().findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.poi_explore_list_view);

        // Row 1 is the first place row after the header. Clicking the view tagged with the place
        // id goes through the row's own scan button instead of calling onClickExploreScan
        // directly.
        list.getAdapter().getView(1, null, list).findViewWithTag(GREEN_GALLEY).performClick();
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", String.valueOf(GREEN_GALLEY)));

        assertTrue(AppSettings.getGameState().hasScanned(GREEN_GALLEY));
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.poi_explore_view_flipper)).getDisplayedChild());
    }

    @Test
    public void theScanStillCountsWhenTheScreenWasRecreatedMeanwhile() {
        // The controller is kept so the activity can be recreated between the button press and the
        // scan result.
        final ActivityController<ScavengerHuntActivity> controller = Robolectric.buildActivity(ScavengerHuntActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();
        final View scanButton = new View(controller.get());
        scanButton.setTag(GREEN_GALLEY);
        controller.get().onClickExploreScan(scanButton);

        // Recreation replaces the activity instance and the result goes to the new one. The scan
        // therefore counts only if the pressed place survives recreation.
        controller.recreate();
        controller.get().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", String.valueOf(GREEN_GALLEY)));

        assertTrue(gameState.hasScanned(GREEN_GALLEY));
    }

    @Test
    public void aCodeOfAnotherPlaceCountsNothing() {
        final ScavengerHuntActivity activity = startGame();

        // The pressed place is 202 but the scanned code is 201, so neither id is marked and the
        // flipper stays on child 0.
        scan(activity, GREEN_GALLEY, "201");

        assertFalse(gameState.hasScanned(GREEN_GALLEY));
        assertFalse(gameState.hasScanned(201));
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.poi_explore_view_flipper)).getDisplayedChild());
    }
}
