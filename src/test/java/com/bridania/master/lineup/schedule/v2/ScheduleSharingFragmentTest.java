/*
 * Robolectric tests for schedule sharing on the My Schedule tab. A local HttpServer answers every
 * share-code request with one fixed code, while ParseServer and Sharing supply sign-in and shared
 * objects for the friends tests. The tests check that sharing requests a code and hands it to a
 * chooser, that one user's scheduled events reach a friend's list, and that nothing is shared
 * without sign-in.
 */
package com.bridania.master.lineup.schedule.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.AppStart;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.config.AppConfig;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupScreens;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.sharing.ParseServer;
import com.bridania.master.sharing.Sharing;
import com.bridania.master.userdata.ScheduledEvent;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingFragmentTest {

    /**
     * Share-code server whose port is picked at start and written into the app config in setUp.
     */
    private HttpServer server;
    /**
     * Path of the last request the server received, read by the first test.
     */
    private String requestedPath;
    /**
     * Set only by the tests that start Sharing, so tearDown stops it only then.
     */
    private ParseServer parse;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();

        // Port 0 lets the system pick a free port, which getAddress reads back for GP_SHARE_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records the path, then replies 200 with a JSON body holding share code HX42,
                // whatever was asked.
                requestedPath = exchange.getRequestURI().getPath();
                final byte[] bytes = "{\"share_code\":\"HX42\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The content length is sent up front as the byte count, so the body must be
                // exactly these bytes.
                exchange.sendResponseHeaders(200, bytes.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        AppSettings.getAppConfig().store("GP_SHARE_URL", "http://127.0.0.1:" + server.getAddress().getPort());
        // Schedule sharing is switched on so that the share menu item is handled.
        AppSettings.getAppConfig().store("GP_SHARING_SCHEDULE_ENABLED", "true");
    }

    @After
    public void tearDown() throws Exception {
        // A delay of zero stops the server at once.
        server.stop(0);
        if (parse != null) {
            Sharing.stop(parse);
        }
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

        // Feeds the share menu item straight to the fragment, which must be found on the tab above
        // or this call fails.
        sharing.onOptionsItemSelected(new RoboMenuItem(ScheduleSharingFragment.MENU_SHARE));
        // The share code comes back from a network request, so the test waits until the activity
        // has started something.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        // The share request went to this path, and the chooser wraps an intent whose text ends
        // with the code the server sent.
        assertEquals("/timelines/1001/1", requestedPath);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("HX42"));
    }

    @Test
    public void friendsSharingTabListsTheEventsTheUserScheduled() throws Exception {
        // Starts the Parse server; tearDown stops it through the parse field.
        parse = Sharing.start(RuntimeEnvironment.getApplication());
        // Ann schedules two events and opens her lineup, which shares them
        Sharing.signIn("100", "Ann", "Lee", "200", "Ben Hart");
        new ScheduledEvent(1001).toggle();
        new ScheduledEvent(1002).toggle();
        LineupScreens.start(LineupTabActivity.class, mySchedule());
        // A single ScheduleShare object means Ann's schedule has been shared.
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parse.objects("ScheduleShare").size() == 1;
            }
        });

        // Ben, her friend, with nothing scheduled himself, opens his
        new ScheduledEvent(1001).toggle();
        new ScheduledEvent(1002).toggle();
        Sharing.signIn("200", "Ben", "Hart", "100", "Ann Lee");
        // Ben's tab; the friends' schedules fill the last row of the fragment's list.
        final ScheduleSharingFragment sharing = sharingFragment(LineupScreens.start(LineupTabActivity.class, mySchedule()));
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any text to appear in that last row.
                return friendTexts(sharing).size() > 0;
            }
        });

        final List<String> texts = friendTexts(sharing);
        // The first text is the friend's name, followed by the names of her scheduled events.
        assertEquals("Ann Lee", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The Tidewaters", "Amara Quay")));
    }

    @Test
    public void withoutSignInNothingIsSharedAndNoFriendIsShown() throws Exception {
        // A backend is started as well, and the finally block stops it even if an assertion fails.
        final BackendServer backend = Backend.start(RuntimeEnvironment.getApplication());
        parse = Sharing.start(RuntimeEnvironment.getApplication());
        // A location and a request to share it are set, yet with nobody signed in, the start must
        // create neither LocationShare nor ScheduleShare objects.
        Sharing.standAt(RuntimeEnvironment.getApplication(), 50.7196, -1.8805);
        try {
            Sharing.shareMyLocation();
            AppStart.launch();
            final ScheduleSharingFragment sharing = sharingFragment(LineupScreens.start(LineupTabActivity.class, mySchedule()));
            // A set list adapter shows that the fragment has loaded before the checks run.
            LineupScreens.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((ListView) sharing.getView().findViewById(android.R.id.list)).getAdapter() != null;
                }
            });

            assertTrue(parse.objects("ScheduleShare").isEmpty());
            assertTrue(parse.objects("LocationShare").isEmpty());
            assertTrue(friendTexts(sharing).isEmpty());
        } finally {
            backend.stop();
        }
    }

    private static Intent mySchedule() {
        return LineupTabActivity.createIntentForTab(RuntimeEnvironment.getApplication(), AppConfig.TabType.MY_SCHEDULE);
    }

    /**
     * Returns the first ScheduleSharingFragment among the activity's fragments, or null when none
     * is added.
     */
    private static ScheduleSharingFragment sharingFragment(LineupTabActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScheduleSharingFragment) {
                return (ScheduleSharingFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The texts below the user's own schedule: the friends' schedules.
     */
    private static List<String> friendTexts(ScheduleSharingFragment sharing) {
        final ListView list = (ListView) sharing.getView().findViewById(android.R.id.list);
        // Takes the adapter's last row as the friends section; with no adapter yet, the result is
        // an empty list.
        final View friends = list.getAdapter() == null ? null : list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return friends == null ? Arrays.<String>asList() : AppStart.visibleTexts(friends);
    }
}
