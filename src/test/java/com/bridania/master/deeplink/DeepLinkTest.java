package com.bridania.master.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.social.news.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
    }

    @Test
    public void fetchedNewsLinkOpensTheNewsItemAtOnce() {
        final ContentValues values = new ContentValues();
        values.put("NewsId", 5L);
        values.put("NewsTitle", "Set times");
        values.put("NewsText", "Out now");
        values.put("CreatedDate", 1700000000L);
        values.put("FeedId", 1);
        // News row 5 is stored in the active app database before the link arrives.
        DatabaseProvider.getActiveAppDatabase().insert("News", values);

        // With is_updated set, the activity goes straight to the stored item and does not download
        // first.
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://news?id=5&appId=1001")).putExtra("is_updated", true);
        final DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();

        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5L, opened.getLongExtra("OpenNewsItemById", -1));
    }

    @Test
    public void linkedNewsIsFetchedAndOpenedAfterTheLoadingScreen() throws Exception {
        final BackendServer server = Backend.start(RuntimeEnvironment.getApplication());
        try {
            // The server's package for app 1001 in English contains news 6, so the fetch has
            // something to import.
            server.putPackage(1001, "en", "{\"Package\":[{\"News\":[{\"NewsId\":6,\"NewsTitle\":\"Set times\","
                    + "\"NewsText\":\"Out now\",\"CreatedDate\":1700000000,\"FeedId\":1}]}]}");

            final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://news?id=6&appId=1001"));
            final DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
            // Polls for at most 100 × 50 ms, about five seconds, until the download has finished
            // and the open is waiting on the loading screen.
            for (int i = 0; i < 100 && !activity.pendingLoad; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.pendingLoad);
            // Nothing may open while the loading screen is still up.
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Moves the main looper's clock on two seconds, so the delayed open runs without any
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            final Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(6L, opened.getLongExtra("OpenNewsItemById", -1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLinkWithoutANumericIdClosesWithoutOpeningAnything() {
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://news?id=latest&appId=1001"));
        final DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();

        // "latest" is not a numeric id, so the activity finishes without starting anything.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
