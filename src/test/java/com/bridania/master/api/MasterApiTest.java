/*
 * Drives the account calls of MasterApi against a local BackendServer and checks both what the
 * device keeps in SessionStore and which requests reached the server. setUp starts the server with
 * Backend.start and turns GP_ENABLE_V3_USER_ACCOUNT on, so every test begins with a server whose
 * URLs the app already uses. Each request goes through call, which clears the shared result field,
 * sends the request and spins the main looper until the shared callback has written 1 or -1.
 */
package com.bridania.master.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.bridania.master.AppStart;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user account through MasterApi as the splash calls it with GP_ENABLE_V3_USER_ACCOUNT on:
 * expired and refused tokens of a stored account; the anonymous account made at the start is in
 * StartTest, and pulled push messages shown in the news are in
 * NewsAndNotificationsTest.pushesPulledForTheAccountShowInNotifications.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterApiTest {

    private Application app;
    private BackendServer server;

    /**
     * 1 for onSuccess, -1 for onFailure.
     */
    private volatile int result;

    /**
     * One callback shared by every request of a test, so each call must reset result before it
     * sends.
     */
    private final MasterApi.ResultCallback callback = new MasterApi.ResultCallback() {
        @Override
        public void onSuccess() {
            result = 1;
        }

        @Override
        public void onFailure() {
            result = -1;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start(app);
        // The setting goes into the same preferences file AppSettings reads, so the account paths
        // below are taken.
        Backend.setting(app, "GP_ENABLE_V3_USER_ACCOUNT", "true");
    }

    @After
    public void tearDown() {
        // The Facebook SDK keeps the current profile and token in static state, so they are
        // cleared here or the next test would start signed in.
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
        server.stop();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRepeated() throws Exception {
        call(() -> MasterApi.postToUrl(app, MasterApi.getAnonymousUserUrl(), callback));
        final String expired = SessionStore.getAuthToken();
        // After this the stored token is refused, so the next fetch has to refresh it before it
        // can succeed.
        server.expireAccessTokens();
        server.addPushNotification(43, "Rain plan", "The tent stays open.");

        call(() -> MasterApi.fetchPushNotifications(app, callback));

        assertEquals(1, result);
        assertNotEquals(expired, SessionStore.getAuthToken());
        assertTrue(server.getRequests().contains("POST /v3/users/sign_in"));
        // The pulled message 43 is looked up as news row -43, under its negated id.
        assertEquals("Rain plan", newsTitle(-43));
    }

    @Test
    public void refusedRefreshTokenDropsTheSession() throws Exception {
        call(() -> MasterApi.postToUrl(app, MasterApi.getAnonymousUserUrl(), callback));
        server.expireAccessTokens();
        // With a refresh token the server won't accept, the refresh fails and the account has to
        // be dropped instead of retried.
        AppSettings.getSessionStore().setRefreshToken("not-a-refresh-token");

        call(() -> MasterApi.fetchPushNotifications(app, callback));

        assertEquals(-1, result);
        assertNull(SessionStore.getAccount());
    }

    @Test
    public void aFacebookSignInInSettingsRegistersTheUserAndSendsItsAnalytics() throws Exception {
        FreshDatabases.start();
        AppStart.tap(AppStart.launch(), "Settings");
        // Opening the app signs up an anonymous account first; the Facebook sign-in further down
        // needs that account to exist.
        Backend.waitFor(() -> SessionStore.getAccount() != null);

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
        Profile.setCurrentProfile(new Profile("42", "Ada", "Quay"));

        // Analytics are looked up under the token that is current after the sign-in, so the wait
        // ends only once they have been sent with that session.
        Backend.waitFor(() -> !server.getAnalytics(SessionStore.getAuthToken()).isEmpty());
        assertTrue(server.getRequests().contains("POST /v3/users"));
        assertEquals("42", server.getAnalytics(SessionStore.getAuthToken()).get(0).getAsJsonObject("analytic")
                .getAsJsonObject("capture").getAsJsonObject("device_id_with_facebook_id").get("facebook_id").getAsString());
    }

    @Test
    public void serverDownFailsTheSignUp() throws Exception {
        // Stopped before the first request, so the sign-up fails without ever getting a reply.
        server.stop();

        call(() -> MasterApi.postToUrl(app, MasterApi.getAnonymousUserUrl(), callback));

        assertEquals(-1, result);
        assertNull(SessionStore.getAccount());
    }

    private void call(Runnable request) throws Exception {
        // Reset first, or the result of an earlier request would end the wait at once.
        result = 0;
        request.run();
        Backend.waitFor(() -> result != 0);
    }

    private static String newsTitle(long newsId) {
        final Cursor c = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT NewsTitle FROM News WHERE NewsId=?", new String[]{String.valueOf(newsId)});
        try {
            // Returns null when no row has that id; the finally block closes the cursor either
            // way.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
