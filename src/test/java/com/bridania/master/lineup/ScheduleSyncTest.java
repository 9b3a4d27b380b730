/*
 * Runs ScheduleSync against a local HTTP server that lives inside the test process. setUp clears
 * the shared syncing flag and the password, starts a server on a free port and stores its sync
 * address in the app config, so each sync posts there. The handler appends each request body to
 * requests and answers with whatever status and reply the test set, which must be set before sync
 * is called. sync() registers a callback that writes its code into result, then waits until that
 * code is no longer -1. The tests expect 0 on success, 1 for a reply without a schedule, a server
 * error, an unreachable server or a sync already running, and 2 when a login is needed.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.master.config.AppConfig;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {

    private HttpServer server;
    private int status;
    private String reply;
    private final StringBuilder requests = new StringBuilder();
    /**
     * A one-element array lets the anonymous callback write the code; -1 means no result yet and
     * must be restored before a second sync in the same test.
     */
    private final int[] result = {-1};

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
        // The syncing flag is static, and the refusal test leaves it true, so it is cleared here
        // or later syncs would be refused.
        ScheduleSync.syncing = false;
        AppConfig.setSyncPassword(null);

        // Port 0 lets the system pick a free port; the port actually bound is read back when the
        // URL is stored.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Schedule.svc/sync", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final InputStream in = exchange.getRequestBody();
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                // Reads until read returns 0 or -1 at end of stream, collecting the whole body
                // before answering.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // Every request body is appended in order, so a test that syncs twice sees both
                // bodies joined.
                requests.append(body.toString("UTF-8"));
                final byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                // The content length is the byte length of the UTF-8 reply, not its character
                // count.
                exchange.sendResponseHeaders(status, bytes.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        AppSettings.getAppConfig().store("AP_SCHEDULE_SYNC_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/Schedule.svc/sync");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void logIn() {
        AppSettings.getInstance().setSyncUsername("fan");
        AppConfig.setSyncPassword("secret");
    }

    private int sync() throws Exception {
        ScheduleSync.sync(new ScheduleSync.SyncCallback() {
            @Override
            public void onSyncResult(int code) {
                result[0] = code;
            }
        });
        LineupScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != -1;
            }
        });
        return result[0];
    }

    @Test
    public void syncSendsTheChangesAndTakesTheServersSchedule() throws Exception {
        logIn();
        // The toggle makes 1001 the local change that is expected in EventsToAdd.
        new ScheduledEvent(1001).toggle();
        status = 200;
        reply = "{\"UserEvents\":[1004,1005]}";

        assertEquals(0, sync());

        final JSONObject sent = new JSONObject(requests.toString());
        assertEquals("fan", sent.getString("Username"));
        assertEquals("1001", sent.getString("EventsToAdd"));
        assertEquals("", sent.getString("EventsToRemove"));
        // Compared as sets so the order of the stored ids does not matter; the server's list
        // replaces the local 1001.
        assertEquals(new HashSet<Long>(Arrays.asList(1004L, 1005L)),
                new HashSet<Long>(ScheduledEvent.loadEventIds(DatabaseProvider.getUserDatabase())));
        // The synced ids are stored as a comma-separated string.
        assertEquals(new HashSet<String>(Arrays.asList("1004", "1005")),
                new HashSet<String>(Arrays.asList(AppSettings.getInstance().getSyncedEventIds().split(","))));
    }

    @Test
    public void aReplyWithoutTheScheduleKeepsTheLocalOne() throws Exception {
        logIn();
        new ScheduledEvent(1001).toggle();
        status = 200;
        reply = "{}";

        assertEquals(1, sync());
        // A reply without UserEvents gives code 1 and leaves 1001 as the only scheduled event.
        assertEquals(Arrays.asList(1001L), ScheduledEvent.loadEventIds(DatabaseProvider.getUserDatabase()));
    }

    @Test
    public void badLoginAsksForTheLoginAgain() throws Exception {
        logIn();
        status = 401;
        reply = "{\"ResponseMessage\":\"Bad Login\"}";

        assertEquals(2, sync());
    }

    @Test
    public void otherServerErrorsAndAnUnreachableServerAreNetworkErrors() throws Exception {
        logIn();
        status = 500;
        reply = "{\"ResponseMessage\":\"Busy\"}";
        assertEquals(1, sync());

        // Reset so the second wait does not end on the first sync's code.
        result[0] = -1;
        // With the server stopped, the connection fails, and that must also give code 1.
        server.stop(0);
        assertEquals(1, sync());
    }

    @Test
    public void aLoginOutlivesARestart() throws Exception {
        logIn();
        restart();
        status = 200;
        reply = "{\"UserEvents\":[]}";

        assertEquals(0, sync());
        // The password still reached the request after the restart, so it came from stored state
        // and not from the cleared static fields.
        assertEquals("secret", new JSONObject(requests.toString()).getString("Password"));
    }

    /**
     * What a new process forgets: the settings' static fields and the open databases.
     */
    private static void restart() throws Exception {
        // Clears every static field of AppConfig that is not final; final fields are skipped
        // because reflection cannot set them here.
        for (Field field : AppConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        FreshDatabases.start();
    }

    @Test
    public void withoutCredentialsNothingIsSent() throws Exception {
        // There is no logIn, so the username is unset and setUp has made the password null; the
        // result is code 2 and an empty request log.
        assertEquals(2, sync());
        assertEquals("", requests.toString());
    }

    @Test
    public void aSyncWhileOneRunsIsRefused() throws Exception {
        logIn();
        // Marks a sync as already running; setUp clears the flag again for the next test.
        ScheduleSync.syncing = true;

        assertEquals(1, sync());
        // The pause gives any background request time to reach the server before the log is
        // checked.
        Thread.sleep(200);
        assertTrue(requests.length() == 0);
    }
}
