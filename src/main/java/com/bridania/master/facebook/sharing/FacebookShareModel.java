package com.bridania.master.facebook.sharing;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import org.json.JSONObject;

/**
 * Base of the shares sent to Facebook. Each kind keeps its rows in its own table, keyed by the
 * share key, with the columns the subclass adds.
 */
public abstract class FacebookShareModel extends Model {

    public String shareKey;

    protected abstract String getTableName();

    /**
     * The subclass's column definitions, each ending with a comma.
     */
    protected abstract String getColumnDefinitions();

    protected abstract void loadDataFromJSON(JSONObject json);

    protected abstract void loadFromCursor(Cursor cursor, FacebookShareModel baseModel);

    protected abstract FacebookShareModel createEmpty();

    protected abstract String getShareTitle();

    @Override
    public long getId() {
        return shareKey != null ? shareKey.hashCode() : 0;
    }

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(share_key TEXT PRIMARY KEY," + getColumnDefinitions() + "share_title TEXT)";
    }

    protected final void loadFromJSON(JSONObject json) {
        if (json != null) {
            shareKey = json.optString("share_key", shareKey);
        }
        loadDataFromJSON(json);
    }

    protected static String readString(Cursor cursor, String column) {
        return ModelTable.getString(cursor, column);
    }

    protected static double readDouble(Cursor cursor, String column) {
        return ModelTable.getDouble(cursor, column);
    }
}
