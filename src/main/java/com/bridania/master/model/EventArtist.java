/*
 * Maps rows of the EventArtists table to EventArtist objects. The shared TABLE describes three
 * integer columns. Its fromCursor is the only place that builds an instance, because the
 * constructor is private, and getId then returns the EventArtistId read from the row.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * Links an event to one more of its artists, besides the event's own ArtistId.
 */
public final class EventArtist extends Model {

    /**
     * Typed as the base ModelTable, so callers of fromCursor get a Model and must cast it to
     * EventArtist.
     */
    public static final ModelTable TABLE = new EventArtistTable();

    private long eventArtistId;
    public long eventId;
    public long artistId;

    private EventArtist() {
    }

    @Override
    public long getId() {
        return eventArtistId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ARTIST;
    }

    private static final class EventArtistTable extends ModelTable {

        private EventArtistTable() {
            addColumn("EventArtistId", new IntegerColumn("EventArtistId"));
            addColumn("EventId", new IntegerColumn("EventId"));
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ARTIST;
        }

        @Override
        public String getTableName() {
            return "EventArtists";
        }

        @Override
        public String getPrimaryKey() {
            return "EventArtistId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            EventArtist o = new EventArtist();
            // Each key here must match a name registered in the constructor above, so renaming a
            // column means changing both places.
            o.eventArtistId = getLong(c, "EventArtistId");
            o.eventId = getLong(c, "EventId");
            o.artistId = getLong(c, "ArtistId");
            return o;
        }
    }
}
