package com.bridania.master.userdata;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;

import java.util.List;

/**
 * The user's state of one menu item, from the MapPinSaves table of the user database. The item
 * id is stored in the MapPinId column, so mapPinId and menuItemId are the same value.
 */
public final class MapPinMenuState {

    public final Database database;
    public final long mapPinId;
    public final long menuItemId;
    public boolean tried;
    public boolean dirty;
    /**
     * When the item was last marked tried, in seconds.
     */
    public long timestamp;

    public MapPinMenuState(long mapPinId) {
        this.mapPinId = this.menuItemId = mapPinId;
        this.database = DatabaseProvider.getUserDatabase();
        Cursor c = database.rawQuery("SELECT IsTried, IsDirty, TriedTime FROM MapPinSaves WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});
        try {
            if (c.moveToFirst()) {
                tried = c.getInt(0) == 1;
                dirty = c.getInt(1) == 1;
                timestamp = c.getLong(2);
            }
        } finally {
            c.close();
        }
    }

    /**
     * A tried item is one the user has reviewed.
     */
    public boolean isReviewed() {
        return tried;
    }

    /**
     * Items whose change is not uploaded yet.
     */
    public static List<Long> getIds(Database db) {
        return ModelQueries.readIdList(db.rawQuery("SELECT MapPinId FROM MapPinSaves WHERE IsDirty=1"));
    }
}
