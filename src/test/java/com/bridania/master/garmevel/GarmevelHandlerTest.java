/*
 * Tests how GarmevelHandler turns tone content into news. The first test resets the tone SDK's
 * singletons and serves a config and one web content from a local tone server. It enables Garmevel
 * through backend settings, launches the app and fakes hearing tone 42, then waits for a News row
 * and one notification. The second sends a content-fetched broadcast straight to the handler and
 * opens the notification's intent. The third serves a cut-off image from a raw socket and expects
 * the partial cache file to be deleted.
 */
package com.bridania.master.garmevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.social.news.GarmevelNewsDetailFragment;
import com.bridania.master.social.news.NewsDetailActivity;
import com.garmevel.hflat.HFlatApi;
import com.garmevel.hflat.HFlatNative;
import com.garmevel.sdk.GarmevelImageContent;
import com.garmevel.sdk.GarmevelWebContent;
import com.garmevel.sdk.internal.ApiClient;
import com.garmevel.sdk.internal.GarmevelSession;
import com.garmevel.sdk.internal.PreloadManager;
import com.garmevel.sdk.internal.SmartListeningManager;
import com.garmevel.sdk.internal.ToneBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GarmevelHandlerTest {

    @Test
    public void toneHeardAfterTheSplashStartsListeningBecomesANewsItem() throws Exception {
        // the tone SDK's singletons outlive a test; this one starts it afresh, with no capture
        // thread left taking the tones
        GarmevelSession.getInstance().stopListening();
        // Nulling these static fields makes the next getInstance build new objects; this includes
        // LocalBroadcastManager's, so receivers registered by earlier tests are dropped.
        for (Field field : new Field[] {GarmevelSession.class.getDeclaredField("instance"), PreloadManager.class.getDeclaredField("instance"),
                SmartListeningManager.class.getDeclaredField("instance"), HFlatApi.class.getDeclaredField("instance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        final Application app = FreshDatabases.start();
        final ToneBackendServer tones = new ToneBackendServer();
        // The config and content are stored under "tone-token", the same token set in the
        // AP_GARMEVEL_TOKEN setting below.
        tones.putApplication("tone-token", "{\"cacheOnWifiOnly\":false,\"cacheRefreshRate\":12,\"smartListeningEnabled\":false}");
        tones.putContent("tone-token", "{\"id\":\"c7\",\"toneId\":42,\"type\":\"web\",\"title\":\"Main stage\","
                + "\"notificationText\":\"Headliners in ten minutes\",\"url\":\"http://stage.example/\"}");
        // Points the SDK's API client at the local tone server.
        ApiClient.setBaseUrl(tones.getBaseUrl());
        Backend.setting(app, "AP_GARMEVEL_ENABLED", "true");
        Backend.setting(app, "AP_GARMEVEL_TOKEN", "tone-token");
        // The app holds the audio recording permission before launch.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try {
            AppStart.launch();
            // Fakes the native layer hearing tone 42, the toneId of the content served above.
            HFlatNative.hearIdTone(42, 1);

            // Polls until the content's title appears in News under its url; the cursor is closed
            // in finally on every poll.
            Backend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery(
                            "SELECT NewsTitle FROM News WHERE GarmevelContentUrl='http://stage.example/'");
                    try {
                        return cursor.moveToFirst() && "Main stage".equals(cursor.getString(0));
                    } finally {
                        cursor.close();
                    }
                }
            });
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification must exist for the single tone.
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
        } finally {
            // Listening is stopped and the server shut down even if the wait fails.
            GarmevelSession.getInstance().stopListening();
            tones.stop();
        }
    }

    @Test
    public void fetchedToneContentBecomesANewsItemAndANotificationThatOpensIt() throws Exception {
        final Application app = FreshDatabases.start();
        GarmevelHandler.start(app, false);

        final Intent fetched = new Intent("ACTION_PORTAL_CONTENT_FETCHED")
                .putExtra("EXTRA_PORTAL_CONTENT_OBJECT", new GarmevelWebContent("c1", "Meet the band", "Signing tent", "http://stage.example/"));
        // sendBroadcastSync runs the receivers on this thread before it returns, so the row and
        // the notification can be read right after without waiting.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(fetched);

        // The row is looked up by FeedId 9001; its NewsTitle comes from the content's third
        // constructor argument.
        final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery(
                "SELECT NewsTitle, GarmevelContentType, GarmevelContentUrl FROM News WHERE FeedId=9001");
        cursor.moveToFirst();
        assertEquals("Signing tent", cursor.getString(0));
        assertEquals("web", cursor.getString(1));
        assertEquals("http://stage.example/", cursor.getString(2));
        cursor.close();

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent is the one the notification would fire, so building the detail screen
        // from it checks the whole tap path.
        final Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        final Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(GarmevelNewsDetailFragment.class, shown.getClass());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.garmevel_news_detail_web_button).getVisibility());
    }

    @Test
    public void anImageCutOffMidDownloadIsNotKeptForTheNextOpening() throws Exception {
        final Application app = FreshDatabases.start();
        GarmevelHandler.start(app, false);
        final CountDownLatch cut = new CountDownLatch(1);
        // Port 0 takes any free port, with a backlog of 1, on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // answers with the first bytes of the image, then drops the connection when told (or
            // after ten seconds, so a failed wait leaves no thread behind)
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Sends the headers and one 4-byte chunk but no terminating zero-length chunk,
                    // so the client keeps waiting for more of the body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nPNG?\r\n".getBytes());
                    socket.getOutputStream().flush();
                    // Holds the connection open until the latch is released, at most 10 s.
                    cut.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // the test fails on its own wait
                }
            }).start();
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("ACTION_PORTAL_CONTENT_FETCHED").putExtra("EXTRA_PORTAL_CONTENT_OBJECT",
                    new GarmevelImageContent("c2", "Poster", "Tonight's poster", "http://127.0.0.1:" + server.getLocalPort() + "/poster.png", null)));
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Opening the detail screen from the notification's intent is what starts the image
            // download.
            Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup();

            // A one-element array lets the lambda store the file it finds.
            final File[] image = new File[1];
            // A file starting with garmevel_image shows the download has begun writing.
            Backend.waitFor(() -> (image[0] = cachedImage(app)) != null);
            // Releasing the latch lets the thread leave its try block, which closes the socket
            // mid-body.
            cut.countDown();

            // The partial file must be removed after the cut, so it cannot be reused at the next
            // opening.
            Backend.waitFor(() -> !image[0].exists());
        }
    }

    /**
     * Returns the first cache file whose name starts with garmevel_image, or null when none does;
     * listFiles gives no order.
     */
    private static File cachedImage(Context context) {
        for (File file : context.getCacheDir().listFiles()) {
            if (file.getName().startsWith("garmevel_image")) {
                return file;
            }
        }
        return null;
    }
}
