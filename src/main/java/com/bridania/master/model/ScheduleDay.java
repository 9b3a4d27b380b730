/*
 * Models a schedule day whose begin and end are seconds, since equals multiplies them by 1000 to
 * build a Date. Each static query takes all day ids from ModelQueries and loads each day through
 * ModelCore. It keeps the days for which the Events table has an event starting in [begin, end)
 * under the given filter, and skips duplicates by equals. ScheduleDayTable maps ScheduleDays rows
 * to instances, and the parcel constructor mirrors writeToParcel.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ScheduleDay extends Model implements Parcelable {

    public static final String LOG_TAG = ScheduleDay.class.getSimpleName();

    public static final ModelTable TABLE = new ScheduleDayTable();

    /**
     * Primary key, read from ScheduleDayId.
     */
    private long id;
    public String name;
    private String color;
    public String title;
    public long begin;
    public long end;
    /**
     * Travels only through parcels. The table has no column for it, so loaded days keep false.
     */
    private boolean hidden;

    public static final Parcelable.Creator<ScheduleDay> CREATOR =
            new Parcelable.Creator<ScheduleDay>() {

        @Override
        public ScheduleDay createFromParcel(Parcel source) {
            return new ScheduleDay(source);
        }

        @Override
        public ScheduleDay[] newArray(int size) {
            return new ScheduleDay[size];
        }
    };

    public ScheduleDay() {
    }

    /**
     * Reads seven values in the order writeToParcel writes them, with hidden as 1 or 0.
     */
    private ScheduleDay(Parcel source) {
        this.id = source.readLong();
        this.name = source.readString();
        this.title = source.readString();
        this.begin = source.readLong();
        this.end = source.readLong();
        this.color = source.readString();
        this.hidden = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeLong(this.begin);
        dest.writeLong(this.end);
        dest.writeString(this.color);
        dest.writeInt(hidden ? 1 : 0);
    }

    @Override public long getId() {
        return this.id;
    }

    @Override public Model.ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    /**
     * Days are equal when their ids match or when their begins fall on the same month and day of
     * month in the default time zone, whatever the year. For example, begins of 0 and 31536000 are
     * both 1 January in UTC, a year apart. The contains checks below rely on this, so a second day
     * on an already listed date is dropped.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScheduleDay) {
            ScheduleDay sd = (ScheduleDay)o;
            Date date2 = new Date(sd.begin * 1000);
            Date date1 = new Date(begin * 1000);
            if (id == sd.id) return true;
            else if ((date2.getMonth() == date1.getMonth() && date2.getDate() == date1.getDate())) return true;
        }
        return super.equals(o);
    }

    /**
     * Every loaded day, deduplicated by date and sorted by begin.
     */
    public static List<ScheduleDay> getAllScheduleDays() {
        return queryScheduleDays(false, false, 0);
    }

    /**
     * Get all days with events
     */
    public static List<ScheduleDay> getDaysWithEvents() {
        // Only days with at least one event of any kind.
        List<ScheduleDay> days = queryScheduleDays(true, false, 0);
        return days;
    }

    /**
     * Only days with at least one event on the given stage.
     */
    public static List<ScheduleDay> getScheduleDaysForStage(long stageId) {
        return queryScheduleDays(false, true, stageId);
    }

    /**
     * eventTypeIds is a comma-separated id list placed inside IN, for example "3,7". Results are
     * not sorted; they keep the order in which the ids come from ModelQueries.
     */
    public static List<ScheduleDay> getScheduleDaysForEventTypes(String eventTypeIds) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> scheduleDayIds = ModelQueries.getScheduleDayIds(db);
        List<ScheduleDay> retval = new ArrayList<ScheduleDay>();
        for (Long sdId : scheduleDayIds) {
            ScheduleDay sd;
            try {
                sd = (ScheduleDay)ModelCore.getInstance().loadModel(ModelType.SCHEDULE_DAY, sdId, true);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null ScheduleDay model returned from id " + sdId, e);
                continue;
            }
            if (hasEventsOfTypesBetween(eventTypeIds, sd.begin, sd.end) && !retval.contains(sd)) {
                retval.add(sd);
            }
        }
        return retval;
    }

    /**
     * Same walk as getScheduleDaysForEventTypes, but a day needs one event whose type is outside
     * the list.
     */
    public static List<ScheduleDay> getScheduleDaysExcludingEventTypes(String eventTypeIds) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> scheduleDayIds = ModelQueries.getScheduleDayIds(db);
        List<ScheduleDay> retval = new ArrayList<ScheduleDay>();
        for (Long sdId : scheduleDayIds) {
            ScheduleDay sd;
            try {
                sd = (ScheduleDay)ModelCore.getInstance().loadModel(ModelType.SCHEDULE_DAY, sdId, true);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null ScheduleDay model returned from id " + sdId, e);
                continue;
            }
            if (hasEventsExcludingTypesBetween(eventTypeIds, sd.begin, sd.end) && !retval.contains(sd)) {
                retval.add(sd);
            }
        }
        return retval;
    }

    private static List<ScheduleDay> queryScheduleDays(boolean requireEvents, boolean filterByStage, long stageId) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> scheduleDayIds = ModelQueries.getScheduleDayIds(db);
        List<ScheduleDay> retval = new ArrayList<ScheduleDay>();
        for (Long sdId : scheduleDayIds) {
            ScheduleDay sd;
            try {
                sd = (ScheduleDay)ModelCore.getInstance().loadModel(ModelType.SCHEDULE_DAY, sdId, true);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Null ScheduleDay model returned from id " + sdId, e);
                continue;
            }
            // The stage test runs first. When filterByStage is true and the day has no stage
            // event, the later branches fail as well: the only such caller passes requireEvents
            // false, and the last branch needs !filterByStage. So the day is dropped.
            if (filterByStage && hasEventsInStageBetween(stageId, sd.begin, sd.end)) {
                if(!retval.contains(sd)){
                    retval.add(sd);
                }
            } else if (requireEvents && hasEventsBetween(sd.begin, sd.end)) {
                if (!retval.contains(sd)) {
                    retval.add(sd);
                }
            } else if (!requireEvents && !filterByStage && !retval.contains(sd)) {
                retval.add(sd);
            }
        }

        // Ascending by begin; the difference of the two longs is cast to int.
        Collections.sort(retval, new Comparator<ScheduleDay>() {
            @Override
            public int compare(ScheduleDay lhs, ScheduleDay rhs) {
                return (int) (lhs.begin - rhs.begin);
            }
        });

        return retval;
    }

    /**
     * True when at least one event starts in [start, end). An event starting exactly at end counts
     * for the next day, not this one.
     */
    private static boolean hasEventsBetween(long start, long end) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        Cursor c = db.rawQuery("SELECT EventId FROM Events "
                + "WHERE StartTime >= ? AND StartTime < ?",
                new String[]{String.valueOf(start), String.valueOf(end)});

        // moveToFirst is false for an empty result. The cursor is closed after the answer is
        // taken.
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean hasEventsInStageBetween(long stageId, long start, long end) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        Cursor c = db.rawQuery("SELECT EventId FROM Events "
                        + "WHERE StartTime >= ? AND StartTime < ? "
                        + "AND StageId=?",
                new String[]{String.valueOf(start), String.valueOf(end),
                        String.valueOf(stageId)});

        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean hasEventsOfTypesBetween(String eventTypeIds, long start, long end) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        // eventTypeIds is concatenated into the SQL text rather than bound, so the caller must
        // pass a ready id list.
        Cursor c = db.rawQuery("SELECT EventId FROM Events "
                        + "WHERE StartTime >= ? AND StartTime < ? "
                        + "AND EventTypeId IN (" + eventTypeIds + ")",
                new String[]{String.valueOf(start), String.valueOf(end)});

        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean hasEventsExcludingTypesBetween(String eventTypeIds, long start, long end) {
        Database db = DatabaseProvider.getActiveAppDatabase();
        // Same query as hasEventsOfTypesBetween with NOT IN. A day qualifies if any event type
        // outside the list starts in range.
        Cursor c = db.rawQuery("SELECT EventId FROM Events "
                        + "WHERE StartTime >= ? AND StartTime < ? "
                        + "AND EventTypeId NOT IN (" + eventTypeIds + ")",
                new String[]{String.valueOf(start), String.valueOf(end)});

        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * The begin column is named ScheduleDayStart, unlike the ScheduleDayBegin key. The table
     * mapping, the create SQL and fromCursor all use this method, so a rename here reaches
     * all three.
     */
    public static String getBeginColumnName() {
        return "ScheduleDayStart";
    }

    /**
     * Private mapping of the ScheduleDays table. hidden has no column here.
     */
    private static final class ScheduleDayTable extends ModelTable {
        private ScheduleDayTable() {
            addColumn("ScheduleDayId", new IntegerColumn("ScheduleDayId"));
            addColumn("ScheduleDayName", new StringColumn("ScheduleDayName"));
            addColumn("ScheduleDayTitle", new StringColumn("ScheduleDayTitle"));
            addColumn("ScheduleDayBegin", new IntegerColumn(getBeginColumnName()));
            addColumn("ScheduleDayEnd", new IntegerColumn("ScheduleDayEnd"));
            addColumn("ScheduleDayColor", new StringColumn("ScheduleDayColor"));
        }

        @Override public String getPrimaryKey() {
            return "ScheduleDayId";
        }

        @Override public Model.ModelType getModelType() {
            return Model.ModelType.SCHEDULE_DAY;
        }

        @Override public Collection<String> getTableNames() {
            return Arrays.asList("ScheduleDays");
        }

        @Override public String getTableName() {
            return "ScheduleDays";
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS ScheduleDays("
                    + "ScheduleDayId INTEGER PRIMARY KEY,"
                    + "ScheduleDayName TEXT,"
                    + getBeginColumnName() + " INTEGER,"
                    + "ScheduleDayEnd INTEGER,"
                    + "ScheduleDayColor TEXT,"
                    + "ScheduleDayTitle TEXT)";
        }

        /**
         * Reads each field by column name, with begin through getBeginColumnName. hidden stays
         * false.
         */
        @Override public Model fromCursor(Cursor c) {
            ScheduleDay ret = new ScheduleDay();
            ret.id = getLong(c, "ScheduleDayId");
            ret.name = getString(c, "ScheduleDayName");
            ret.begin = getLong(c, getBeginColumnName());
            ret.end = getLong(c, "ScheduleDayEnd");
            ret.color = getString(c, "ScheduleDayColor");
            ret.title = getString(c, "ScheduleDayTitle");
            return ret;
        }
    }
}
