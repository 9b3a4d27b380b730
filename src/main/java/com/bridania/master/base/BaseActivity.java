/*
 * Hosts every subclass screen inside a drawer layout and routes side-menu clicks to other
 * activities. onCreate installs the drawer shell layout, an optional menu fragment, the drawer
 * toggle, the menu header text and the bar colours. Subclasses then call setContentView, which
 * puts their layout into the shell's content frame instead of replacing the shell. The public
 * onClick handlers take the clicked view, whose tag often carries the target data, and most either
 * close the drawers when the target screen is already showing or launch it through the overridden
 * startActivity. attachBaseContext runs before onCreate and may wrap the context for localized
 * strings.
 */
package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.localization.LocalizationDatabase;
import app.localization.LocalizedContext;
import co.ralverio.sdk.LokaliseSDK;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.assets.AssetInfo;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.axs.AxsLandingActivity;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.config.AppConfig;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POICategories;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.proximity.framework.ProximityFramework;
import com.bridania.master.push.gcm.GcmHelper;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.scavenger.ScavengerHuntActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ClassLoading;
import com.bridania.master.util.LocaleUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.PressedColorLayerDrawable;
import com.bridania.master.view.TitleProvider;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;

import java.util.Arrays;

/**
 * Use this whenever creating an activity that requires slide in menus
 */
