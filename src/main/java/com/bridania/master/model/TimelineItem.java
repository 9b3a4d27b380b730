/*
 * Reads TimelineItems rows into TimelineItem objects through the private TimelineItemTable. The
 * table's five columns serve as the package keys, the SQL columns and the fields that fromCursor
 * fills. getModelType on both the model and the table gives TIMELINE_POST.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A post on the festival timeline.
 */
public final class TimelineItem extends Model {

    public static final ModelTable TABLE = new TimelineItemTable();

    private long timelineItemId;
    /**
     * Holds ArtistId as it was read, or 0 when the column is NULL.
     */
    public long artistId;
    public String text;
    public String imageUrl;
    public long createdDate;

    private TimelineItem() {
    }

    @Override
    public long getId() {
        return timelineItemId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.TIMELINE_POST;
    }

    private static final class TimelineItemTable extends ModelTable {

        private TimelineItemTable() {
            // TimelineItemId equals getPrimaryKey, so getCreateTableSql declares it INTEGER
            // PRIMARY KEY and load looks rows up by it.
            addColumn("TimelineItemId", new IntegerColumn("TimelineItemId"));
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("Text", new StringColumn("Text"));
            addColumn("ImageUrl", new StringColumn("ImageUrl"));
            addColumn("CreatedDate", new IntegerColumn("CreatedDate"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.TIMELINE_POST;
        }

        @Override
        public String getTableName() {
            return "TimelineItems";
        }

        @Override
        public String getPrimaryKey() {
            return "TimelineItemId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            TimelineItem o = new TimelineItem();
            o.timelineItemId = getLong(c, "TimelineItemId");
            o.artistId = getLong(c, "ArtistId");
            o.text = getString(c, "Text");
            o.imageUrl = getString(c, "ImageUrl");
            // CreatedDate is copied without any conversion.
            o.createdDate = getLong(c, "CreatedDate");
            return o;
        }
    }
}
