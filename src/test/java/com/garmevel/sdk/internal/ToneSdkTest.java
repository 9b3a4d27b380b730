/*
 * Tests the tone SDK end to end: a GarmevelManager configured with a token talks to a local
 * ToneBackendServer, HFlatNative simulates tones the decoder hears, and results arrive as
 * LocalBroadcastManager broadcasts and as log entries on the server. setUp resets the SDK's
 * singletons, partly by reflection, and points ApiClient at the server before any test configures
 * a manager. tearDown stops listening and the server and returns the Joda clock to system time,
 * which the smart-listening test fixes. waitFor runs the main looper while polling a condition,
 * and receive collects matching broadcasts into received in arrival order.
 */
package com.garmevel.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.hflat.HFlatApi;
import com.garmevel.hflat.HFlatNative;
import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelContentManager;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelSmartListeningManager;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.internal.models.IntLogEventTextToneBroadcast;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ToneSdkTest {
    /**
     * Token under which the server holds this test's application settings, content, rules and
     * logs.
     */
    private static final String TOKEN = "festival-token";

    private Application app;
    private ToneBackendServer server;
    /**
     * Filled by the receivers that receive registers; index 0 is the first broadcast to arrive.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test; each test starts from a fresh SDK, and a session an
        // earlier test left listening would take the tones handed to the decoder
        if (GarmevelSession.instance != null) {
            GarmevelSession.instance.stopListening();
        }
        GarmevelSession.instance = null;
        PreloadManager.instance = null;
        SmartListeningManager.instance = null;
        // HFlatApi and LocalBroadcastManager keep their singletons in fields set here by
        // reflection; clearing the broadcast manager also drops receivers that earlier tests
        // registered.
        clearStatic(HFlatApi.class, "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");

        app = RuntimeEnvironment.getApplication();
        server = new ToneBackendServer();
        // Application settings served for the token: caching not limited to wifi, a refresh rate
        // of 12 and smart listening enabled.
        server.putApplication(TOKEN, "{\"cacheOnWifiOnly\":false,\"cacheRefreshRate\":12,\"smartListeningEnabled\":true}");
        // Must run before getConfiguredInstance so every SDK request goes to this test's server.
        ApiClient.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        GarmevelSession.getInstance().stopListening();
        server.stop();
        // Undoes setCurrentMillisFixed so a fixed clock does not leak into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void heardIdToneFetchesItsContentFromTheServer() throws Exception {
        server.putContent(TOKEN, "{\"id\":\"c1\",\"toneId\":42,\"type\":\"web\",\"title\":\"Main stage\",\"notificationText\":\"Now playing\",\"url\":\"http://stage.example/\"}");
        // Listening needs RECORD_AUDIO; without it startListening throws, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final GarmevelManager manager = GarmevelManager.getConfiguredInstance(TOKEN, app);
        // as the app does: the content of each tone that appears is fetched
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GarmevelIDTone tone = intent.getParcelableExtra("EXTRA_ID_TONE_HEARD");
                try {
                    // onReceive cannot throw a checked exception, so a configuration failure is
                    // rethrown as an AssertionError.
                    new GarmevelContentManager(manager).fetchContentForId(tone.getToneId());
                } catch (InvalidConfigurationException e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter("ACTION_ID_TONE_DID_APPEAR"));
        receive("ACTION_PORTAL_CONTENT_FETCHED");

        manager.startListening();
        // Simulates the decoder hearing ID tone 42; the receiver above then fetches its content
        // from the server.
        HFlatNative.hearIdTone(42, 1);

        waitFor(() -> received.size() == 1);
        GarmevelContent content = received.get(0).getParcelableExtra("EXTRA_PORTAL_CONTENT_OBJECT");
        assertEquals("Main stage", content.getTitle());
        // The fetched broadcast carries both the content and the id of the tone that produced it.
        assertEquals(42L, received.get(0).getLongExtra("EXTRA_PORTAL_CONTENT_TONE_ID", 0));
    }

    @Test
    public void dataAndTextTonesAreBroadcastAndLogged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GarmevelManager.getConfiguredInstance(TOKEN, app).startListening();
        receive("ACTION_DATA_TONE_HEARD", "ACTION_TEXT_TONE_HEARD");

        HFlatNative.hearDataTone(new byte[] {'o', 'k'});
        // Each heard tone adds one server log entry; waiting for the first before sending the
        // second fixes their order.
        waitFor(() -> server.getLogs(TOKEN).size() == 1);
        HFlatNative.hearTextTone("encore");
        waitFor(() -> server.getLogs(TOKEN).size() == 2);

        assertEquals("ok", new String(received.get(0).getByteArrayExtra("EXTRA_DATA_TONE_HEARD_PAYLOAD")));
        assertEquals("encore", received.get(1).getStringExtra("EXTRA_TEXT_TONE_HEARD_PAYLOAD"));
        JsonArray logs = server.getLogs(TOKEN);
        assertEquals("dataToneBroadcast", logs.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("encore", logs.get(1).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aBroadcastLogLeftUnsentByAnEarlierRunIsSentAtTheNextStart() throws Exception {
        // Stores one text-tone log event as JSON in the broadcastLog string set, as a run that
        // never sent it would leave it.
        app.getSharedPreferences(GarmevelSession.PREFS_NAME, Context.MODE_PRIVATE).edit().putStringSet(GarmevelSession.PREFS_NAME + ".broadcastLog",
                Collections.singleton(new Gson().toJson(new IntLogEventTextToneBroadcast("encore", 2, DateTime.now(), "raw", "s1")))).commit();

        // Only configuring is needed: no listening and no permission, yet the stored event is
        // expected on the server.
        GarmevelManager.getConfiguredInstance(TOKEN, app);

        waitFor(() -> server.getLogs(TOKEN).size() == 1);
        assertEquals("encore", server.getLogs(TOKEN).get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void smartListeningRulesSwitchListeningOnAndOffByTheirTimes() throws Exception {
        // The rule's window opens an hour from now and lasts two hours; DateTime's toString gives
        // ISO-8601 text for the JSON.
        final DateTime start = DateTime.now().plusHours(1);
        final DateTime end = start.plusHours(2);
        server.putRule(TOKEN, "{\"id\":\"r1\",\"name\":\"Headliner\",\"type\":\"datetime\",\"timeZone\":\"UTC\",\"start\":\"" + start + "\",\"end\":\"" + end + "\"}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GarmevelManager manager = GarmevelManager.getConfiguredInstance(TOKEN, app);
        new GarmevelSmartListeningManager(manager).setEnabledOnSdk(true);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Both alarms are scheduled once the end alarm exists, and before the window opens the
        // session is inactive.
        waitFor(() -> alarmAt(alarms, end) != null);
        assertEquals(GarmevelManager.GARMEVEL_STATUS.INACTIVE, GarmevelSession.getInstance().getStatus());

        // Fixes the Joda clock one minute into the window so the rule is in force when the start
        // alarm fires.
        DateTimeUtils.setCurrentMillisFixed(start.plusMinutes(1).getMillis());
        alarms.fireAlarm(alarmAt(alarms, start));
        // Runs the main looper so work posted by the alarm finishes before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GarmevelManager.GARMEVEL_STATUS.LISTENING, GarmevelSession.getInstance().getStatus());

        // One minute past the end the window is over, and firing the end alarm is expected to stop
        // listening.
        DateTimeUtils.setCurrentMillisFixed(end.plusMinutes(1).getMillis());
        alarms.fireAlarm(alarmAt(alarms, end));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GarmevelManager.GARMEVEL_STATUS.INACTIVE, GarmevelSession.getInstance().getStatus());
    }

    @Test
    public void ruleOfAnotherTypeLeavesTheTimedRulesScheduled() throws Exception {
        final DateTime start = DateTime.now().plusHours(1);
        // A location rule is served ahead of the datetime rule; the test passes only if the timed
        // rule still gets its start alarm.
        server.putRule(TOKEN, "{\"id\":\"r0\",\"name\":\"Near the stage\",\"type\":\"location\"}");
        server.putRule(TOKEN, "{\"id\":\"r1\",\"name\":\"Headliner\",\"type\":\"datetime\",\"timeZone\":\"UTC\",\"start\":\"" + start + "\",\"end\":\"" + start.plusHours(2) + "\"}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        new GarmevelSmartListeningManager(GarmevelManager.getConfiguredInstance(TOKEN, app)).setEnabledOnSdk(true);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        waitFor(() -> alarmAt(alarms, start) != null);
    }

    @Test
    public void preloadedContentIsServedWithTheServerDown() throws Exception {
        // Content for tone 7 is marked for preloading, with an expiration far ahead.
        server.putContent(TOKEN, "{\"id\":\"p1\",\"toneId\":7,\"type\":\"notification\",\"title\":\"Doors open\",\"notificationText\":\"Welcome\",\"preload\":true,\"preloadExpiration\":\"2099-01-01T00:00:00Z\"}");
        GarmevelManager manager = GarmevelManager.getConfiguredInstance(TOKEN, app);
        // Waits until the preload cache holds the content, then stops the server so the fetch
        // below cannot reach it.
        waitFor(() -> PreloadManager.getInstance(app).getPreloadedContent().size() == 1);
        server.stop();
        receive("ACTION_PORTAL_CONTENT_FETCHED");

        // With the server down, the content for tone 7 is expected to come from the preload cache.
        new GarmevelContentManager(manager).fetchContentForId(7);

        waitFor(() -> received.size() == 1);
        GarmevelContent content = received.get(0).getParcelableExtra("EXTRA_PORTAL_CONTENT_OBJECT");
        assertEquals("p1", content.getId());
    }

    @Test
    public void invalidPayloadIsBroadcastRawAndNotLogged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GarmevelManager.getConfiguredInstance(TOKEN, app).startListening();
        receive("ACTION_DATA_TONE_HEARD");

        // A 256-byte payload of zeros, which the assertions below expect the SDK to reject as
        // invalid.
        HFlatNative.hearDataTone(new byte[256]);

        waitFor(() -> received.size() == 1);
        // No parsed data tone is attached, yet the raw bytes are still broadcast, and no broadcast
        // log is saved.
        assertNull(received.get(0).getParcelableExtra("EXTRA_DATA_TONE_HEARD"));
        assertEquals(256, received.get(0).getByteArrayExtra("EXTRA_DATA_TONE_HEARD_PAYLOAD").length);
        assertFalse(app.getSharedPreferences(GarmevelSession.PREFS_NAME, Context.MODE_PRIVATE).contains(GarmevelSession.PREFS_NAME + ".broadcastLog"));
    }

    @Test
    public void listeningNeedsATokenAndTheRecordAudioPermission() throws Exception {
        // A null token makes startListening throw InvalidConfigurationException.
        assertThrows(InvalidConfigurationException.class, GarmevelManager.getConfiguredInstance(null, app)::startListening);

        GarmevelManager manager = GarmevelManager.getConfiguredInstance(TOKEN, app);
        // With a token but no RECORD_AUDIO permission, startListening throws and the session stays
        // inactive.
        assertThrows(RecordingPermissionMissingException.class, manager::startListening);
        assertEquals(GarmevelManager.GARMEVEL_STATUS.INACTIVE, GarmevelSession.getInstance().getStatus());
    }

    /**
     * Registers one receiver for all the given actions; it stays registered until the next setUp
     * clears LocalBroadcastManager.
     */
    private void receive(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Returns the scheduled alarm whose trigger time equals the given instant to the millisecond,
     * or null if there is none.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmAt(ShadowAlarmManager alarms, DateTime time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime == time.getMillis()) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds; server calls answer on other threads.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds; the final check runs once
        // more and fails with "timed out" if the condition still does not hold.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Sets the named static field to null; getDeclaredField throws NoSuchFieldException if the
     * class has no such field.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
