package com.bridania.master.lineup.schedule.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupScreens;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.settings.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingFragmentTest {

    private HttpServer server;
    private String requestedPath;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestedPath = exchange.getRequestURI().getPath();
                final byte[] bytes = "{\"share_code\":\"HX42\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        AppSettings.getAppConfig().store("GP_SHARE_URL", "http://127.0.0.1:" + server.getAddress().getPort());
        AppSettings.getAppConfig().store("GP_SHARING_SCHEDULE_ENABLED", "true");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void sharingHandsTheShareCodeToTheShareSheet() throws Exception {
        final LineupTabActivity activity = LineupScreens.start(LineupTabActivity.class,
                LineupTabActivity.createIntentForTab(RuntimeEnvironment.getApplication(), com.bridania.master.config.AppConfig.TabType.MY_SCHEDULE));
        ScheduleSharingFragment sharing = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScheduleSharingFragment) {
                sharing = (ScheduleSharingFragment) fragment;
            }
        }

        sharing.onOptionsItemSelected(new RoboMenuItem(ScheduleSharingFragment.MENU_SHARE));
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        assertEquals("/timelines/1001/1", requestedPath);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("HX42"));
    }
}
