/*
 * Tests PackageSync's package download and user-data upload against a local BackendServer started
 * on the application. The splash sync is run by constructing PackageSync with a completion
 * callback and polling it, the resume path by running PackageDownloadTask directly, and the upload
 * by running UploadTask. addUserData writes four kinds of user rows, dirtyRows counts the rows
 * still flagged IsDirty across the user and app databases, and newsTitle reads news item 501 to
 * show which package ended up imported. The server field is stopped in tearDown, including when a
 * test replaces it.
 */
package com.bridania.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The package download and the user data upload through PackageSync as the splash and the resume
 * after three seconds call it; the download of a served package from the start is in StartTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageSyncTest {

    /**
     * Title of news item 501 in the bundled package; finding it means the bundled package, or a
     * served copy of it, was imported.
     */
    private static final String BUNDLED_TITLE = "Stage times are out";

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashFallsBackToTheBundledPackageWhenTheServerIsDown() throws Exception {
        server.stop();

        runSplashSync();

        // With no server to reach, the bundled package's news title is still imported.
        assertEquals(BUNDLED_TITLE, newsTitle(501));
    }

    @Test
    public void splashFallsBackToTheBundledPackageWhenTheServerHasNone() throws Exception {
        runSplashSync();

        assertEquals(BUNDLED_TITLE, newsTitle(501));
        // The request log shows the package was asked for under the app id before the bundled one
        // was used.
        assertTrue(server.getRequests().contains("GET /api/Events.svc/packages/" + Backend.APP_ID));
    }

    @Test
    public void resumeDownloadsThePackageAgain() throws Exception {
        server.putPackage(Backend.APP_ID, "en", Backend.bundledPackage(app));
        runSplashSync();
        // After the first sync the served package changes only in the news title, so a second
        // download can be told apart.
        server.putPackage(Backend.APP_ID, "en", Backend.bundledPackage(app).replace(BUNDLED_TITLE, "Stage times have changed"));

        // Runs the resume download on the thread pool and waits up to 20 seconds; get rethrows any
        // failure of the task.
        new PackageSync.PackageDownloadTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);

        assertEquals("Stage times have changed", newsTitle(501));
        // Two package requests are counted: one from the splash sync and one from this download.
        assertEquals(2, server.getRequests().stream().filter(r -> r.startsWith("GET /api/Events.svc/packages/")).count());
    }

    @Test
    public void userDataIsUploadedAfterTheImportAndMarkedClean() throws Exception {
        Backend.setting(app, "AP_USES_BUNDLED_PACKAGES", "false");
        server.putPackage(Backend.APP_ID, "en", Backend.bundledPackage(app));
        // Imports the bundled package into the app database up front so the POI and Events rows
        // exist for firstId and addUserData.
        ModelCore.getInstance().importStream(new ByteArrayInputStream(Backend.bundledPackage(app).getBytes(StandardCharsets.UTF_8)), DatabaseProvider.getAppDatabase(Backend.APP_ID), false);
        final long mapPinId = firstId("SELECT MapPinId FROM POI ORDER BY MapPinId");
        final long eventId = firstId("SELECT EventId FROM Events ORDER BY EventId");
        addUserData(mapPinId, eventId);
        // The token set here is expected in the upload's PushPackets as DeviceTokenId.
        AppSettings.getGcmSettings().setToken("push-token-7");

        runSplashSync();
        // Waits for exactly one upload packet and for every user row to be cleared of its IsDirty
        // flag.
        Backend.waitFor(() -> server.getPackets().size() == 1 && dirtyRows() == 0);

        final JsonObject packets = server.getPackets().get(0).getAsJsonObject("AllPackets");
        // Artist 4 is the like written by addUserData.
        assertEquals(4L, packets.getAsJsonObject("Likes").getAsJsonArray("LikePackets").get(0).getAsJsonObject().get("ArtistId").getAsLong());
        assertEquals(eventId, packets.getAsJsonObject("Schedule").getAsJsonArray("SchedulePackets").get(0).getAsJsonObject().get("EventId").getAsLong());
        assertEquals(mapPinId, packets.getAsJsonObject("MapPinLikes").getAsJsonArray("LikePackets").get(0).getAsJsonObject().get("MapPinId").getAsLong());
        // The tried row is keyed by MapPinId, and the upload is expected to send that id as
        // MenuItemId.
        assertEquals(mapPinId, packets.getAsJsonObject("MapPinItemTries").getAsJsonArray("TryPackets").get(0).getAsJsonObject().get("MenuItemId").getAsLong());
        final JsonObject device = packets.getAsJsonObject("UserDeviceInfo");
        assertEquals(Backend.UDID, device.get("Udid").getAsString());
        assertEquals("push-token-7", device.getAsJsonObject("PushPackets").get("DeviceTokenId").getAsString());
        assertFalse(device.get("GoogAdId").getAsString().isEmpty());
    }

    @Test
    public void uploadKeepsTheRowsDirtyWhenTheServerIsDownAndSendsThemLater() throws Exception {
        ModelCore.getInstance().importStream(new ByteArrayInputStream(Backend.bundledPackage(app).getBytes(StandardCharsets.UTF_8)), DatabaseProvider.getAppDatabase(Backend.APP_ID), false);
        addUserData(firstId("SELECT MapPinId FROM POI ORDER BY MapPinId"), firstId("SELECT EventId FROM Events ORDER BY EventId"));
        server.stop();

        new PackageSync.UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        // With the server down, the four rows from addUserData keep their IsDirty flag; the
        // assertion allows more dirty rows than these four.
        assertTrue(dirtyRows() >= 4);

        // A new server takes the second attempt, and tearDown stops this one because the field now
        // points to it.
        server = new BackendServer();
        new PackageSync.UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        assertEquals(1, server.getPackets().size());
        // One packet carries all the rows, and the successful upload clears every flag counted by
        // dirtyRows.
        assertEquals(0, dirtyRows());
    }

    private void runSplashSync() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        // Constructing PackageSync starts the sync; the callback sets the flag once it finishes,
        // so the object itself need not be kept.
        new PackageSync(app, () -> done.set(true));
        Backend.waitFor(done::get);
    }

    /**
     * A liked artist, a scheduled event, a liked pin and a tried menu item, written as the screens
     * write them.
     */
    private void addUserData(long mapPinId, long eventId) throws Exception {
        // The like is upserted on ArtistId with IsDirty set and LikedTime in Unix seconds, as the
        // artist screen writes it.
        final ContentValues like = new ContentValues();
        like.put("ArtistId", 4);
        like.put("IsLiked", 1);
        like.put("IsDirty", 1);
        like.put("LikedTime", System.currentTimeMillis() / 1000);
        ModelCore.upsert(DatabaseProvider.getUserDatabase(), "ArtistLikes", "ArtistId", like);

        // The event starts unscheduled in these databases, so one toggle schedules it.
        new ScheduledEvent(eventId).toggle();

        ((POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, mapPinId, false)).setFavorited(true);

        // The tried row goes into MapPinSaves with IsDirty set and TriedTime in Unix seconds.
        final ContentValues tried = new ContentValues();
        tried.put("MapPinId", mapPinId);
        tried.put("IsTried", 1);
        tried.put("IsDirty", 1);
        tried.put("TriedTime", System.currentTimeMillis() / 1000);
        DatabaseProvider.getUserDatabase().insert("MapPinSaves", tried);
    }

    /**
     * Sums three user-database tables and the app database's POI table; each row flagged IsDirty=1
     * counts once.
     */
    private int dirtyRows() {
        return count(DatabaseProvider.getUserDatabase().rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsDirty=1"))
                + count(DatabaseProvider.getUserDatabase().rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsDirty=1"))
                + count(DatabaseProvider.getUserDatabase().rawQuery("SELECT MapPinId FROM MapPinSaves WHERE IsDirty=1"))
                + count(DatabaseProvider.getAppDatabase(Backend.APP_ID).rawQuery("SELECT MapPinId FROM POI WHERE IsDirty=1"));
    }

    /**
     * Closes the cursor in finally so it is released even when getCount throws.
     */
    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Returns the first id the query yields; an empty result makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private static long firstId(String sql) {
        final List<Long> ids = ModelQueries.readIdList(DatabaseProvider.getAppDatabase(Backend.APP_ID).rawQuery(sql));
        return ids.get(0);
    }

    private static String newsTitle(long newsId) {
        final Cursor c = DatabaseProvider.getAppDatabase(Backend.APP_ID).rawQuery("SELECT NewsTitle FROM News WHERE NewsId=?", new String[]{String.valueOf(newsId)});
        try {
            // Returns null when no news row has this id.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
