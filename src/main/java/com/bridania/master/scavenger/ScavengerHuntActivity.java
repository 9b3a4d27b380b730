/*
 * Runs a scavenger hunt screen. It loads points of interest (POIs) for the configured subtypes
 * from the active database, sorts them into a list, and lets the player scan a barcode at each
 * one. A ViewFlipper holds three pages: the list (0), a share-progress page after a matching scan
 * (1), and a completion page (2). showPage switches between them, sets the title and logs a screen
 * view. Progress lives in the shared GameState: startGame runs from the start dialog or the
 * connect button, markScanned after a matching scan, and redeem from the redeem dialog.
 * selectedPoiId carries the tapped POI through the external scanner round trip into
 * onActivityResult and the share page.
 */
package com.bridania.master.scavenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources.ArrayRes;
import com.bridania.master.AppResources.ConfigKey;
import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.AppResources.Style;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.preferences.GameState;
import com.bridania.master.settings.SocialSettings;
import com.bridania.master.retail.poi.PoiAdapter;
import com.bridania.master.settings.SettingsActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScavengerHuntActivity extends BaseActivity {
    
    // If the user collects all POIs before reaching this scan count, we'll end the game early
    public static final int scansToWin = AppSettings.getConfig().getInteger(ConfigKey.AP_SCAVENGER_SCANS_TO_WIN);

    /**
     * POI subtype ids from a resource array; showHealthCheck queries the database once per entry.
     */
    private int[] subtypes;
    /**
     * Filled from a resource array each time showHealthCheck runs without force, so it grows with
     * repeated non-forced calls.
     */
    private ArrayList<String> excludedCategories;

    private ListView list;
    private ViewFlipper flipper;
    private TextView scanSuccessText;
    private TextView headerText;
    /**
     * -1 means no page has been shown yet; displayedPage always holds the ViewFlipper child index
     * passed to showPage.
     */
    private int previousPage = -1;
    private int displayedPage = -1;
    private PoiAdapter poiAdapter;
    /**
     * Kept so dismissStartDialog can close it from the continue button or onDestroy; null whenever
     * no start dialog is open.
     */
    private Dialog startDialog = null;
    GameState gameState = AppSettings.getGameState();
    private SocialSettings userState = AppSettings.getSocialSettings();

    private static final String STATE_SELECTED_POI_ID = "selectedPoiId";

    /**
     * Id of the POI whose scan button was tapped last; the scanned barcode must equal it to count.
     */
    private long selectedPoiId;

    /**
     * Rebuilt by showHealthCheck and read by isHuntComplete, so it must be loaded before
     * updateHeader runs.
     */
    private PoiList pois;

    public static Intent createIntent(Context context) {
        return new Intent(context, ScavengerHuntActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before any page is built, because the share page and onClickPost look up
            // the POI name by this id.
            selectedPoiId = savedInstanceState.getLong(STATE_SELECTED_POI_ID);
        }

        setContentView(LayoutIds.poi_explore_activity);
        
        subtypes = this.getResources().getIntArray(ArrayRes.scavenger_hunt_subtypes);

        list = (ListView) findViewById(IdRes.poi_explore_list_view);
        flipper = (ViewFlipper) findViewById(IdRes.poi_explore_view_flipper);
        scanSuccessText = (TextView) findViewById(IdRes.scan_success_unlocked_item);
        
        // The header is added as non-selectable, so taps on it don't register as list item clicks;
        // onClickHeader handles it instead.
        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.chart_course_header, null);
        headerText = (TextView) header.findViewById(IdRes.chart_course_header_text);
        list.addHeaderView(header, null, false);
        
        excludedCategories = new ArrayList<String>();
        
        // Loads and sorts the POIs first; updateHeader at the end of onCreate iterates them.
        showHealthCheck(false);

        // On a first visit the list shows behind a non-cancelable dialog, and only its continue
        // button starts the game.
        if (!gameState.isGameStarted()) {
            showPage(0);

            final View wrapperView = LayoutInflater.from(this).inflate(LayoutIds.poi_explore_start_dialog, null);
            final Button yesBtn = (Button) wrapperView.findViewById(IdRes.poi_explore_start_dialog_continue_btn);
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    gameState.startGame();
                    dismissStartDialog();

                    AnalyticsTracker.trackEventWithLabel(getApplicationContext(),
                            getString(StringRes.analytics_category_games),
                            getString(StringRes.analytics_action_scavenger_start_game),
                            getString(StringRes.analytics_label_scavenger_hunt));

                    showPage(0);
                }
            });

            AnalyticsTracker.trackScreen(this, getString(StringRes.analytics_screen_scavenger_hunt_landing));

            // Closes any dialog still held before the reference is replaced, so an earlier one
            // isn't left on screen.
            dismissStartDialog();
            startDialog = new Dialog(this, Style.Theme_Dialog_Backgroundless);
            startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            startDialog.setContentView(wrapperView);
            startDialog.setCancelable(false);
            startDialog.show();
        } else if (SocialSettings.isFacebookLoggedIn() || SocialSettings.isTwitterLoggedIn() || gameState.isGameStarted()) {
            showPage(0);
        }
        
        updateHeader();
    }
    
    private void updateHeader() {
        // Switches between the finished and in-progress header strings according to
        // isHuntComplete.
        headerText.setText(isHuntComplete() ? StringRes.chart_course_header_finished : StringRes.chart_course_header_in_progress);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a scan result arriving after the activity is recreated is still compared
        // against the right POI.
        outState.putLong(STATE_SELECTED_POI_ID, selectedPoiId);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog doesn't outlive its window.
        dismissStartDialog();
        super.onDestroy();
    }

    public void onClickFacebook(View v) {
        if (!SocialSettings.isFacebookLoggedIn()) {
            startActivity(SettingsActivity.facebookLoginIntent(this));
        }
    }

    public void onClickTwitter(View v) {
        if (!SocialSettings.isTwitterLoggedIn()) {
            startActivity(SettingsActivity.twitterLoginIntent(this));
        }
    }

    public void onClickConnectButton(View v) {
        if (!SocialSettings.isFacebookLoggedIn() && !SocialSettings.isTwitterLoggedIn()) {
            showPage(0);
        } else {
            showPage(0);
        }

        gameState.startGame();
    }

    public void onClickExploreScan(View v) {
        // Expects the tapped view's tag to hold the POI id as a boxed Long.
        selectedPoiId = (Long) v.getTag();

        // Send analytics information
        String poiName = ModelQueries.getMapPinName(DatabaseProvider.getActiveAppDatabase(), selectedPoiId);
        AnalyticsTracker.trackEventWithLabel(getApplicationContext(),
                getString(StringRes.analytics_category_games),
                getString(StringRes.analytics_action_scavenger_scan) + poiName,
                getString(StringRes.analytics_label_scavenger_hunt));

        // The tap is logged even for a POI that is already scanned, but the scanner only launches
        // for unscanned ones; its result comes back through onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        if (!gameState.hasScanned(selectedPoiId)) {
            new IntentIntegrator(this).initiateScan();
        }
    }

    /**
     * Shares the unlocked POI's name through a chooser and sends the flipper back to the list.
     */
    public void onClickPost(View v) {
        String poiName = ModelQueries.getMapPinName(DatabaseProvider.getActiveAppDatabase(), selectedPoiId);
        String postText = getString(StringRes.scavenger_share_msg, poiName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, postText);
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, "Share Scavenger Info"));
        showPage(0);
    }

    public void onClickSkipPost(View v) {
        showPage(0);
    }

    public void onClickRedeem(View v) {
        // "Not now" sits on the positive button and "yes" on the negative one, and only the
        // negative button redeems.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(getString(StringRes.not_now), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        alert.setNegativeButton(getString(StringRes.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Log analytics information about game redemption
                AnalyticsTracker.trackEventWithLabel(getApplicationContext(),
                        getString(StringRes.analytics_category_games),
                        getString(StringRes.analytics_action_scavenger_redeem),
                        getString(StringRes.analytics_label_scavenger_hunt));

                gameState.redeem();

                showPage(0);
            }

        });

        alert.setTitle(getString(StringRes.redeem_now));
        alert.setMessage(getString(StringRes.redeem_dialog_msg));
        
        alert.create().show();
    }

    public void onClickHeader(View v) {
        // The completion page opens only once the hunt is complete and the reward has not yet been
        // redeemed.
        if (!isHuntComplete() || gameState.isRedeemed())
            return;
        
        showPage(2);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 77) {
            showPage(0);
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Result of the barcode scan started in onClickExploreScan
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            // A null result means the request code didn't belong to the scanner.
            if (result == null) {
                return;
            }

            if (result.getContents() != null) {
                try {
                    // The barcode must hold a decimal POI id; non-numeric contents land in the
                    // catch below and are only logged, leaving the current page shown.
                    long scanId = Long.parseLong(result.getContents());

                    // For example, with selectedPoiId 42, a barcode "42" marks the POI scanned,
                    // refreshes the header and list, and opens the share page; a barcode "17"
                    // returns to the list with a failure dialog.
                    if (scanId == selectedPoiId) {
                        gameState.markScanned(String.valueOf(scanId));
                        
                        updateHeader();

                        // force = true rebuilds the list so the new scan shows, without reading
                        // the excluded categories again.
                        showHealthCheck(true);
                        showPage(1);
                    } else {
                        showPage(0);

                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });

                        alert.setTitle(StringRes.scan_failed_dialog_title);
                        alert.setMessage(StringRes.scan_failed_dialog_message);
                        alert.create().show();
                    }

                } catch (NumberFormatException error) {
                    error.printStackTrace();
                }

            } else {
                // Reached when the scanner returns no barcode contents.
                Toast.makeText(this, "No Result", Toast.LENGTH_SHORT).show();
            }
        }
    }

    final void dismissStartDialog() {
        if (startDialog != null) {
            startDialog.dismiss();
            startDialog = null;
        }
    }

    public final void showPage(int pageNum) {
        try {
            // getCurrentFocus can return null, and the resulting exception is swallowed so that
            // page switching goes on.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) { }
        
        switch (pageNum) {
            case 0:
                this.setTitle(getString(StringRes.scavenger_hunt_title));
                
                AnalyticsTracker.trackScreen(this, getString(StringRes.analytics_screen_scavenger_hunt_list));
                
                break;
            case 1:
                this.setTitle("SHARE PROGRESS");

                String poiName = ModelQueries.getMapPinName(DatabaseProvider.getActiveAppDatabase(), selectedPoiId);
                scanSuccessText.setText("the " + poiName);
                
                AnalyticsTracker.trackScreen(this, getString(StringRes.analytics_screen_scavenger_hunt_success) + poiName);
                
                break;
            case 2:
                setTitle(getString(StringRes.scavenger_completed_title));
                
                AnalyticsTracker.trackScreen(this, getString(StringRes.analytics_screen_scavenger_hunt_complete));
                break;
        }

        if (previousPage == -1) {
            previousPage = -1;
        } else {
            previousPage = displayedPage;
        }

        displayedPage = pageNum;

        // The page number is used directly as the flipper child index, so 0, 1 and 2 must match
        // the order of the children in the layout.
        flipper.setDisplayedChild(displayedPage);
    }
    
    /**
     * Counts the scanned POIs and reports completion when the count reaches scansToWin or every
     * POI is scanned. With scansToWin 5 and 8 POIs, 5 scans complete the hunt; with only 3 POIs,
     * scanning all 3 completes it. An empty list leaves allComplete true, so it counts as
     * complete.
     */
    private boolean isHuntComplete() {
        boolean complete = false;
        
        int completed = 0;
        
        boolean allComplete = true;
        for (int ii = 0; ii < pois.pois.size(); ii++) {
            if (gameState.hasScanned(pois.pois.get(ii).getId())) {
                completed++;
            } else {
                allComplete = false;
            }
        }
        
        if (completed >= scansToWin || allComplete) {
            complete = true;
        }
        
        return complete;
    }

    /**
     * Rebuilds the POI list from the database and installs a fresh adapter; onCreate calls it with
     * force false, and a successful scan calls it with force true.
     */
    private void showHealthCheck(boolean force) {
        if (!force) {
            String[] excluded = this.getResources().getStringArray(ArrayRes.poi_excluded_categories);

            for (String sub : excluded) {
                excludedCategories.add(sub);
            }
        }

        pois = new PoiList();
        
        for (int sub = 0; sub < subtypes.length; sub++) {
            // POIs from each subtype are appended as they come, so a POI returned for two subtypes
            // appears twice.
            pois.pois.addAll(POI.TABLE.getPoisForSubType(DatabaseProvider.getActiveAppDatabase(), subtypes[sub]));
        }
        
        // Sort by title, ignoring a leading "the"; untitled POIs go last
        Collections.sort(pois.pois, new Comparator<POI>() {

            @Override
            public int compare(POI lhs, POI rhs) {
                String lhsTitle = lhs.getTitle();
                String rhsTitle = rhs.getTitle();
                
                int result = 0;

                if (lhsTitle == null && rhsTitle == null) {
                    result = 0;
                } else if (lhsTitle == null) {
                    result = 1;
                } else if (rhsTitle == null) {
                    result = -1;
                } else {
                    // A leading "the " is detected case-insensitively and its four characters are
                    // removed, so "The Lighthouse" sorts as "lighthouse", between "Harbor" and
                    // "Museum".
                    String lhsName = lhsTitle.toLowerCase().startsWith("the ") ? lhsTitle.substring(4) : lhsTitle;
                    String rhsName = rhsTitle.toLowerCase().startsWith("the ") ? rhsTitle.substring(4) : rhsTitle;
                    result = lhsName.toLowerCase().compareTo(rhsName.toLowerCase());
                }
                
                return result;
            }
            
        });

        // A new adapter replaces the previous one on every rebuild, so the list shows the fresh
        // order and scan state.
        poiAdapter = new PoiAdapter(ScavengerHuntActivity.this, pois.pois, PoiAdapter.PoiAdapterModes.DEFAULT, null);
        list.setAdapter(poiAdapter);
    }
    
    /**
     * Holder for the loaded POIs that satisfies LoadResult; the private constructor keeps creation
     * inside this activity.
     */
    private static final class PoiList implements LoadResult {

        public final ArrayList<POI> pois = new ArrayList<POI>();

        private PoiList() { }

    }


}
