/*
 * Reads rows of the Lineups table into Lineup objects with an id, a name and a sort position.
 * LineupTable registers three columns and fromCursor copies all of them. Only fromCursor makes
 * instances, the constructor being private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A named lineup, such as a day's or a stage's, whose artists LineupArtist lists.
 */
public final class Lineup extends Model {

    public static final ModelTable TABLE = new LineupTable();

    private long lineupId;
    public String name;
    public int sortOrder;

    private Lineup() {
    }

    @Override
    public long getId() {
        return lineupId;
    }

    @Override
    public ModelType getModelType() {
        // Reports FEATURED_ARTIST, the same value LineupArtist and the table object below report,
        // so lineups and their entries share one model type.
        return ModelType.FEATURED_ARTIST;
    }

    private static final class LineupTable extends ModelTable {

        private LineupTable() {
            addColumn("LineupId", new IntegerColumn("LineupId"));
            addColumn("LineupName", new StringColumn("LineupName"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_ARTIST;
        }

        @Override
        public String getTableName() {
            return "Lineups";
        }

        @Override
        public String getPrimaryKey() {
            return "LineupId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            Lineup o = new Lineup();
            // The LineupId read here is the same column name that LineupArtist rows hold to point
            // at their lineup.
            o.lineupId = getLong(c, "LineupId");
            o.name = getString(c, "LineupName");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
