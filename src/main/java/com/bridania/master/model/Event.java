/*
 * Turns a row of the Events table into an Event through Columns.fromCursor, which is reached
 * through COLUMNS in DefaultModelLoader's table list. Most fields are copied once at load.
 * isScheduled reads device-local ScheduledEvent state on every call, and loadDetails re-queries
 * the review columns so counters written after loading show up. Companion resolves an event's
 * artists by taking their ids from ModelQueries and loading each one through ModelCore.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.ProfileTitled;
import com.bridania.master.userdata.ScheduledEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the Events table. Times are festival-clock seconds. Some screens name the same value
 * differently: alertMessage and alertText, description and showInfo, the three participant flags
 * (IsMultiArtist), and hasTickets and ticketsEnabled (IsPaidEvent) each hold one column.
 */
public class Event extends Model implements ProfileTitled {

    /**
     * DefaultModelLoader lists this instance, so its load sends EVENT lookups here.
     */
    public static final Columns COLUMNS = new Columns();

    /**
     * The participants look-up, under the names the screens use.
     */
    public static final Companion ARTIST_LOOKUP = new Companion();
    public static final Companion eventArtists = ARTIST_LOOKUP;

    private long eventId;
    private String name;
    private long artistId;
    private long stageId;
    /**
     * Boxed, so fromCursor can leave it null when the column is absent or SQL NULL, unlike the
     * primitive ids above.
     */
    private Long eventTypeId;
    /**
     * Seconds: getStartTime, getStartTimeSeconds and getDate all return it unchanged, while
     * getStartTimeMillis scales it.
     */
    private long startTime;
    private long endTime;
    private int scheduleCount;

    public String alertMessage;
    public String alertText;
    public String description;
    public String showInfo;
    public boolean featured;
    public boolean hasMultipleArtists;
    public boolean hasParticipants;
    public boolean showParticipants;
    public boolean hasTickets;
    public boolean ticketsEnabled;
    public String ticketUrl;
    public String ticketStatus;
    public int ticketsRemaining;
    public String registerUrl;
    public double rating;
    public int reviewCount;

    /**
     * Private, so instances come only from Columns.fromCursor.
     */
    private Event() {
    }

