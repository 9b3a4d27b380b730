package com.bridania.master.mymenu;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;

import java.util.List;

/**
 * The user's "my menu" state of one map pin, from the POISaves table of the user database. The
 * callers write the row themselves.
 */
public final class PoiMyMenuState {

    public final Database database;
    public final long mapPinId;
    public boolean isUserMenu;
    public boolean isTried;
    public boolean isDirty;

    public PoiMyMenuState(long mapPinId) {
        this.mapPinId = mapPinId;
        this.database = DatabaseProvider.getUserDatabase();
        Cursor c = database.rawQuery("SELECT IsUserMenu, IsTried, IsDirty FROM POISaves WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});
        try {
            if (c.moveToFirst()) {
                isUserMenu = c.getInt(0) == 1;
                isTried = c.getInt(1) == 1;
                isDirty = c.getInt(2) == 1;
            }
        } finally {
            c.close();
        }
    }

    /**
     * A tried pin is one the user has reviewed.
     */
    public boolean isReviewed() {
        return isTried;
    }

    /**
     * Every pin that has a row, so a caller knows whether to update or insert.
     */
    public static List<Long> getSavedPinIds(Database db) {
        return ModelQueries.readIdList(db.rawQuery("SELECT MapPinId FROM POISaves"));
    }
}
