/*
 * Turns rows of the MapPinItemReviews table into review objects and exposes them through TimedItem
 * for listing alongside other timed entries. MapPinItemReviewTable registers seven columns and
 * fromCursor copies six into fields. The private constructor leaves fromCursor as the only source
 * of instances. getTitle and getSubtitle replace a null title or text with an empty string, so
 * TimedItem callers never see null from them.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A review of a menu item. As a TimedItem its start time is the creation time (seconds), hoursBefore the star rating,
 * title the review title and subtitle the review text.
 */
public final class MapPinItemReview extends Model implements TimedItem {

    public static final MapPinItemReviewTable SCHEMA = new MapPinItemReviewTable();
    /**
     * SCHEMA and TABLE name the same instance, typed so fromCursor returns MapPinItemReview
     * without a cast.
     */
    public static final MapPinItemReviewTable TABLE = SCHEMA;

    private long reviewId;
    public long mapPinItemId;
    public int rating;
    public String title;
    public String text;
    public long createdOn;

    private MapPinItemReview() {
    }

    @Override
    public long getId() {
        return reviewId;
    }

    @Override
    public ModelType getModelType() {
        // Reports MAP_PIN_ITEM, the same type as MapPinItem and as this table's getModelType
        // below, not a separate review type.
        return ModelType.MAP_PIN_ITEM;
    }

    @Override
    public long getStartTime() {
        return createdOn;
    }

    @Override
    public int getHoursBefore() {
        return rating;
    }

    @Override
    public String getTitle() {
        return title != null ? title : "";
    }

    @Override
    public String getSubtitle() {
        return text != null ? text : "";
    }

    public static final class MapPinItemReviewTable extends ModelTable {

        private MapPinItemReviewTable() {
            addColumn("MapPinItemReviewId", new IntegerColumn("MapPinItemReviewId"));
            addColumn("MapPinItemId", new IntegerColumn("MapPinItemId"));
            addColumn("Rating", new IntegerColumn("Rating"));
            addColumn("ReviewTitle", new StringColumn("ReviewTitle"));
            addColumn("ReviewText", new StringColumn("ReviewText"));
            addColumn("CreatedOn", new IntegerColumn("CreatedOn"));
            addColumn("IsDirty", new BooleanColumn("IsDirty"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }

        @Override
        public String getTableName() {
            return "MapPinItemReviews";
        }

        @Override
        public String getPrimaryKey() {
            return "MapPinItemReviewId";
        }

        @Override
        public MapPinItemReview fromCursor(Cursor c) {
            MapPinItemReview o = new MapPinItemReview();
            o.reviewId = getLong(c, "MapPinItemReviewId");
            // mapPinItemId holds the MapPinItemId that MapPinItem uses as its primary key, linking
            // the review to its item.
            o.mapPinItemId = getLong(c, "MapPinItemId");
            o.rating = getInt(c, "Rating");
            o.title = getString(c, "ReviewTitle");
            o.text = getString(c, "ReviewText");
            // createdOn is read as a long, and getStartTime returns it without conversion.
            o.createdOn = getLong(c, "CreatedOn");
            return o;
        }
    }
}
