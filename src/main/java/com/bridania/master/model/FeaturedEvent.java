/*
 * Reads the FeaturedEvents table, which pairs an EventId with a SortOrder position. getAll queries
 * the active app database ordered by SortOrder, hands each row to the table's fromCursor and
 * collects the results in a list. fromCursor is also the only code that builds an instance, as the
 * constructor is private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.List;

/**
 * An event picked for the featured list, with its place in that list.
 */
public final class FeaturedEvent extends Model {

    public static final ModelTable TABLE = new FeaturedEventTable();

    private long featuredEventId;
    public long eventId;
    public int sortOrder;

    private FeaturedEvent() {
    }

    @Override
    public long getId() {
        return featuredEventId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    /**
     * Every featured event of the active app, by SortOrder.
     */
    public static List<FeaturedEvent> getAll() {
        List<FeaturedEvent> featured = new ArrayList<FeaturedEvent>();
        // SELECT * returns every column, so each name fromCursor looks up is present. Ascending
        // order puts a row with SortOrder 1 before one with 2.
        Cursor c = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT * FROM FeaturedEvents ORDER BY SortOrder ASC");
        try {
            while (c.moveToNext()) {
                // TABLE is typed as ModelTable, whose fromCursor returns Model, hence the cast.
                featured.add((FeaturedEvent) TABLE.fromCursor(c));
            }
        } finally {
            // Closing in finally releases the cursor even if fromCursor throws part way. An empty
            // table skips the loop and returns an empty list.
            c.close();
        }
        return featured;
    }

    private static final class FeaturedEventTable extends ModelTable {

        private FeaturedEventTable() {
            addColumn("FeaturedEventId", new IntegerColumn("FeaturedEventId"));
            addColumn("EventId", new IntegerColumn("EventId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public String getTableName() {
            return "FeaturedEvents";
        }

        @Override
        public String getPrimaryKey() {
            return "FeaturedEventId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            FeaturedEvent o = new FeaturedEvent();
            o.featuredEventId = getLong(c, "FeaturedEventId");
            o.eventId = getLong(c, "EventId");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