    @Override
    public long getId() {
        return eventId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getStageId() {
        return stageId;
    }

    public Long getEventTypeId() {
        return eventTypeId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStartTimeSeconds() {
        return startTime;
    }

    public long getStartTimeMillis() {
        // A start of 1,500 seconds gives 1,500,000 milliseconds.
        return startTime * 1000L;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The start, in seconds.
     */
    public long getDate() {
        return startTime;
    }

    /**
     * How many people scheduled the event, as the package reports it.
     */
    public int getScheduleCount() {
        return scheduleCount;
    }

    /**
     * Whether the user has this event in their schedule on this device.
     */
    public boolean isScheduled() {
        // Nothing is cached; each call builds a new ScheduledEvent from this event's id.
        return new ScheduledEvent(eventId).scheduled;
    }

    /**
     * Reads the review counters again, which ReviewsDownloadTask updates after the event was
     * loaded.
     */
    public void loadDetails() {
        // The id is bound to the ? placeholder. Index 0 is NumberOfReviews and index 1 is
        // AverageRating, in select order.
        Cursor c = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT NumberOfReviews, AverageRating FROM Events WHERE EventId=?", new String[]{String.valueOf(eventId)});
        try {
            // When no row matches, reviewCount and rating keep their loaded values.
            if (c.moveToFirst()) {
                reviewCount = c.getInt(0);
                rating = c.getDouble(1);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a column throws.
            c.close();
        }
    }

    /**
     * The artists linked to an event through EventArtists, in link order. Artists that fail to
     * load are left out.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Artists come in the order getArtistIdsForEvent returns their ids. An event with no links
         * gives an empty list, never null.
         */
        public static List<Artist> getParticipants(Database db, Event event) {
            List<Artist> artists = new ArrayList<Artist>();
            for (long artistId : ModelQueries.getArtistIdsForEvent(db, event.getId())) {
                try {
                    // The ClassCastException from a non-Artist result is also caught by the catch
                    // below, so that entry is skipped like a failed load.
                    artists.add((Artist) ModelCore.getInstance().loadModel(ModelType.ARTIST, artistId, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return artists;
        }

        /**
         * Instance form for callers holding ARTIST_LOOKUP or eventArtists; it gives the same
         * result as getParticipants.
         */
        public List<Artist> getArtistsForEvent(Database db, Event event) {
            return getParticipants(db, event);
        }
    }

    /**
     * The Events table, which AppDatabase creates. The constants are its column names.
     */
    public static final class Columns extends ModelTable {
        /**
         * These constants serve both as column names in addColumn and as keys in fromCursor, so a
         * rename here changes both.
         */
        public static final String TABLE_NAME = "Events";
        public static final String EVENT_ID = "EventId";
        public static final String EVENT_TYPE_ID = "EventTypeId";
        public static final String STAGE_ID = "StageId";
        public static final String ARTIST_ID = "ArtistId";
        public static final String TITLE = "EventTitle";
        public static final String START_TIME = "StartTime";
        public static final String END_TIME = "EndTime";

        private Columns() {
            addColumn(EVENT_ID, new IntegerColumn(EVENT_ID));
            addColumn(EVENT_TYPE_ID, new IntegerColumn(EVENT_TYPE_ID));
            addColumn(STAGE_ID, new IntegerColumn(STAGE_ID));
            addColumn(ARTIST_ID, new IntegerColumn(ARTIST_ID));
            addColumn(TITLE, new StringColumn(TITLE));
            addColumn(START_TIME, new IntegerColumn(START_TIME));
            addColumn(END_TIME, new IntegerColumn(END_TIME));
            addColumn("Scheduled", new IntegerColumn("Scheduled"));
            addColumn("IsMultiArtist", new BooleanColumn("IsMultiArtist"));
            addColumn("TicketingUrl", new StringColumn("TicketingUrl"));
            addColumn("ShowInfo", new StringColumn("ShowInfo"));
            addColumn("AlertMessage", new StringColumn("AlertMessage"));
            addColumn("IsFeatured", new BooleanColumn("IsFeatured"));
            addColumn("TicketStatus", new StringColumn("TicketStatus"));
            addColumn("IsPaidEvent", new BooleanColumn("IsPaidEvent"));
            addColumn("NumberOfReviews", new IntegerColumn("NumberOfReviews"));
            addColumn("AverageRating", new DoubleColumn("AverageRating"));
            addColumn("DoorDate", new IntegerColumn("DoorDate"));
            addColumn("EventCapacity", new DoubleColumn("EventCapacity"));
            addColumn("TicketsAvailable", new DoubleColumn("TicketsAvailable"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("RegistrationUrl", new StringColumn("RegistrationUrl"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String getPrimaryKey() {
            return EVENT_ID;
        }

        @Override
        public Event fromCursor(Cursor c) {
            Event o = new Event();
            o.eventId = getLong(c, EVENT_ID);
            o.name = getString(c, TITLE);
            o.artistId = getLong(c, ARTIST_ID);
            o.stageId = getLong(c, STAGE_ID);
            // getColumnIndex returns -1 when the cursor lacks the column. Either that or an SQL
            // NULL yields null: a NULL EventTypeId stays null, while 7 becomes 7L.
            int typeIndex = c.getColumnIndex(EVENT_TYPE_ID);
            o.eventTypeId = typeIndex == -1 || c.isNull(typeIndex) ? null : c.getLong(typeIndex);
            o.startTime = getLong(c, START_TIME);
            o.endTime = getLong(c, END_TIME);
            o.scheduleCount = getInt(c, "Scheduled");
            o.alertMessage = o.alertText = getString(c, "AlertMessage");
            o.description = o.showInfo = getString(c, "ShowInfo");
            o.featured = getBoolean(c, "IsFeatured");
            // One IsMultiArtist value is copied into all three participant flags.
            o.hasMultipleArtists = o.hasParticipants = o.showParticipants = getBoolean(c, "IsMultiArtist");
            // hasTickets and ticketsEnabled both come from IsPaidEvent.
            o.hasTickets = o.ticketsEnabled = getBoolean(c, "IsPaidEvent");
            o.ticketUrl = getString(c, "TicketingUrl");
            o.ticketStatus = getString(c, "TicketStatus");
            o.ticketsRemaining = getInt(c, "TicketsAvailable");
            o.registerUrl = getString(c, "RegistrationUrl");
            o.rating = getDouble(c, "AverageRating");
            o.reviewCount = getInt(c, "NumberOfReviews");
            return o;
        }
    }
}
