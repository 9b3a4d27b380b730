package com.bridania.master.database;

import android.app.Application;
import android.util.SparseArray;

import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Starts a test as a fresh process would for the data layer: the open databases of earlier tests
 * are forgotten, then the steps MyApplication.onCreate takes (AppContext.setContext,
 * DatabaseProvider.init, AppSettings.init) run on the test's application.
 */
public final class FreshDatabases {

    /**
     * The path PackageSync opens for app 1001 after the first launch.
     */
    public static final String BUNDLED_PACKAGE = "pkgs/1001/package.json";

    private FreshDatabases() {
    }

    public static Application start() throws Exception {
        for (String name : new String[]{"appDatabases", "userDatabases", "proximityDatabases", "projectDatabases"}) {
            Field field = DatabaseProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            ((SparseArray<?>) field.get(null)).clear();
        }
        Field global = DatabaseProvider.class.getDeclaredField("globalDatabase");
        global.setAccessible(true);
        global.set(null, null);
        ModelCore.clearCaches();

        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        DatabaseProvider.init(app);
        AppSettings.init(app);
        return app;
    }

    /**
     * Imports the bundled package into app 1001's database, as PackageSync does when no download
     * is available.
     */
    public static Database importBundledPackage() throws Exception {
        Database db = DatabaseProvider.getAppDatabase(1001);
        InputStream stream = AppContext.context.getAssets().open(BUNDLED_PACKAGE);
        ModelCore.getInstance().importStream(stream, db, false);
        return db;
    }

    /**
     * A user database opened afresh on the file of app 1001, as after a restart.
     */
    public static Database reopenUserDatabase() {
        DatabaseProvider.getUserDatabase().sqlite.close();
        return new UserDatabase(AppContext.context, 1001);
    }
}
