/*
 * Maps rows of the RadioHistory table to RadioHistory objects, one row per played song with its
 * artist, album and an integer date. The private loader class defines the table and builds
 * instances from cursor rows. The public loader field exposes that loader only as a ModelTable.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class RadioHistory extends Model {

    /**
     * Typed as ModelTable because the loader class is private, so callers can use only the base
     * API.
     */
    public final static ModelTable loader = new RadioHistoryLoader();

    private long recordId;

    private String songName;

    private String artistName;

    private String albumName;

    private int date;

    /**
     * Private, so instances come only from the loader's fromCursor.
     */
    private RadioHistory() {

    }

    @Override
    public long getId() {
        return recordId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    private static final class RadioHistoryLoader extends ModelTable {
        @Override
        public String getTableName() {
            return "RadioHistory";
        }

        @Override
        public String getCreateTableSql() {
            // The autoincrementing _id column is the primary key, and getId returns it.
            return "CREATE TABLE IF NOT EXISTS " +
                    getTableName() + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "SongName TEXT," +
                    "ArtistName TEXT," +
                    "AlbumName TEXT," +
                    "Date INTEGER" +
                    ")";
        }

        @Override
        public String getPrimaryKey() {
            return "_id";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("RadioHistory");
        }

        /**
         * Builds a new instance from the cursor's current row; the caller positions the cursor.
         */
        @Override
        public Model fromCursor(Cursor cursor) {
            RadioHistory result = new RadioHistory();
            result.recordId = getLong(cursor, "_id");
            result.songName = getString(cursor, "SongName");
            result.artistName = getString(cursor, "ArtistName");
            result.albumName = getString(cursor, "AlbumName");
            result.date = getInt(cursor, "Date");
            return result;
        }
    }

}
