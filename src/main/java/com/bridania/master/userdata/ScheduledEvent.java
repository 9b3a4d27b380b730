package com.bridania.master.userdata;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;

import java.util.List;

/**
 * The user's schedule state of one event, from the ScheduledEvents table of the user database.
 * scheduled and isScheduled hold the same value. A row stays after unscheduling, marked dirty,
 * so the next upload tells the server.
 */
public final class ScheduledEvent {

    public final Database database;
    public final long eventId;
    public boolean scheduled;
    public boolean isScheduled;
    public boolean dirty;
    /**
     * When the state last changed, in seconds.
     */
    public long timestamp;

    /**
     * Reads the stored state; an event without a row is not scheduled.
     */
    public ScheduledEvent(long eventId) {
        this.eventId = eventId;
        this.database = DatabaseProvider.getUserDatabase();
        Cursor c = database.rawQuery("SELECT IsScheduled, IsDirty, ScheduledTime FROM ScheduledEvents WHERE EventId=?", new String[]{String.valueOf(eventId)});
        try {
            if (c.moveToFirst()) {
                scheduled = isScheduled = c.getInt(0) == 1;
                dirty = c.getInt(1) == 1;
                timestamp = c.getLong(2);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Adds the event to the schedule or takes it out, and marks the change for upload.
     */
    public void toggle() {
        scheduled = isScheduled = !scheduled;
        dirty = true;
        timestamp = System.currentTimeMillis() / 1000;
        write();
    }

    /**
     * Stores the event as scheduled, as the schedule sync reports it; the dirty flag is kept.
     */
    public void save() {
        scheduled = isScheduled = true;
        timestamp = System.currentTimeMillis() / 1000;
        write();
    }

    private void write() {
        ContentValues values = new ContentValues();
        values.put("EventId", eventId);
        values.put("IsScheduled", scheduled ? 1 : 0);
        values.put("IsDirty", dirty ? 1 : 0);
        values.put("ScheduledTime", timestamp);
        ModelCore.upsert(database, "ScheduledEvents", "EventId", values);
    }

    /**
     * Events whose change is not uploaded yet.
     */
    public static List<Long> getIds(Database db) {
        return ModelQueries.readIdList(db.rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsDirty=1"));
    }

    /**
     * Events in the user's schedule.
     */
    public static List<Long> loadEventIds(Database db) {
        return ModelQueries.readIdList(db.rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsScheduled=1"));
    }
}
