/*
 * Reads rows of the LineupArtists table, each placing one artist in one lineup at a sort position.
 * LineupArtistTable registers four integer columns and fromCursor copies all of them. The private
 * constructor leaves fromCursor as the only way to create an instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * An artist in a Lineup, with its place there.
 */
public final class LineupArtist extends Model {

    /**
     * Typed as ModelTable, so fromCursor results need a cast to LineupArtist.
     */
    public static final ModelTable TABLE = new LineupArtistTable();

    private long lineupArtistId;
    /**
     * Refers to the Lineup whose primary key has the same column name, LineupId.
     */
    public long lineupId;
    public long artistId;
    public int sortOrder;

    private LineupArtist() {
    }

    @Override
    public long getId() {
        return lineupArtistId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_ARTIST;
    }

    private static final class LineupArtistTable extends ModelTable {

        private LineupArtistTable() {
            addColumn("LineupArtistId", new IntegerColumn("LineupArtistId"));
            addColumn("LineupId", new IntegerColumn("LineupId"));
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_ARTIST;
        }

        @Override
        public String getTableName() {
            return "LineupArtists";
        }

        @Override
        public String getPrimaryKey() {
            return "LineupArtistId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            LineupArtist o = new LineupArtist();
            // lineupArtistId is this row's own key, returned by getId, while lineupId and artistId
            // point to other rows.
            o.lineupArtistId = getLong(c, "LineupArtistId");
            o.lineupId = getLong(c, "LineupId");
            o.artistId = getLong(c, "ArtistId");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
