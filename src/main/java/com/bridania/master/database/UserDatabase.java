/*
 * Per-app database of user state (scheduled events, artist likes, and saved map pins and points of
 * interest) at schema version 2. A migration from version 1 only adds the POISaves table.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

public class UserDatabase extends Database {

    UserDatabase(Context context, int appId) {
        // The file name is a configured prefix, a dash and the app id, so app 7 gets "prefix-7"
        // and each app keeps its own file.
        super(context, AppSettings.getInstance().getString(AppResources.StringRes.GP_DB_NAME_PREFIX_USER) + "-" + appId);
    }

    @Override
    public final int getVersion() {
        return 2;
    }

    @Override
    protected final void onCreate() {
        // Fresh installs get all four tables at once, so they never go through onUpgrade.
        execSQL("CREATE TABLE IF NOT EXISTS ScheduledEvents(EventId INTEGER PRIMARY KEY,IsDirty INTEGER,IsScheduled INTEGER,ScheduledTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSQL("CREATE TABLE IF NOT EXISTS ArtistLikes(ArtistId INTEGER PRIMARY KEY,IsDirty INTEGER,IsLiked INTEGER,LikedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        // Unlike the first two tables, this one and POISaves have no primary key, so the schema
        // accepts duplicate MapPinId rows.
        execSQL("CREATE TABLE IF NOT EXISTS MapPinSaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSQL("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
    }

    @Override
    protected final int onUpgrade(int oldVersion, int newVersion) {

        switch(oldVersion) {

            // I only need to migrate the new table
            case 1:

                // Must stay identical to the POISaves statement in onCreate, and IF NOT EXISTS
                // makes it harmless when the table already exists.
                execSQL("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
                break;
        }
        // Any oldVersion other than 1 runs no statements and still returns newVersion.
        return newVersion;
    }

}
