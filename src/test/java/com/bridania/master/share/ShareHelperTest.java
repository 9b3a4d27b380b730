/*
 * Checks ShareHelper.shareItem on a bare Activity. It fetches a short link for a stored artist
 * from the BackendServer that setUp applies to the app, then starts the system chooser. The
 * success test polls until the chooser has started. The failure test points the short-link URL at
 * a missing path and waits for the progress dialog to close. tearDown stops the server after each
 * test.
 */
package com.bridania.master.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Sharing a profile item: a short link for it, then the system chooser with the message.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
        server = new BackendServer();
        server.applyTo(app);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void artistIsSharedWithAShortLink() throws Exception {
        // Artist 101 comes from the bundled package; its share text must contain the name checked
        // below.
        Artist artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, 101, true);

        new ShareHelper(activity).shareItem(artist);
        Intent chooser = awaitStarted();

        // The chooser wraps the send intent in EXTRA_INTENT, so the message is read from that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("The Tidewaters"));
        // The link comes from the server: the text must end with the server's URL followed by
        // /s/1.
        assertTrue(text, text.endsWith(server.getUrl() + "/s/1"));
    }

    @Test
    public void failedShortLinkSharesNothing() throws Exception {
        // The short-link API setting now names a path under the server that the request cannot
        // use, so fetching the link fails.
        AppSettings.getAppConfig().store("GP_SHORT_LINK_API_URL", server.getUrl() + "/missing");
        Artist artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, 101, true);

        new ShareHelper(activity).shareItem(artist);
        // shareItem shows the progress dialog at once. The poll below waits for it to close once
        // the request has ended.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });

        // After the failed link no activity was started at all, not even the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Intent awaitStarted() throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it found, since
        // captured locals must be final.
        final Intent[] started = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from Robolectric's queue, so it is
                // kept the moment it is seen.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
