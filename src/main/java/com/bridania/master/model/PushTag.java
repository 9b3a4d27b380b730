/*
 * Stores push-notification tags in the PushTags table and reads them back as PushTag objects.
 * Every read goes through the shared PushTagLoader. Its fromCursor turns the cursor's current row
 * into a PushTag, and readList walks each row that way and closes the cursor. saveRegistered
 * writes one tag's fields back through ModelCore.upsert, keyed on PushTagId. The loader also gives
 * the model core the table's create statement and primary key.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public final class PushTag extends Model {

    /**
     * This is the row key, and getId returns it, so Model.equals treats two PushTags with the same
     * id as equal.
     */
    private long pushTagId;
    public String pushTagName;
    public String displayName;
    private int appId;
    private int subAppId;
    private boolean adHoc;
    /**
     * Mirrors the IsRegistered column: fromCursor sets it from the row and saveRegistered changes
     * it.
     */
    public boolean registered;

    private boolean unusedFlag = false;
    private boolean removed = false;

    @Override
    public long getId() {
        return pushTagId;
    }

    /**
     * The field is set before the values are built, so the stored row and this object agree. No
     * IsRemoved value is put, so upsert can only update or insert here, never delete. IsAdHoc is
     * not among the values written.
     */
    public void saveRegistered(boolean isRegistered) {
        this.registered = isRegistered;

        // ensures the model core is initialized before writing
        ModelCore.getInstance();
        Database db = DatabaseProvider.getDatabase();

        ContentValues cv = new ContentValues();
        cv.put("PushTagId", pushTagId);
        cv.put("PushTagName", pushTagName);
        cv.put("DisplayName", displayName);
        cv.put("AppId", appId);
        cv.put("SubAppId", subAppId);
        cv.put("IsRegistered", registered);

        ModelCore.upsert(db,
                "PushTags",
                "PushTagId",
                cv);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }

    /**
     * One shared loader; the static finders use it to build each PushTag from a cursor row.
     */
    public final static PushTagLoader loader = new PushTagLoader();

    /**
     * Returns the first matching row as a PushTag, or null when the cursor is null or has no row.
     * The finally block closes the cursor even on the early return.
     */
    public static PushTag findByPushTagId(long pushTagId) {
        Database db = DatabaseProvider.getDatabase();

        String sql = "SELECT * FROM PushTags WHERE PushTagId = " + pushTagId;

        Cursor cursor = db.rawQuery(sql);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return (PushTag) loader.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    public static List<PushTag> findUserVisible() {
        Database db = DatabaseProvider.getDatabase();

        // Leaves out ad-hoc tags and any tag whose name starts with AllUsers, and orders the rest
        // by name.
        String sql = "SELECT * FROM PushTags WHERE IsAdHoc = 0 AND PushTagName NOT LIKE 'AllUsers%' ORDER BY PushTagName";

        Cursor cursor = db.rawQuery(sql);
        return readList(cursor);
    }

    /**
     * Selects rows whose IsRegistered is 1; SQLite stores a true written by saveRegistered as 1,
     * so this filter matches it.
     */
    public static List<PushTag> findRegistered() {
        Database db = DatabaseProvider.getDatabase();

        Cursor cursor = db.query("PushTags",
                null,
                "IsRegistered= ?",
                new String[] { "1" },
                "PushTagName",
                null);

        return readList(cursor);
    }

    /**
     * Returns an empty list, never null, when the cursor is null or empty. Rows keep the cursor's
     * order, and the cursor is closed even if fromCursor throws.
     */
    private static List<PushTag> readList(Cursor cursor) {
        ArrayList<PushTag> toReturn = new ArrayList<PushTag>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        toReturn.add((PushTag) loader.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return toReturn;
    }

    /**
     * Collects the display names, not the tag names, of registered tags, in the order
     * findRegistered returns them.
     */
    public static JSONArray registeredNamesToJson() {
        List<PushTag> tags = findRegistered();
        JSONArray jArray = new JSONArray();

        for (PushTag tag : tags) {
            jArray.put(tag.displayName);
        }

        return jArray;
    }

    /**
     * Gives the same result as findRegistered, returned as a raw List.
     */
    public static List findRegisteredList() {
        return PushTag.findRegistered();
    }

    /**
     * Describes the PushTags table to the model core: its name, create statement, primary key and
     * model type, and how a row maps to a PushTag.
     */
    public static final class PushTagLoader extends ModelTable {
        @Override
        public String getTableName() {
            return "PushTags";
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS " +
                    getTableName() + "(" +
                    "PushTagId INTEGER PRIMARY KEY," +
                    "PushTagName TEXT," +
                    "DisplayName TEXT," +
                    "AppId INTEGER," +
                    "SubAppId INTEGER," +
                    "IsAdHoc BOOLEAN," +
                    "IsRegistered INTEGER," +
                    "IsRemoved BOOLEAN" +
                    ")";
        }

        @Override
        public String getPrimaryKey() {
            return "PushTagId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PUSH_TAG;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("PushTags");
        }

        /**
         * Reads each column by name from the cursor's current row, so the caller must position the
         * cursor first.
         */
        @Override
        public Model fromCursor(Cursor cursor) {
            PushTag toReturn = new PushTag();
            toReturn.pushTagId = getLong(cursor, "PushTagId");

            toReturn.pushTagName = getString(cursor, "PushTagName");
            toReturn.displayName = getString(cursor, "DisplayName");
            toReturn.appId = getInt(cursor, "AppId");
            toReturn.subAppId = getInt(cursor, "SubAppId");
            toReturn.adHoc = getBoolean(cursor, "IsAdHoc");
            toReturn.registered = getBoolean(cursor, "IsRegistered");
            toReturn.removed = getBoolean(cursor, "IsRemoved");

            return toReturn;
        }

        /**
         * Registers typed column descriptors, keyed by column name.
         */
        protected PushTagLoader() {
            addColumn("PushTagId", new IntegerColumn("PushTagId"));
            addColumn("PushTagName", new StringColumn("PushTagName"));
            addColumn("DisplayName", new StringColumn("DisplayName"));
            addColumn("AppId", new IntegerColumn("AppId"));
            addColumn("SubAppId", new IntegerColumn("SubAppId"));
            addColumn("IsAdHoc", new BooleanColumn("IsAdHoc"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }
    }

}
