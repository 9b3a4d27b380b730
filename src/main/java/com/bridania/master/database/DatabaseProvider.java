/*
 * Hands out database objects that are created on first use and then cached: one per app id for
 * app, user and proximity data, and one global instance. Every getter is synchronized on the class
 * and needs init to have stored a context first. The getters that take no app id read the active
 * app id from AppSettings on each call, so changing the active app changes which cached instance
 * they return.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.proximity.ProximityDatabase;

public class DatabaseProvider {

	private final static String TAG = DatabaseProvider.class.getSimpleName();
	
	/**
	 * Set by init. Each getter throws IllegalStateException while it is null.
	 */
	private static Context context;

	/**
	 * Keyed by app id. Each entry is created on first request and then reused, since nothing here
	 * removes entries.
	 */
	private static SparseArray<AppDatabase> appDatabases = new SparseArray<AppDatabase>();
	private static SparseArray<UserDatabase> userDatabases = new SparseArray<UserDatabase>();
	private static SparseArray<ProximityDatabase> proximityDatabases = new SparseArray<ProximityDatabase>();
	private static SparseArray<ProjectDatabase> projectDatabases = new SparseArray<ProjectDatabase>();
    /**
     * Created on the first call to getGlobalDatabase and not tied to any app id.
     */
    private static GlobalDatabase globalDatabase;

    @Deprecated
    public static synchronized Database getActiveAppDatabase() {
        final int appId = AppSettings.getInstance().getActiveAppId();
        return getAppDatabase(appId);
    }

    public static synchronized Database getAppDatabase(final int appId) {

        if(context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        // -999 means no app has been selected
        if(appId == -999) {
            throw new IllegalStateException("Active AppId not defined");
        }

        // Because the method is synchronized on the class, the lookup and the put happen as one
        // step, so two threads asking for the same appId get the same instance.
        AppDatabase database = appDatabases.get(appId);

        if(database == null) {
            database = new AppDatabase(context, appId);
            appDatabases.put(appId, database);
        }
        return database;
    }

    /**
     * The database of the active app.
     */
    public static synchronized Database getDatabase() {
        // Delegates to the deprecated getter, so it throws in the same cases when no app is
        // active.
        return getActiveAppDatabase();
    }

    public static synchronized Database getUserDatabase() {

        if(context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        final int appId = AppSettings.getInstance().getActiveAppId();
        UserDatabase database = userDatabases.get(appId);
        if(database == null) {
            database = new UserDatabase(context, appId);
            userDatabases.put(appId, database);
        }
        return database;
    }

    public static synchronized Database getProximityDatabase() {
    	if(context == null) {
    		throw new IllegalStateException("init() was not called first.");
    	}
    	
        final int appId = AppSettings.getInstance().getActiveAppId();

        if(appId == -999) {
            throw new IllegalStateException("Active AppId not defined");
        }

        ProximityDatabase database = proximityDatabases.get(appId);

        if(database == null) {
            database = new ProximityDatabase(context, appId);
            proximityDatabases.put(appId, database);
        }
        return database;
    }

    public static synchronized Database getGlobalDatabase() {
        if(context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        if(globalDatabase == null) {
            globalDatabase = new GlobalDatabase(context);
        }

        return globalDatabase;
    }

    public static final void init(final Context context) {
    	// Keeping the application context instead of the one passed in stops this static field
    	// from holding a shorter-lived context such as an Activity.
    	DatabaseProvider.context = context.getApplicationContext();
    }

}
