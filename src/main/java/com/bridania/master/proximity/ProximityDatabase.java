package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.settings.AppSettings;

/**
 * Per-app file for proximity data, named like the app database with a "-proximity-" infix, for
 * example "<prefix>-proximity-42". It is created empty; no table of the app lives in it.
 */
public class ProximityDatabase extends Database {

    public ProximityDatabase(Context context, int appId) {
        super(context, AppSettings.getInstance().getString(AppResources.ConfigKey.GP_DB_NAME_PREFIX_APP) + "-proximity-" + appId);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        return newVersion;
    }
}
