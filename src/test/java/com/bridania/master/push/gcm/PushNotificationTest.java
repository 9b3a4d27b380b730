/*
 * Feeds push messages straight into GCMIntentService.onMessageReceived and checks the stored News
 * rows and the posted notifications. Messages are string bundles built from key and value pairs,
 * and stored text is read back by NewsId. A message with only "id" is stored under the negated id,
 * while a "push_id" is used as is and also becomes the notification id. The registration tests run
 * RegistrationIntentService.onHandleIntent off and on the calling thread to show that a token is
 * stored only when called off it. Each test gets fresh databases and its own local backend.
 */
package com.bridania.master.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.news.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private NotificationManager notificationManager;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        server = Backend.start(app);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments alternate key, value; an odd count runs past the end of the array.
     */
    private static Bundle message(String... keysAndValues) {
        final Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * Returns the text of the News row with that id, or null when there is no such row.
     */
    private static String newsText(long newsId) {
        final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT NewsText FROM News WHERE NewsId=" + newsId);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void pushIsStoredAsNewsAndNotifiedWithItsDetailScreen() {
        // A message carrying only "id" 42 is stored as NewsId -42, as the assertion below reads
        // it.
        Robolectric.setupService(GCMIntentService.class).onMessageReceived("sender", message("message", "Gates open at noon", "id", "42"));

        assertEquals("Gates open at noon", newsText(-42));
        final Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // The notification's content intent must open NewsDetailActivity, carrying the message
        // text in "push_message".
        final Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Gates open at noon", opened.getStringExtra("push_message"));
    }

    @Test
    public void pushWithServerIdIsStoredAndNotifiedUnderThatId() {
        // With "push_id" 77, both the News row and the notification use 77 directly, without
        // negation.
        Robolectric.setupService(GCMIntentService.class).onMessageReceived("sender",
                message("message", "Rain expected", "push_id", "77", "created_date", "1700000000"));

        assertEquals("Rain expected", newsText(77));
        assertNotNull(shadowOf(notificationManager).getNotification(77));
    }

    @Test
    public void anEarlierPushStillOpensItsOwnMessage() {
        final GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        service.onMessageReceived("sender", message("message", "Rain expected", "push_id", "77"));
        service.onMessageReceived("sender", message("message", "Sun at last", "push_id", "78"));

        // After a second push arrives, notification 77's intent still carries its own text, so the
        // two notifications do not share extras.
        final Intent opened = shadowOf(shadowOf(notificationManager).getNotification(77).contentIntent).getSavedIntent();
        assertEquals("Rain expected", opened.getStringExtra("push_message"));
    }

    @Test
    public void pushWithoutMessageShowsItsDefaultTextAndStoresNothing() {
        // A bundle with only "default" still posts one notification but adds no row to News.
        Robolectric.setupService(GCMIntentService.class).onMessageReceived("sender", message("default", "Hello"));

        assertEquals(1, shadowOf(notificationManager).size());
        final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT COUNT(*) FROM News");
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void pushIsDroppedWhenPushIsDisabled() {
        // Push is switched off through the AP_PUSH_ENABLED string in the app_settings prefs, which
        // the service reads when the message arrives.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("AP_PUSH_ENABLED", "false").commit();

        Robolectric.setupService(GCMIntentService.class).onMessageReceived("sender", message("message", "Gates open", "id", "1"));

        // Neither a News row (-1 for "id" 1) nor a notification may appear while push is disabled.
        assertNull(newsText(-1));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void registrationSendsTheNewTokenToTheBackend() throws Exception {
        final RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);
        // The token request only runs off the calling thread, as the last test shows, so
        // onHandleIntent runs on a separate thread and join waits for it.
        final Thread registration = new Thread(() -> service.onHandleIntent(new Intent(app, RegistrationIntentService.class)));
        registration.start();
        registration.join();

        final String token = AppSettings.getGcmSettings().getToken();
        assertFalse(token.isEmpty());

        // The new token is sent to the backend in the background; once the registration flag
        // clears, the server holds the same token.
        Backend.waitFor(() -> !AppSettings.getGlobalSettings().needsDeviceRegistration());
        assertEquals(token, server.getRegistration(Backend.UDID).get("DeviceToken").getAsString());
    }

    @Test
    public void tokenIsNotRequestedOnTheMainThread() {
        // Called directly on the test thread, onHandleIntent leaves the stored token empty.
        Robolectric.setupService(RegistrationIntentService.class).onHandleIntent(new Intent());

        assertTrue(AppSettings.getGcmSettings().getToken().isEmpty());
    }
}
