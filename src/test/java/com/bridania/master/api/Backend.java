package com.bridania.master.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the backend tests share: the setup MyApplication.onCreate does, a started server the app's
 * URL settings point at, and waiting while the main looper runs.
 */
public final class Backend {

    public static final int APP_ID = 1001;
    public static final String UDID = "udid-backend-test";

    public static BackendServer start(Application app) throws IOException {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UDID);
        final BackendServer server = new BackendServer();
        server.applyTo(app);
        AppContext.setContext(app);
        DatabaseProvider.init(app);
        AppSettings.init(app);
        return server;
    }

    /**
     * The bundled package, as the splash falls back to it.
     */
    public static String bundledPackage(Application app) throws IOException {
        return AppUtils.readStreamToString(app.getAssets().open("pkgs/" + APP_ID + "/package.json"));
    }

    public static void setting(Application app, String name, String value) {
        app.getSharedPreferences("app_settings", Application.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    /**
     * Signs this device up for an anonymous account on the server, as the start does with accounts on.
     */
    public static void signUp(Context context) throws Exception {
        final AtomicBoolean signedUp = new AtomicBoolean();
        MasterApi.postToUrl(context, MasterApi.getAnonymousUserUrl(), new MasterApi.ResultCallback() {
            @Override
            public void onSuccess() {
                signedUp.set(true);
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(signedUp::get);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