public abstract class BaseActivity extends AnalyticActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set in onCreate. Every drawer method and each setContentView override dereferences it, so
     * none of them may run before super.onCreate.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Event model cached by onCreate for the menu header and reused by startWithStage, which
     * retries the load if it is still null.
     */
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the superclass directly because this class's own setContentView overrides insert
        // into content_frame, which exists only once this shell layout is set.
        super.setContentView(R.layout.base_activity2);

        // populate the main menu
        if (AppSettings.getGlobalConfig().getSlideInType() == GlobalConfig.SLIDEIN_TYPE.SLIDEIN) {
            try {
                // The fragment class name comes from a string resource, and Class.forName checks
                // that the class is present. If it is not, the stack trace is printed and the menu
                // container stays empty.
                final Fragment fragment = Fragment.instantiate(BaseActivity.this, Class.forName(getString(R.string.launch_fest_layout_menu)).getName(), null);

                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Replace rather than add, so the container holds at most this one menu fragment.
                transaction.replace(R.id.menu_container, fragment);
                transaction.commit();
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // set the drawer shadow
        final Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow);
        drawerLayout.setDrawerShadow(shadow, GravityCompat.START);

        // The activity is passed twice: as BaseActivity so the listener can hide the keyboard, and
        // as Activity for the toggle's superclass.
        drawerToggle = new DrawerToggleListener(BaseActivity.this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        // set the main menu fest id and name
        String appName = "";
        String appDetails = "";
        // For any event id other than -222, the header shows the event's name and its description
        // converted from HTML. For -222, it shows the app name and the details stored for the app
        // id.
        if(AppSettings.getEventSettings().getEventId() != -222L) {
            event = null;

            try{
                // Any failure while loading is printed and treated as no event, which leaves both
                // header strings empty.
                event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, AppSettings.getEventSettings().getEventId(), true);
            } catch(Exception e) {
                e.printStackTrace();
            }

            if(event != null) {
                appName = event.getName();
                appDetails = AppUtils.fromHtmlToText(event.getDescription());
            }
        } else {
            try{
                ApplicationConfiguration config = ApplicationConfiguration.TABLE.findByAppId(AppSettings.getGlobalConfig().getAppId());
                appName = AppSettings.getAppConfig().getAppName();
                appDetails = config.details;
            } catch(SQLiteException e) {
                //table locked or doesn't exist
                appName = "";
            }
        }

        TextView mainTitle = null;
        TextView mainDetail = null;
        try {
            // The catch covers the R id field being absent at run time. A missing field and a
            // missing view both leave the header text unset.
            mainTitle = (TextView) findViewById(R.id.main_menu_city_name_txt);
        } catch(java.lang.NoSuchFieldError e) {}

        if(mainTitle != null)
            mainTitle.setText(appName);

        try {
            mainDetail = (TextView) findViewById(R.id.main_menu_date);
        } catch(java.lang.NoSuchFieldError e) {}

        if(mainDetail != null)
            mainDetail.setText(appDetails);

        // initialize some properties based on slide in type
        if (AppSettings.getGlobalConfig().getSlideInType() != GlobalConfig.SLIDEIN_TYPE.SLIDEIN) {
            // Unless the type is slide-in, both drawers are locked closed and the toggle indicator
            // is hidden. onResume applies this again.
            setDrawersVisible(false);
        }

        // init the action bar
        final ActionBar bar = getSupportActionBar();
        // One colour serves both the action bar background and, darkened, the status bar.
        final int navBarBgColor = getResources().getColor(R.color.nav_bar_background_color);
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(navBarBgColor));
            // A single config flag controls both the logo and the home display.
            bar.setDisplayUseLogoEnabled(AppSettings.getGlobalConfig().isActionBarLogoEnabled());
            getSupportActionBar().setDisplayShowHomeEnabled(AppSettings.getGlobalConfig().isActionBarLogoEnabled());
            getSupportActionBar().setLogo(R.drawable.nav_sponsor_logo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final float[] hsv = new float[3];
            Color.colorToHSV(navBarBgColor, hsv);
            // Darkens the status bar by lowering the HSV value by 0.25, with zero as the floor. A
            // value of 0.8 becomes 0.55, while 0.2 or 0.25 gives 0 instead of a negative number.
            hsv[2] = (hsv[2] - 0.25f) > 0f ? hsv[2] - 0.25f : 0f;
            getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }
        // Passing the current title back through setTitle sends it through the override, so the
        // initial title also gets applyTitleStyle.
        BaseActivity.this.setTitle(BaseActivity.this.getTitle()); // call override

        // ensure GCM registration
        GcmHelper.ensureRegistered(this);

        // start the proximity framework
        if (AppSettings.getAppConfig().isFeatureEnabled(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
            ProximityFramework.start();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate. If either the project id or the API token config value is
        // null, the base context is attached unchanged.
        String lokaliseProjectId = AppSettings.getAppConfig().getConfigValue(R.string.AP_LOKALISE_PROJECT_ID);
        String lokaliseApiToken = AppSettings.getAppConfig().getConfigValue(R.string.AP_LOKALISE_API_TOKEN);
        if (lokaliseProjectId == null || lokaliseApiToken == null) {
            super.attachBaseContext(newBase);
        } else {
            LokaliseSDK.initAppCompat();
            if (newBase != null) {
                final LokaliseSDK localization = LokaliseSDK.getInstance(newBase);
                localization.applyStoredLocale(newBase);
                // Uses the application context when there is one and falls back to newBase. The
                // translation store below is pointed at that same context, its resources and their
                // configuration.
                localization.context = newBase.getApplicationContext() == null ? newBase : newBase.getApplicationContext();

                // point the localized resources at the application context
                final LocalizationDatabase localizedResources = localization.getTranslations();
                localizedResources.appContext = localization.context;
                localizedResources.resources = localizedResources.appContext.getResources();
                localizedResources.configuration = localizedResources.resources.getConfiguration();
            }
            // The base context becomes a LocalizedContext wrapping newBase even when newBase is
            // null; in that case only the SDK setup above is skipped.
            super.attachBaseContext(new LocalizedContext(newBase));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Tints the up arrow with the nav bar text colour using SRC_ATOP, which keeps the arrow's
        // shape and replaces only its colour.
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        drawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

        // Syncing after restore makes the toggle indicator match whether the drawer is actually
        // open.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppSettings.getGlobalConfig().getSlideInType() != GlobalConfig.SLIDEIN_TYPE.SLIDEIN) {
            setDrawersVisible(false);
        }

        AppConfig config = AppSettings.getAppConfig();

        // Neither check is shown unless the device has both Bluetooth LE and location.
        final boolean isBeaconsAvailable = AppSettings.getGlobalConfig().hasBeaconFeature() && AppSettings.getGlobalConfig().hasGeofenceFeature();
        if (isBeaconsAvailable) {
            // The beacon check is wanted when the beacon framework is enabled and location
            // permission, Bluetooth or location services is missing. The geofence check is
            // considered only when the beacon one is not wanted, and it ignores Bluetooth. For
            // example, with both frameworks enabled and only Bluetooth off, the beacon dialog
            // shows. With only the geofence framework enabled and Bluetooth off, nothing shows.
            final boolean shouldShowBeaconHealthCheck = config.isFeatureEnabled(R.bool.AP_BEACON_FRAMEWORK_ENABLED)
                    && (!PermissionUtils.hasLocationPermission(this) || !AppUtils.isBluetoothEnabled() || !AppUtils.isLocationEnabled(this));

            if (shouldShowBeaconHealthCheck) {
                showHealthCheck(true);
            } else if (config.isFeatureEnabled(R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED)
                    && (!PermissionUtils.hasLocationPermission(this) || !AppUtils.isLocationEnabled(this))) {
                showHealthCheck(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Wraps each item icon in a PressedColorLayerDrawable using the theme accent colour. The
        // instanceof test stops an icon from being wrapped again each time the menu is prepared.
        // The sponsor item is disabled instead of tinted.
        final int count = menu.size();

        for (int i = 0; i < count; i++) {
            final MenuItem item = menu.getItem(i);

            if (item.getItemId() != R.id.sponsor_menu_item) {
                final Drawable icon = item.getIcon();
                if (icon != null && !(icon instanceof PressedColorLayerDrawable)) {
                    final int accentColor = ThemeUtils.getAccentColor(this);
                    item.setIcon(new PressedColorLayerDrawable(new Drawable[]{icon}, accentColor, accentColor, PorterDuff.Mode.SRC_ATOP));
                }
            } else {
                item.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the toggle recompute its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(final int titleId) {
        // Both setTitle overloads pass the text through AppUtils.applyTitleStyle before the
        // superclass sets it.
        super.setTitle(AppUtils.applyTitleStyle(this, getString(titleId)));
    }

    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(AppUtils.applyTitleStyle(this, title));
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Subclass layouts are inflated into content_frame of the shell set in onCreate, and any
        // previous content is removed first. The frame is found through drawerLayout, so this must
        // come after super.onCreate.
        final FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
        contentFrame.removeAllViews();

        LayoutInflater.from(this).inflate(layoutResID, contentFrame);
    }

    @Override
    public void setContentView(final View view) {
        // Same replacement as the layout-id overload, with a ready-made view.
        final FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        // Same again, keeping the caller's layout params.
        final FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledByToggle = false;
        boolean result = true;

        // Activate the navigation drawer toggle
        final ActionBarDrawerToggle toggle = drawerToggle;
        // The toggle consumes the home item only while its drawer indicator is enabled, and then
        // opens or closes the drawer. Otherwise home finishes this activity and every other item
        // goes to the superclass. The method returns true for both the toggle and home cases.
        if (item != null && toggle.onOptionsItemSelected(item)) {
            handledByToggle = true;
        }

        if (!handledByToggle) {
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch through this activity, including those from the helpers below, records the
        // launching class's simple name under a fixed extra key. It also closes the drawers and
        // starts with no transition animation.
        intent.putExtra("StartingActivityTag-RandomGibberish-764572", getClass().getSimpleName());
        closeAllDrawers();
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected final void startActivityNoAnim(Context fromContext, Class<?> toClazz) {
        // Routes through startWithoutAnimation, which ends in the overridden startActivity.
        startWithoutAnimation(new Intent(fromContext, toClazz));
    }

    private void startWithoutAnimation(Intent intent) {
        closeAllDrawers();
        // startActivity here is the override above, so it also closes the drawers and suppresses
        // the transition.
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    /**
     * Hide the keyboard.
     */
    public void hideKeyboard(DrawerSide side) {
        // Hides the soft keyboard of whichever view has focus. Nothing happens when no view has
        // focus.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public static void resetDrawerState() {
    }

    /**
     * Maps each drawer side to the absolute gravity DrawerLayout uses to find that drawer.
     */
    public enum DrawerSide {
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT);

        int gravity;
        DrawerSide(int gravity) { this.gravity = gravity; }
    }

    /**
     * Open the drawer with animation.
     */
    public final void openDrawer(DrawerSide side) {
        // DrawerLayout acts on the drawer whose layout gravity matches the side's gravity.
        drawerLayout.openDrawer(side.gravity);
    }

    /**
     * Close the drawer with animation.
     */
    public final void closeDrawer(DrawerSide side) {
        drawerLayout.closeDrawer(side.gravity);
    }

    /**
     * Toggle the drawer with animation.
     * @return returns isOpening state. true if opening, false if closing
     */
    public final boolean toggleDrawer(DrawerSide side) {
        boolean isOpening;
        if (isDrawerOpen(side)) {
            closeDrawer(side);
            isOpening = false;
        }
        else {
            openDrawer(side);
            isOpening = true;
        }

        return isOpening;
    }

    /**
     * Close all the drawers in the drawer layout
     */
    public final void closeAllDrawers() {
        // Used by startActivity before every launch, and by the handlers whose target screen is
        // already showing.
        drawerLayout.closeDrawers();
    }

    /**
     * Return whether or not a given drawer is currently open
     * @param side which drawer to query (left or right)
     * @return currently open or not
     */
    public final boolean isDrawerOpen(DrawerSide side) {
        return drawerLayout.isDrawerOpen(side.gravity);
    }

    /**
     * Unlock the drawer when visible, lock it closed otherwise.
     * @param visible unlocked or locked closed
     * @param lock if true, the drawer toggle indicator is left unchanged
     * @param side which side to set
     */
    public final void setDrawerVisible(boolean visible, boolean lock, DrawerSide side) {
        // Only the left drawer drives the toggle indicator, and only when lock is false; with lock
        // true, just the lock mode changes. Example: setDrawerVisible(false, false, RIGHT) locks
        // the right drawer closed and leaves the indicator alone.
        if (visible) {
            // unlocked
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, side.gravity);
            if (side.gravity == Gravity.LEFT && !lock) {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            // locked closed
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, side.gravity);
            if (side.gravity == Gravity.LEFT && !lock) {
                drawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    /**
     * Set whether both drawers are unlocked or locked closed.
     * @param visible if the drawers are unlocked.
     */
    public final void setDrawersVisible(boolean visible) {
        // The left call sets the indicator to match visible; the right call changes only the right
        // drawer's lock mode.
        setDrawerVisible(visible, false, DrawerSide.LEFT);
        setDrawerVisible(visible, false, DrawerSide.RIGHT);
    }

    /*
     * Custom side menu handlers
     */

    public void onClickMap(View v) {
        // The map activity class is named by a string resource and loaded through the clicked
        // view's context.
        final Intent intent = new Intent(this,
                ClassLoading.loadClass(v.getContext(), v.getContext().getString(R.string.launch_map_tab_activity)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (v.getTag() != null) {
            try {
                // A numeric tag such as "2" sets initial_tab to 2. A non-numeric tag is printed
                // and the map opens without it. startWithStage may later replace initial_tab with
                // a string.
                intent.putExtra("initial_tab", Integer.parseInt(v.getTag().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startWithStage(intent);
        } else {
            startWithStage(intent);
        }
    }

    public void onClickAxs(View v) {
        startActivity(new Intent(BaseActivity.this, AxsLandingActivity.class));
    }

    public void onClickCloseMenu(View v){
        closeAllDrawers();
    }

    private void startWithStage(Intent intent) {
        // Reloads the event if onCreate could not load it. Stage extras are added only when the
        // event's stage loads and both coordinates are non-zero, so a stage at latitude 0.0 opens
        // the map without them.
        long eventId = AppSettings.getEventSettings().getEventId();
        if (eventId != -222L) {
            // pre-event
            if(event == null) {
                try{
                    event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, AppSettings.getEventSettings().getEventId(), true);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if(event != null) {
                Stage stage = null;
                try{
                    stage = (Stage) ModelCore.getInstance().loadModel(Model.ModelType.STAGE, event.getStageId(), true);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                if(stage != null && stage.lat != 0.0 && stage.lng != 0.0) {
                    intent.putExtra("ModelType", "Stage");
                    intent.putExtra("ModelId", stage.getId());
                    intent.putExtra("initial_tab", "profest");
                }
            }
        }

        startActivity(intent);
    }

    public void onClickMapV2(View v){
        // Already on the map tab screen, so only the drawers close.
        if (this instanceof MapTabActivity) {
            closeAllDrawers();
        } else {
            startActivity(new Intent(this, MapTabActivity.class));
        }
    }

    /**
     * Method assumes tag contains a string of event type ids
     */
    public void onClickLineup(View v) {
        // The tag, when present, is parsed by AppUtils.parseLongArray into the event type ids to
        // filter by.
        final String eventTypeIdsString = (String) v.getTag();
        String title = null;
        if (v instanceof TitleProvider) {
            title = ((TitleProvider) v).getTitle();
        }

        long[] eventTypeIds = null;
        if (eventTypeIdsString != null) {
            eventTypeIds = AppUtils.parseLongArray(eventTypeIdsString);
        }

        // Optimization, don't re-start the same screen
        if (this instanceof LineupTabActivity) {
            // A screen counts as the same only when the parsed ids equal the current filter ids in
            // the same order. A view without a tag always relaunches.
            final long[] currentEventTypeIds = ((LineupTabActivity) this).getEventTypeFilterIds();
            if (eventTypeIds != null && Arrays.equals(eventTypeIds, currentEventTypeIds)) {
                closeAllDrawers();
                return;
            }
        }

        // A tagged view launches with the parsed filter ids. An untagged one launches unfiltered
        // through startWithoutAnimation. Both carry the view's title when the view is a
        // TitleProvider.
        if (eventTypeIdsString != null) {
            startActivity(LineupTabActivity.createIntentWithEventTypes(this, eventTypeIds, title));
        } else {
            startWithoutAnimation(LineupTabActivity.createIntent(this, title));
        }
    }

    public void onClickSingleLineup(View v){
        if (this instanceof LineupActivity) {
            closeAllDrawers();
        } else {
            startActivityNoAnim(this, LineupActivity.class);
        }
    }

    public void onClickLineupNoFilter(View v) {
        if(this instanceof LineupTabActivity){
            closeAllDrawers();
        } else {
            Intent intent = new Intent(BaseActivity.this, LineupTabActivity.class);
            // A tag, if any, must parse as one long. It is stored as a single Long extra, not an
            // array, and a non-numeric tag throws NumberFormatException.
            intent.putExtra("hide_filter_spinner", true);
            if (v.getTag() != null) {
                intent.putExtra("event_type_filter_ids", Long.valueOf(v.getTag().toString()));
            }
            startWithoutAnimation(intent);
        }
    }

    public void onClickMySchedule(View v){
        if(this instanceof MyScheduleActivity){
            closeAllDrawers();
        } else {
            startActivity(MyScheduleActivity.createIntent(this));
        }
    }

    public void onClickLineupTab(View v) {
        if (this instanceof LineupTabActivity) {
            closeAllDrawers();
            // When the tab screen is already showing, the tab is switched through the static
            // selectTab instead of a new launch.
            LineupTabActivity.selectTab(AppConfig.TabType.LINEUP);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, AppConfig.TabType.LINEUP));
        }
    }

    public void onClickMyScheduleTab(View v) {
        if (this instanceof LineupTabActivity) {
            closeAllDrawers();
            LineupTabActivity.selectTab(AppConfig.TabType.MY_SCHEDULE);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, AppConfig.TabType.MY_SCHEDULE));
        }
    }

    public void onClickArtists(View v){
        if (this instanceof LineupActivity) {
            closeAllDrawers();
        } else {
            startActivityNoAnim(this, LineupActivity.class);
        }
    }

    public void onClickFood(View v){
        if (this instanceof ConfigurableRetailTabActivity) {
            closeAllDrawers();
        } else if (POICategories.Companion.getRetailCategories().size() <= 0) {
            startWithoutAnimation(new Intent(this, NothingHereYetActivity.class));
        } else {
            // The tag is passed as the selected tab, so it must be a String or null.
            startActivity(ConfigurableRetailTabActivity.buildIntent(this)
                    .putExtra(ConfigurableRetailTabActivity.selectedTabExtra, (String) v.getTag()));
        }
    }

    public void onClickMultipleRetail(View v){
        if (this instanceof CustomRetailActivity) {
            closeAllDrawers();
        } else if (POICategories.Companion.getRetailCategories().size() <= 0) {
            startWithoutAnimation(new Intent(this, NothingHereYetActivity.class));
        } else {
            try {
                // The view must implement TitleProvider and carry a tag. Otherwise the cast or
                // toString throws, and the exception is only logged.
                final String title = ((TitleProvider) v).getTitle();
                startWithoutAnimation(CustomRetailActivity.buildCustomIntent(this, v.getTag().toString(), title));
            } catch(Exception e) {
                Log.e(TAG, "onClickMultipleRetail must be called in a FestButton, FestLinearLayout or FestRelativeLayout", e);
            }
        }
    }

    public void onClickSelectTab(View v){
        if(this instanceof ConfigurableRetailTabActivity) {
            closeAllDrawers();
        } else if (POICategories.Companion.getRetailCategories().size() <= 0) {
            startWithoutAnimation(new Intent(this, NothingHereYetActivity.class));
        } else if(v.getTag() == null) {
            startActivity(ConfigurableRetailTabActivity.buildIntent(this)
                    .putExtra(ConfigurableRetailTabActivity.selectedTabExtra, (String) v.getTag()));
        } else {
            // A non-null tag is read as a map pin category id, and its sort order minus one is the
            // tab index: a category with sort order 3 opens tab 2.
            int index = ModelQueries.getMapPinCategorySortOrder(DatabaseProvider.getActiveAppDatabase(), Integer.parseInt(v.getTag().toString()));
            startActivity(ConfigurableRetailTabActivity.buildIntentForTab(this, index - 1)
                    .putExtra(ConfigurableRetailTabActivity.selectedTabExtra, (String) v.getTag()));
        }
    }

    public void onClickConfigRetail(View v) {
        if (this instanceof ConfigurableRetailTabActivity){
            closeAllDrawers();
        } else {
            startActivity(ConfigurableRetailTabActivity.buildIntent(this));
        }
    }

    public void onClickNews(View v){
        startWithoutAnimation(NewsAndSocialTabActivity.createIntent(this));
    }

    public void onClickFaq(View v){
        final Intent intent;
        // With no FAQ ids in the active database, the placeholder screen opens, titled for FAQ and
        // with its menu disabled through the extras.
        int count = ModelQueries.getFaqIds(DatabaseProvider.getActiveAppDatabase()).size();
        if (count > 0) {
            intent = new Intent(BaseActivity.this, FaqActivity.class);
        } else {
            intent = new Intent(BaseActivity.this, NothingHereYetActivity.class);
            intent.putExtra("nothing_title", getString(R.string.AP_SOCIAL_TITLE_FAQ));
            intent.putExtra("nothing_disable_menu", true);
        }
        startWithoutAnimation(intent);
    }

    public void onClickSocial(View v){
        startWithoutAnimation(NewsAndSocialTabActivity.createIntent(this, AppConfig.NewsTab.SOCIAL));
    }

    public void onClickNotificationsTab(View v) {
        startWithoutAnimation(NewsAndSocialTabActivity.createIntent(this, AppConfig.NewsTab.NOTIFICATIONS));
    }

    public void onClickNotifications(View v){
        startActivity(new Intent(BaseActivity.this, NotificationActivity.class));
    }

    public void onClickTrivia(View v){
        startActivity(TriviaActivity.createIntent(this));
    }

    public void onClickScavengerHunt(View v){
        startActivity(ScavengerHuntActivity.createIntent(this));
    }

    public void onClickRadio(View v) {

        // Only the TUNEIN radio client mode opens the radio screen. In any other mode this click
        // does nothing.
        if (GlobalConfig.RadioMode.fromValue(AppSettings.getGlobalConfig().getConfigValue(R.integer.GP_RADIO_CLIENT_MODE)) == GlobalConfig.RadioMode.TUNEIN) {
            startActivity(new Intent(BaseActivity.this, RadioActivity.class));
        }

    }

    public void onClickTickets(View v){
        // Opens the tickets URL from app config in the in-app web screen.
        startActivity(WebActivity.createIntent(this, AppSettings.getAppConfig().getTicketsUrl(), getString(R.string.tickets_title)));
    }

    public void onClickCamera(View v){
        if (this instanceof CameraActivity) {
            closeAllDrawers();
        } else {
            startWithoutAnimation(CameraActivity.createIntent(this));
        }
    }

    public void onClickPhotoBingo(View v){
        startActivityNoAnim(this, PhotoBingoActivity.class);
    }

    public void onClickSettings(View v){
        if (this instanceof SettingsActivity) {
            closeAllDrawers();
        } else {
            startActivity(SettingsActivity.newIntent(this));
        }
    }

    public void onClickPOIExplore(View v) {
        // ClassLoading may return null for this target; the click is then ignored.
        Class<?> cls = ClassLoading.loadClass(this, ClassLoading.ActivityTarget.PoiExploreActivity);
        if (cls != null ) {
            startWithoutAnimation(new Intent(this, cls));
        }
    }

    public void onClickWeather(View v){ startActivity(new Intent(this, WeatherActivity.class)); }

    public void onClickLanding(View v){
        if(this instanceof DiscoverMultiActivityV3 || this instanceof LandingActivity) {
            closeAllDrawers();
        } else {
            final Intent intent = new Intent(this,
                    ClassLoading.loadClass(getApplicationContext(), getApplicationContext().getString(R.string.launch_landing_activity)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    // The view's tag names the fest tab file that populates the tab activity
    public void onClickTabActivity(View v){
        String fileName = v.getTag().toString();
        // The tag must be non-null. The current screen counts as the same only when it is a
        // FestTabActivity already showing that same file name.
        boolean usingSameTabFile = this instanceof FestTabActivity && ((FestTabActivity)this).fileName.equals(fileName);
        if(usingSameTabFile){
            closeAllDrawers();
        } else {
            Intent intent = new Intent(BaseActivity.this, FestTabActivity.class);
            intent.putExtra("file_name", fileName);
            startActivity(intent);
        }
    }

    public void onClickPartners(View v){
        startActivityNoAnim(this, ClassLoading.loadClass(this, ClassLoading.ActivityTarget.PartnersActivity));
    }

    public void onClickTourLineup(View v){
        Class<?> cls = ClassLoading.loadClass(this, ClassLoading.ActivityTarget.TourCoreLineupActivity);
        if (cls != null) {
            startActivity(new Intent(this, cls));
        }
    }

    public void onClickJamNation(View v){
        Class<?> cls = ClassLoading.loadClass(this, ClassLoading.ActivityTarget.TourWebViewTabActivity);
        if (cls != null) {
            startActivity(new Intent(this, cls));
        }
    }

    public void onClickAppetize(View v) {
        // Started by fully qualified class name through onClickClass, which throws
        // IllegalArgumentException if the class cannot be loaded.
        String className = "com.bridania.appetize.AppetizeActivity";
        onClickClass(className);
    }

    public void onClickLiveChat(View v) {
        String className = "com.bridania.livechat.LiveChatActivity";

        Bundle liveChatBundle = new Bundle();

        // The access token is added only while a user is logged in. The login-error entry below is
        // always sent empty.
        if (AccessToken.getCurrentAccessToken() != null) {
            liveChatBundle.putString("FACEBOOK_ACCESS_TOKEN", AccessToken.getCurrentAccessToken().getToken());
        }

        // The theme JSON is read from the themes asset root for this festival, in the category
        // named by the system language's ISO code.
        AssetInfo assetInfo = new AssetInfo();
        assetInfo.fileName = "livechat_theme.json";
        assetInfo.assetRoot = "themes";
        assetInfo.festivalId = AppSettings.getAppConfig().festivalId;
        assetInfo.category = LocaleUtils.getSystemLanguage().isoCode;

        String theme = AssetLoader.readFromAssets(this, assetInfo);

        // The remaining entries come from global config and string resources, and THEME carries
        // the asset text read above.
        liveChatBundle.putString("APP_ID", String.valueOf(AppSettings.getGlobalConfig().getAppId()));
        liveChatBundle.putString("FACEBOOK_LOGIN_ERROR","");
        liveChatBundle.putString("LIVE_CHAT_ROOM", getString(R.string.AP_LIVE_CHAT_ROOM));
        liveChatBundle.putString("IMGIX_ROOT", getString(R.string.AP_IMGIX_ROOT));
        liveChatBundle.putString("FIREBASE_API_KEY", getString(R.string.AP_FIREBASE_API_KEY));
        liveChatBundle.putString("FIREBASE_PROJECT_ID", getString(R.string.AP_FIREBASE_PROJECT_ID));
        liveChatBundle.putString("AWS_ACCESS_KEY", getString(R.string.AP_AWS_ACCESS_KEY));
        liveChatBundle.putString("AWS_SECRET_KEY", getString(R.string.AP_AWS_SECRET_KEY));
        liveChatBundle.putString("AWS_BUCKET", getString(R.string.AP_AWS_BUCKET));
        liveChatBundle.putString("AWS_REGION", getString(R.string.AP_AWS_REGION));
        liveChatBundle.putString("THEME", theme);

        onClickClass(className, liveChatBundle);
    }

    public void onClickUber(View v){
        // Hands the package name to AppUtils.openApp.
        AppUtils.openApp(this, "com.ubercab");
    }

    public void onClickSpotify(View v){
        // Type 0 goes with getSpotifyUrl here and type 1 with getSoundcloudUrl below. playAudio
        // stores both under the extras "type" and "data".
        playAudio(0, AppSettings.getAppConfig().getSpotifyUrl());
    }

    public void onClickSoundcloud(View v){
        playAudio(1, AppSettings.getAppConfig().getSoundcloudUrl());
    }

    private void playAudio(final int type, final String id) {
        final Intent i = new Intent(this, AudioPlayerActivity.class);
        final Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("data", id);
        i.putExtras(b);

        startActivity(i);
    }

    // put a class path string as the tag of a view and this will launch that activity
    public void onClickClass(View v) {
        // The cast requires the tag to be a String or null.
        onClickClass((String) v.getTag());
    }

    // launch the activity for a class path string
    public void onClickClass(String className) {
        onClickClass(className, null);
    }

    // launch the activity for a class path string with a bundle of extras
    public void onClickClass(String className, Bundle extras) {
        final Intent intent = new Intent();

        // An unloadable class name throws IllegalArgumentException instead of being ignored.
        final Class<?> cls = ClassLoading.loadClass(this, className);
        if (cls == null) {
            throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
        }

        // If this activity is that class or a subclass of it, the screen is already showing, so
        // only the drawers close and the extras are dropped.
        if (cls.isAssignableFrom(this.getClass())) {
            closeAllDrawers();
            return;
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        intent.setClass(BaseActivity.this, cls);
        startActivity(intent);
    }

    // put a url as the tag of a view and this will open it with an external app
    public void onClickExternalWeb(View v) {
        String url = (String) v.getTag();

        // A null or empty tag opens the placeholder screen instead. Anything else is parsed as a
        // URI and offered to whatever app handles ACTION_VIEW.
        if (url == null || "".equalsIgnoreCase(url)) {
            onClickNothingHereYet(v);
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    /**
     * Put a url as the tag of a view and this will launch the webview.
     * Allows you to also add a custom title to the activity
     */
    public void onClickWebWithoutZoom(View v) {
        openWeb(v, false);
    }

    /**
     * Put a url as the tag of a view and this will launch the webview.
     * This will show the zoom buttons.
     * Allows you to also add a custom title to the activity.
     */
    public void onClickWeb(View v) {
        openWeb(v, true);
    }

    private void openWeb(final View clicked, final boolean showZoom) {
        final String url = (String) clicked.getTag();
        String customTitle = null;
        if (clicked instanceof TitleProvider) {
            customTitle = ((TitleProvider) clicked).getTitle();
        }

        // An empty URL shows the placeholder screen instead of a blank web screen.
        if (url == null || "".equalsIgnoreCase(url)) {
            onClickNothingHereYet(clicked);
            return;
        }

        final Intent intent = new Intent(BaseActivity.this, WebActivity.class);
        // title_string is null when the view is not a TitleProvider, and show_menu is always true.
        intent.putExtra("title_string", customTitle);
        intent.putExtra("webview_url", url);
        intent.putExtra("show_zoom", showZoom);
        intent.putExtra("show_menu", true);
        startActivity(intent);
    }

    public void onClickLaunchBrowser (View v) {
        // There is no empty check here; the tag must be a String URL.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse((String) v.getTag())));
    }

    public void onClickNothingHereYet(View v) {
        startWithoutAnimation(new Intent(this, NothingHereYetActivity.class));
    }

    public void onClickForm(View v) {
        final Object fileNameTag = v.getTag();
        final Intent intent = new Intent(this, FormActivity.class);
        // Only a non-empty tag overrides the default form file; an empty string counts as absent.
        if (fileNameTag != null && !fileNameTag.toString().isEmpty()) {
            // Use the file name passed to us
            intent.putExtra("file_name", fileNameTag.toString());
        } else {
            // Use the default asset value
            intent.putExtra("file_name", "signup_form.json");
        }
        startActivity(intent);
    }

    private void showHealthCheck(boolean isBeacon) {
        // Looking up the existing fragment by tag keeps repeated resumes from stacking a second
        // health-check dialog. A dialog already shown keeps its original beacon or geofence mode.
        final HealthCheckFragment oldFragment = (HealthCheckFragment) getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
        if (oldFragment == null) {
            final HealthCheckFragment fragment = new HealthCheckFragment();
            final Bundle args = new Bundle();
            args.putBoolean(HealthCheckFragment.ARG_IS_BEACON, isBeacon);
            args.putBoolean(HealthCheckFragment.ARG_SHOW, true);
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), HealthCheckFragment.TAG);
        }
    }

    /*
     * Opens homescreen logo url.
     */
    public void onClickHomescreenLogo(View v) {
       // Does nothing for a null or empty URL. Otherwise the click is tracked in analytics before
       // the web screen opens with an empty title.
       String logoUrl = AppSettings.getAppConfig().getHomescreenLogoUrl();
       if (logoUrl != null && !logoUrl.isEmpty()) {
           AnalyticsTracker.trackEventWithLabel(this, getString(R.string.analytics_category_home_screen_logo), getString(R.string.analytics_action_click), getString(R.string.analytics_label_click));
           BaseActivity.this.startActivity(WebActivity.createIntent(this, logoUrl, ""));
       }
    }
}
