/*
 * Stores one alert per event: how many hours and minutes before the event's start time to remind,
 * plus the artist and stage it belongs to. save writes the fields straight into the EventAlert
 * table through ModelCore.upsert keyed on EventId, so saving again for the same event replaces the
 * earlier row rather than adding one. load goes back through ModelCore.loadModel to rebuild the
 * object. The schema class is private and reachable only as the ModelTable in SCHEMA; it registers
 * no columns and uses its name constants for the SQL, the reads and the writes.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class EventAlert extends Model {
    public static final ModelTable SCHEMA = new EventAlertSchema();
    public long eventId;
    public long eventStartTime;
    public int hoursBefore;
    public int minutesBefore;
    public long artistId;
    public long stageId;
    public boolean isRemoved;

    @Override
    public long getId() { return eventId; }

    @Override
    public ModelType getModelType() { return ModelType.EVENT_ALERT; }

    public long getEventId() { return eventId; }

    /**
     * Builds a ContentValues with one entry per field under the schema's column names and upserts
     * it on EventId; isRemoved goes in as a Boolean to the INTEGER column.
     */
    public final void save() {
        ModelCore.getInstance();
        Database db = DatabaseProvider.getActiveAppDatabase();
        ContentValues values = new ContentValues();
        values.put(EventAlertSchema.EVENT_ID, eventId);
        values.put(EventAlertSchema.EVENT_START_TIME, eventStartTime);
        values.put(EventAlertSchema.HOURS_BEFORE, hoursBefore);
        values.put(EventAlertSchema.MINUTES_BEFORE, minutesBefore);
        values.put(EventAlertSchema.ARTIST_ID, artistId);
        values.put(EventAlertSchema.STAGE_ID, stageId);
        values.put(EventAlertSchema.IS_REMOVED, isRemoved);
        ModelCore.upsert(db, EventAlertSchema.TABLE_NAME, EventAlertSchema.EVENT_ID, values);
    }

    /**
     * Returns null when loading fails for any reason, including a row that is not an EventAlert,
     * since every exception is caught and only printed; callers must check for null.
     */
    public static EventAlert load(long key) {
        EventAlert o;
        try {
            o = (EventAlert) ModelCore.getInstance().loadModel(ModelType.EVENT_ALERT, key, true);
        } catch (Exception e) {
            e.printStackTrace();
            o = null;
        }
        return o;
    }

    /**
     * Column names here are shared by getCreateTableSql, fromCursor and EventAlert.save. Renaming one
     * means changing all three.
     */
    private static final class EventAlertSchema extends ModelTable {
        public static final String TABLE_NAME = "EventAlert";
        /**
         * EventId is the primary key, which is what limits the table to one alert per event and
         * lets save upsert on it.
         */
        public static final String EVENT_ID = "EventId";
        public static final String EVENT_START_TIME = "EventStartTime";
        public static final String HOURS_BEFORE = "HoursBefore";
        public static final String MINUTES_BEFORE = "MinutesBefore";
        public static final String ARTIST_ID = "ArtistId";
        public static final String STAGE_ID = "StageId";
        public static final String IS_REMOVED = "IsRemoved";

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    EVENT_ID + " INTEGER PRIMARY KEY," +
                    EVENT_START_TIME + " INTEGER," +
                    HOURS_BEFORE + " INTEGER," +
                    MINUTES_BEFORE + " INTEGER," +
                    ARTIST_ID + " INTEGER," +
                    STAGE_ID + " INTEGER," +
                    IS_REMOVED + " INTEGER" + ")";
        }

        @Override
        public String getTableName() { return TABLE_NAME; }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public ModelType getModelType() { return ModelType.EVENT_ALERT; }

        @Override
        public String getPrimaryKey() { return EVENT_ID; }

        @Override
        public Model fromCursor(Cursor cursor) {
            // Reads use the same constants save writes, so a new field needs a constant, a column
            // in getCreateTableSql, a put in save and a read here.
            EventAlert o = new EventAlert();
            o.eventId = readLong(cursor, EVENT_ID);
            o.eventStartTime = readLong(cursor, EVENT_START_TIME);
            o.hoursBefore = readInt(cursor, HOURS_BEFORE);
            o.minutesBefore = readInt(cursor, MINUTES_BEFORE);
            o.artistId = readLong(cursor, ARTIST_ID);
            o.stageId = readLong(cursor, STAGE_ID);
            o.isRemoved = readBoolean(cursor, IS_REMOVED);
            return o;
        }
    }

}
