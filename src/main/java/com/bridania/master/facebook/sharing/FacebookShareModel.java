package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Puts the subclass's columns, as loadFromCursor reads them back.
     */
    protected abstract void putColumns(ContentValues values);

    @Override
    public long getId() {
        return shareKey != null ? shareKey.hashCode() : 0;
    }

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(share_key TEXT PRIMARY KEY," + getColumnDefinitions() + "share_title TEXT)";
    }

    /**
     * Keeps this share in its table, in place of an earlier one with the same key.
     */
    public final void save(Database db) {
        final ContentValues values = new ContentValues();
        values.put("share_key", shareKey);
        putColumns(values);
        values.put("share_title", getShareTitle());
        db.sqlite.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every share of this kind kept in its table.
     */
    @SuppressWarnings("unchecked")
    public final <T extends FacebookShareModel> List<T> loadAll(Database db) {
        final List<T> shares = new ArrayList<T>();
        final Cursor cursor = db.query(getTableName(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                final FacebookShareModel share = createEmpty();
                share.shareKey = readString(cursor, "share_key");
                loadFromCursor(cursor, share);
                shares.add((T) share);
            }
        } finally {
            cursor.close();
        }
        return shares;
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
