/*
 * Checks how the app starts the translation SDK. setUp clears the static instance of LokaliseSDK,
 * HttpRequestController and ApiController, opens fresh databases, and points the debug API
 * environment at a local BundleServer. The test stores the project ID and token as app settings,
 * calls the application's onCreate as a process start does, waits until ApiController has no
 * pending requests, and then builds LandingActivity. It expects the screen's base context to be a
 * LocalizedContext and its texts to mix the bundle's string with the app's own.
 */
package com.bridania.master;

import android.app.Application;

import com.bridania.master.api.Backend;
import com.bridania.master.database.FreshDatabases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.debug.DebugSettings;
import app.http.request.ApiController;
import app.http.request.HttpRequestController;
import app.localization.LocalizedContext;
import co.ralverio.sdk.LokaliseSDK;
import co.ralverio.sdk.server.BundleServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The translation SDK as the app joins it: started with the process when its keys are set, and
 * wrapped around every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationJoinTest {

    private Application app;
    private BundleServer server;

    @Before
    public void setUp() throws Exception {
        // Each class keeps its singleton in a static field named instance; nulling all three makes
        // the next use create fresh ones.
        for (Class<?> type : new Class<?>[] {LokaliseSDK.class, HttpRequestController.class, ApiController.class}) {
            final Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = FreshDatabases.start();
        server = new BundleServer();
        final DebugSettings debug = new DebugSettings(app);
        debug.apiEnvironment.set("Custom");
        debug.customApiEnvironment.set(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void screensShowTheDownloadedStringsAndTheAppsOwnWhereTheBundleHasNone() throws Exception {
        // The bundle translates only nav_lineup, so any other string must come from the app's own
        // resources.
        server.putBundle(1, "[{\"locale\":\"en-us\",\"isDefault\":1,\"entries\":["
                + "{\"type\":0,\"key\":\"nav_lineup\",\"value\":\"Programme\"}]}]");
        // Both keys are set before onCreate, because the test expects the SDK to start with the
        // process once they exist.
        Backend.setting(app, "AP_LOKALISE_PROJECT_ID", "festival-project");
        Backend.setting(app, "AP_LOKALISE_API_TOKEN", "festival-token");

        // the process starts with the keys set
        app.onCreate();
        // Must follow onCreate, which is what starts the update check and its requests.
        awaitUpdateCheck();

        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(landing.getBaseContext() instanceof LocalizedContext);
        final List<String> texts = AppStart.visibleTexts(landing);
        // Texts come in view-tree order, so index 0 is the translated lineup entry and index 1
        // keeps the app's own "My Schedule".
        assertEquals("Programme", texts.get(0));
        assertEquals("My Schedule", texts.get(1));
    }

    private static void awaitUpdateCheck() throws Exception {
        final Field field = ApiController.class.getDeclaredField("pendingRequests");
        field.setAccessible(true);
        final List<?> pending = (List<?>) field.get(ApiController.getInstance());
        // Same wait as elsewhere: poll every 10 ms and fail after 10 seconds.
        final long end = System.currentTimeMillis() + 10000;
        while (!pending.isEmpty()) {
            assertTrue("update check still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
