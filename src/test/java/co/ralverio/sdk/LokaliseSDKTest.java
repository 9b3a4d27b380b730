/*
 * Runs the translation SDK under Robolectric against a local BundleServer. Each test puts a JSON
 * bundle with a version number on the server and calls checkForUpdates, which starts the SDK's
 * update check and polls ApiController's pending request list until it is empty. The test then
 * reads strings, inflated text or plural forms through a LocalizedContext wrapped around the
 * application. setUp clears the SDK and HTTP singletons and points the debug API environment at
 * the server before LokaliseSDK.init runs, so each test starts from an empty state. The bundle,
 * text and quote helpers build the bundle JSON that the server returns.
 */
package co.ralverio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.debug.DebugSettings;
import app.http.request.ApiController;
import app.http.request.HttpRequestController;
import app.localization.AppSettings;
import app.localization.LocalizedContext;
import co.ralverio.sdk.server.BundleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LokaliseSDKTest {
    /**
     * The app's own value for this resource is "Festival", as missingKeyFallsBackToAppString shows
     * when the bundle lacks the key.
     */
    private static final int APP_NAME = com.bridania.master.R.string.app_name;

    private BundleServer server;
    private Context app;
    private Context screen;

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test in this JVM; each test starts as a fresh process.
        setStatic(LokaliseSDK.class, "instance");
        setStatic(HttpRequestController.class, "instance");
        // This field is reachable directly, so it is cleared without reflection.
        ApiController.instance = null;

        app = RuntimeEnvironment.getApplication();
        server = new BundleServer();
        DebugSettings debug = new DebugSettings(app);
        debug.apiEnvironment.set("Custom");
        // The server URL is stored before init, together with the "Custom" environment that
        // selects it.
        debug.customApiEnvironment.set(server.getUrl());
        LokaliseSDK.init("test-token", "test-project", app);
        // Every lookup in the tests goes through this wrapper, not through app itself.
        screen = new LocalizedContext(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bundleStringShows() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival <b>One</b>")));
        checkForUpdates();

        // getString returns plain text, so the <b> tags in the bundle value are dropped and
        // "Festival One" remains.
        assertEquals("Festival One", screen.getString(APP_NAME));
    }

    @Test
    public void inflatedTextShowsBundleString() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival One")));
        checkForUpdates();

        // An attribute set that refers to @string/app_name, as a layout file would, so inflation
        // has to resolve the reference through the bundle.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "@string/app_name").build();
        TextView view = (TextView) LayoutInflater.from(screen).onCreateView(screen, null, "TextView", attrs);

        assertEquals("Festival One", view.getText().toString());
    }

    @Test
    public void missingKeyFallsBackToAppString() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("other_key", "Other")));
        checkForUpdates();

        // The bundle holds only other_key, so the lookup falls back to the app's own string.
        assertEquals("Festival", screen.getString(APP_NAME));
    }

    @Test
    public void defaultLanguageServesWhenDeviceLocaleIsMissing() throws Exception {
        // The only locale in the bundle is "de", flagged isDefault 1, and the device locale does
        // not match it, so the default entry serves.
        server.putBundle(1, bundle("de", 1, text("app_name", "Festival DE")));
        checkForUpdates();

        assertEquals("Festival DE", screen.getString(APP_NAME));
    }

    @Test
    public void defaultLanguageOfALaterBundleServesAfterAnEarlierLookup() throws Exception {
        // A lookup made before any bundle exists returns the app string; after the update, the
        // later default bundle must still win.
        assertEquals("Festival", screen.getString(APP_NAME));
        server.putBundle(1, bundle("de", 1, text("app_name", "Festival DE")));
        checkForUpdates();

        assertEquals("Festival DE", screen.getString(APP_NAME));
    }

    @Test
    public void requestsAreNotLoggedWithApiLogOff() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival One")));
        checkForUpdates();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Passes only if no log tag starts with HTTPRequest; a null tag is allowed, and the
            // failure message is the offending tag.
            assertTrue(item.tag, item.tag == null || !item.tag.startsWith("HTTPRequest"));
        }
    }

    @Test
    public void pluralFollowsQuantity() throws Exception {
        // Entry type 2 holds the plural forms as a JSON object encoded inside a JSON string, which
        // is why the object is passed through quote.
        server.putBundle(1, bundle("en", 0, "{\"type\":2,\"key\":\"lokalise_placeholder_plural\",\"value\":"
                + quote("{\"one\":\"%d day\",\"other\":\"%d days\"}") + "}"));
        checkForUpdates();

        Resources res = screen.getResources();
        // Quantity 1 selects the "one" form and quantity 5 the "other" form; the trailing argument
        // fills %d.
        assertEquals("1 day", res.getQuantityString(R.plurals.lokalise_placeholder_plural, 1, 1));
        assertEquals("5 days", res.getQuantityString(R.plurals.lokalise_placeholder_plural, 5, 5));
    }

    @Test
    public void newerBundleReplacesStoredOne() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival One")));
        checkForUpdates();
        server.putBundle(2, bundle("en-us", 0, text("app_name", "Festival Two")));
        checkForUpdates();

        assertEquals("Festival Two", screen.getString(APP_NAME));
        // AppSettings records the version of the stored bundle, here 2.
        assertEquals(2, new AppSettings(app).bundleId.get());
    }

    @Test
    public void sameVersionIsNotDownloadedAgain() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival One")));
        checkForUpdates();
        // The content changes but the version stays 1, so the update check skips the download and
        // "Festival One" stays.
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival Changed")));
        checkForUpdates();

        assertEquals("Festival One", screen.getString(APP_NAME));
    }

    @Test
    public void errorResponseKeepsStoredBundle() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival One")));
        checkForUpdates();
        server.putBundle(2, bundle("en-us", 0, text("app_name", "Festival Two")));
        // The server now answers 500 instead of bundle 2; both the stored text and version 1 must
        // survive.
        server.answerError(500);
        checkForUpdates();

        assertEquals("Festival One", screen.getString(APP_NAME));
        assertEquals(1, new AppSettings(app).bundleId.get());
    }

    @Test
    public void brokenBundleKeepsStoredBundleAndVersion() throws Exception {
        server.putBundle(1, bundle("en-us", 0, text("app_name", "Festival One")));
        checkForUpdates();
        // A bundle without a locale aborts the replace, which rolls back.
        server.putBundle(2, "[{\"isDefault\":0,\"entries\":[" + text("app_name", "Festival Two") + "]}]");
        checkForUpdates();

        assertEquals("Festival One", screen.getString(APP_NAME));
        assertEquals(1, new AppSettings(app).bundleId.get());
    }

    /**
     * Runs the SDK's update check and waits until its requests have finished.
     */
    private static void checkForUpdates() throws Exception {
        LokaliseSDK.checkForUpdates();
        // The private list is read by reflection once, and the same list object is then polled as
        // requests finish.
        Field field = ApiController.class.getDeclaredField("pendingRequests");
        field.setAccessible(true);
        List<?> pending = (List<?>) field.get(ApiController.getInstance());
        // Gives up after 10 seconds, polling every 10 ms; the assert fails the test once the
        // deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!pending.isEmpty()) {
            assertTrue("update check still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Sets a static field to null; the null receiver in field.set selects the static field.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * bundle("de", 1, e) gives [{"locale":"de","isDefault":1,"entries":[e]}], a one-element array
     * holding a single entry.
     */
    private static String bundle(String locale, int isDefault, String entry) {
        return "[{\"locale\":\"" + locale + "\",\"isDefault\":" + isDefault + ",\"entries\":[" + entry + "]}]";
    }

    /**
     * text("app_name", "A") gives {"type":0,"key":"app_name","value":"A"}, a plain text entry.
     */
    private static String text(String key, String value) {
        return "{\"type\":0,\"key\":\"" + key + "\",\"value\":" + quote(value) + "}";
    }

    /**
     * Wraps the value in double quotes and escapes the quotes inside it, so a value such as a JSON
     * object can be nested as a JSON string.
     */
    private static String quote(String value) {
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }
}
