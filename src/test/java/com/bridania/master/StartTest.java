/*
 * Starts the app under Robolectric as its host would, through AppStart.launch, with fresh
 * databases and a Backend server that tests can fill with packages, assets and settings. The tests
 * check the landing screen and its drawer, the package rows imported into app 1001's database,
 * cached assets, the festival chooser and switching to a second festival, every menu entry's
 * screen, anonymous account creation, the location health check, and a package download again
 * after a pause. Work that finishes in the background is awaited with Backend.waitFor; count reads
 * single numbers from the 1001 database.
 */
package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;
import com.bridania.master.util.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as its host starts it: launcher, package sync, landing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // FreshDatabases.start returns the application that the server and settings are bound to.
        app = FreshDatabases.start();
        server = Backend.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void landsOnTheFestivalWithItsMenu() throws Exception {
        // The server is stopped before launch, so the landing, its title and the artist row
        // checked below must appear without it.
        server.stop();

        final Activity landing = AppStart.launch();

        assertEquals(LandingActivity.class, landing.getClass());
        assertEquals("Harbour Lights Festival", landing.getTitle().toString());
        // the drawer as BaseActivity opens it, less the slide that only drawing would run
        ((DrawerLayout) landing.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Runs the main looper's queued work so the drawer's opened views are visible before their
        // texts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> texts = AppStart.visibleTexts(landing);
        // containsAll tolerates other texts on screen; the failure message prints everything that
        // was seen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Lineup", "Map", "Settings", "Close Menu")));
        // One row proves the artist is present in app 1001's database.
        assertEquals(1, count("SELECT COUNT(*) FROM Artists WHERE ArtistName='The Tidewaters'"));
    }

    @Test
    public void splashImportsThePackageTheServerHolds() throws Exception {
        // Renaming the artist lets the counts below tell the server's package apart from the
        // bundled one.
        server.putPackage(1001, "en", Backend.bundledPackage(app).replace("The Tidewaters", "The Riverboats"));
        server.putAsset("1001/tab_activities/eng/lineup_tabs.json", "{\"tabs\":[]}");

        final Activity landing = AppStart.launch();

        assertEquals(LandingActivity.class, landing.getClass());
        assertEquals(1, count("SELECT COUNT(*) FROM Artists WHERE ArtistName='The Riverboats'"));
        assertEquals(0, count("SELECT COUNT(*) FROM Artists WHERE ArtistName='The Tidewaters'"));
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The asset path 1001/tab_activities/eng/lineup_tabs.json is expected to land in
                // the cache as 1001_eng_lineup_tabs.json. It is polled rather than read once, as
                // it may be written after launch returns.
                return "{\"tabs\":[]}".equals(AppUtils.readCacheFile(app, "1001_eng_lineup_tabs.json"));
            }
        });
    }

    @Test
    public void theDrawerHeaderAndTheFestivalChooserNameEachFestival() throws Exception {
        // A second festival, 1002, named Bay Nights so its header can be told apart from 1001's.
        server.putPackage(1002, "en", Backend.bundledPackage(app).replace("Harbour Lights Festival", "Bay Nights"));

        final Activity landing = AppStart.launch();
        // Before any choice, the drawer header names festival 1001.
        assertEquals("Harbour Lights Festival", ((TextView) landing.findViewById(R.id.main_menu_city_name_txt)).getText().toString());

        // Lists both app IDs, so the chooser started next offers two festivals.
        Backend.setting(app, "GP_APP_IDS", "1001, 1002");
        final Activity chooser = AppStart.start(new Intent(landing, SplashPromoterActivity.class));
        final ListView list = festivals(chooser);
        // The list fills asynchronously, so the test waits for both rows.
        Backend.waitFor(() -> list.getCount() == 2);
        // The rows follow the order of the IDs in GP_APP_IDS.
        assertEquals(Arrays.asList("Harbour Lights Festival", "Bay Nights"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        // Showing the chooser does not yet change the active app.
        assertEquals(1001, AppSettings.getAppConfig().getActiveAppId());
        // Clicks position 1, the second row, Bay Nights.
        list.performItemClick(list, 1, 1);
        // Waits up to 100 tenths, ten seconds, for the screen the click starts.
        final Activity second = AppStart.start(AppStart.awaitNextActivity(chooser, 100));
        assertEquals("Bay Nights", ((TextView) second.findViewById(R.id.main_menu_city_name_txt)).getText().toString());
    }

    /**
     * The festival chooser's list (SplashPromoterActivity, as a promoter app's notification opens it).
     */
    private static ListView festivals(Activity chooser) {
        // Assumes the list is the first child of the content frame; the cast fails if it is not.
        return (ListView) ((ViewGroup) chooser.findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    public void theLandingsEntriesForScreensNoOtherMenuOpensShowTheSampleData() throws Exception {
        final Activity landing = AppStart.launch();
        // the entry, the screen it opens, and a text that screen shows or the data it is handed
        final String[][] entries = {
                {"AXS Tickets", "axs.AxsLandingActivity", "Log in to see your tickets"},
                {"Explore", "retail.PoiExploreActivity", "Anchor Records"},
                {"Spotify", "radio.AudioPlayerActivity", "https://open.spotify.com/artist/harbourlights"},
                {"SoundCloud", "radio.AudioPlayerActivity", "harbourlights"},
                {"Featured Events", "lineup.feature.FeaturedEventsActivity", "Harbour Lights Finale"},
                {"Hidden Places", "retail.ExcludedPOIActivity", "Toilets North"},
                {"Venue Levels", "map.multilevel.MultiLevelMapActivity", "Choose a map"},
                {"Bingo Prizes", "photobingo.PhotoBingoPrizesActivity", "Prizes"},
                {"Developer", "developer.DeveloperViewActivity", "Beacon Logs"}};
        for (String[] entry : entries) {
            // tap finds the entry by its exact text under the content frame, clicks it, and starts
            // the screen that opens, always from the same landing.
            final Activity screen = AppStart.tap(landing, entry[0]);
            // Names in the table are relative to com.bridania.master.
            assertEquals("com.bridania.master." + entry[1], screen.getClass().getName());
            // some screens fill in the background
            Backend.waitFor(() -> entry[2].equals(screen.getIntent().getStringExtra("data"))
                    || AppStart.visibleTexts(screen).contains(entry[2]));
        }
    }

    @Test
    public void startCreatesAnAnonymousAccountWhenAccountsAreOn() throws Exception {
        // Turns on the accounts setting before launch so the start sees it.
        Backend.setting(app, "GP_ENABLE_V3_USER_ACCOUNT", "true");

        AppStart.launch();

        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionStore.getAccount() != null;
            }
        });
        // Exactly one account creation reached the server.
        assertEquals(1, server.getAccountCount());
    }

    @Test
    public void withGeofencesOnAndNoLocationPermissionTheLandingAsksForLocation() throws Exception {
        // With geofences on and the device reporting BLE and location features, no location
        // permission is granted, so the health check should be about location.
        Backend.setting(app, "AP_GEOFENCE_FRAMEWORK_ENABLED", "true");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);

        final FragmentActivity landing = (FragmentActivity) AppStart.launch();

        // Fails if the landing did not add the fragment under this tag.
        final HealthCheckFragment check = (HealthCheckFragment) landing.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
        // False means the check is not the beacon variant.
        assertFalse(check.getArguments().getBoolean(HealthCheckFragment.ARG_IS_BEACON));
    }

    @Test
    public void returningAfterThreeSecondsDownloadsThePackageAgain() throws Exception {
        final Activity landing = AppStart.launch();
        // Package requests made by the launch itself, the baseline for the later check.
        final int downloads = packageRequests();

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(landing);
        // Stays paused for 3.5 seconds, just past the three seconds in the test's name.
        Thread.sleep(3500);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(landing);

        // Passes once at least one more request for package 1001 has arrived after the resume.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return packageRequests() > downloads;
            }
        });
    }

    /**
     * Counts the server's recorded requests that contain /packages/1001.
     */
    private int packageRequests() {
        int requests = 0;
        for (String request : server.getRequests()) {
            if (request.contains("/packages/1001")) {
                requests++;
            }
        }
        return requests;
    }

    /**
     * Returns the first column of the first row, which for a COUNT query is always present; the
     * cursor is closed even if reading fails.
     */
    private static long count(String sql) {
        final Cursor cursor = DatabaseProvider.getAppDatabase(1001).rawQuery(sql);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
