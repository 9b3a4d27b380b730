/*
 * Drives device push registration against a local backend with a GCM token already stored, so no
 * token is fetched here. Setup imports the bundled package so that push tags exist, and marks the
 * first user-visible tag as registered. GcmHelper.ensureRegistered returns the stored token, and
 * the upload then finishes in the background. The tests poll the global needsDeviceRegistration
 * flag, or also the push-device upload flag, until it clears, then read what the server received.
 */
package com.bridania.master.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Push registration: GcmHelper.ensureRegistered as BaseActivity.onCreate calls it, with a
 * token that RegistrationIntentService stored. Should later run through BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

    private Application app;
    private BackendServer server;
    private PushTag tag;

    @Before
    public void setUp() throws Exception {
        // Uses the plain Robolectric application without FreshDatabases; the package import below
        // fills the app database instead.
        app = RuntimeEnvironment.getApplication();
        server = Backend.start(app);
        // Imports the bundled package into the database for Backend.APP_ID so that PushTag queries
        // have rows to return.
        ModelCore.getInstance().importStream(new ByteArrayInputStream(Backend.bundledPackage(app).getBytes(StandardCharsets.UTF_8)), DatabaseProvider.getAppDatabase(Backend.APP_ID), false);
        // The first user-visible tag is marked registered so that it should appear in the Tags
        // array sent to the server.
        tag = PushTag.findUserVisible().get(0);
        tag.saveRegistered(true);
        // A stored token lets ensureRegistered return at once without asking GCM for one.
        AppSettings.getGcmSettings().setToken("gcm-token-36");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceRegistersWithItsPushTags() throws Exception {
        // The token comes back synchronously, while the registration request itself finishes in
        // the background.
        assertEquals("gcm-token-36", GcmHelper.ensureRegistered(app));

        // The needsDeviceRegistration flag clears only after the server has accepted the
        // registration.
        Backend.waitFor(() -> !AppSettings.getGlobalSettings().needsDeviceRegistration());
        final JsonObject registration = server.getRegistration(Backend.UDID);
        assertEquals("gcm-token-36", registration.get("DeviceToken").getAsString());
        assertEquals(String.valueOf(Backend.APP_ID), registration.get("AppId").getAsString());
        // Tags arrive as a JSON array, and the quotes around the name make this an exact element
        // match rather than a substring match.
        assertTrue(registration.getAsJsonArray("Tags").toString().contains("\"" + tag.displayName + "\""));
    }

    @Test
    public void registrationIsRetriedAfterTheServerWasDown() throws Exception {
        // With the server stopped, the background request fails; the 500 ms sleep lets that
        // attempt finish, and the flag stays set for a retry.
        server.stop();
        GcmHelper.ensureRegistered(app);
        Thread.sleep(500);
        assertTrue(AppSettings.getGlobalSettings().needsDeviceRegistration());

        // The replacement server is assigned to the field so that tearDown stops it.
        server = new BackendServer();
        // Because the flag is still set, this second call sends the registration again.
        GcmHelper.ensureRegistered(app);

        Backend.waitFor(() -> !AppSettings.getGlobalSettings().needsDeviceRegistration());
        assertEquals("gcm-token-36", server.getRegistration(Backend.UDID).get("DeviceToken").getAsString());
    }

    @Test
    public void withAnAccountThePushDeviceIsSentToIt() throws Exception {
        // The account feature must be enabled and a user signed up before a push device can be
        // uploaded for the auth token.
        Backend.setting(app, "GP_ENABLE_V3_USER_ACCOUNT", "true");
        Backend.signUp(app);
        // Nothing has been uploaded for this account before ensureRegistered runs.
        assertNull(server.getPushDevice(SessionStore.getAuthToken()));

        GcmHelper.ensureRegistered(app);

        // the registration and the upload each end in the background
        Backend.waitFor(() -> !AppSettings.getAppConfig().needsPushDeviceUpload() && !AppSettings.getGlobalSettings().needsDeviceRegistration());
        final JsonObject pushDevice = server.getPushDevice(SessionStore.getAuthToken());
        assertEquals("gcm-token-36", pushDevice.get("token").getAsString());
        assertEquals("Android", pushDevice.get("platform").getAsString());
    }
}
