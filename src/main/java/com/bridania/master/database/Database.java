package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite file. Subclasses give the schema (onCreate), the upgrade steps (onUpgrade) and the
 * version. The file is opened in the constructor, so sqlite is ready once a subclass is built.
 */
public abstract class Database {

    /**
     * The open database. Callers use it directly for transactions.
     */
    public final SQLiteDatabase sqlite;

    /**
     * Set while the helper runs onCreate or onUpgrade, when sqlite is not yet assigned.
     */
    private SQLiteDatabase opening;

    public Database(Context context, String name) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                opening = db;
                Database.this.onCreate();
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                opening = db;
                Database.this.onUpgrade(oldVersion, newVersion);
            }

            // A file from a newer build goes through onUpgrade too, which decides what to do.
            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        };
        sqlite = helper.getWritableDatabase();
        opening = null;
    }

    private SQLiteDatabase db() {
        return opening != null ? opening : sqlite;
    }

    public abstract int getVersion();

    /**
     * Builds the schema of a new file.
     */
    protected abstract void onCreate();

    /**
     * Brings a file from oldVersion to newVersion and returns the version reached.
     */
    protected abstract int onUpgrade(int oldVersion, int newVersion);

    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    /**
     * Drops every table and builds the schema again.
     */
    protected void resetDatabase() {
        Cursor c = db().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name!='android_metadata'", null);
        try {
            while (c.moveToNext()) {
                db().execSQL("DROP TABLE IF EXISTS `" + c.getString(0) + "`");
            }
        } finally {
            c.close();
        }
        onCreate();
    }

    public Cursor rawQuery(String sql) {
        return db().rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return db().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return db().query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause) {
        return db().update(table, values, whereClause, null);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    /**
     * A null whereClause deletes every row.
     */
    public int delete(String table, String whereClause) {
        return db().delete(table, whereClause, null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public void endTransaction() {
        db().endTransaction();
    }
}
