/*
 * Turns VendorReviews rows into VendorReview objects and exposes them through TimedItem.
 * VendorReviewTable builds and reads the table, and the TimedItem getters pass the fields to that
 * interface without converting them.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A review of a vendor (a POI or a parking location). As a TimedItem its start time is the creation time (seconds), hoursBefore the star rating,
 * title the review title and subtitle the review text.
 */
public final class VendorReview extends Model implements TimedItem {

    public static final VendorReviewTable SCHEMA = new VendorReviewTable();
    /**
     * SCHEMA and TABLE share one instance. The table type is public and its fromCursor returns
     * VendorReview, which spares callers a cast.
     */
    public static final VendorReviewTable TABLE = SCHEMA;

    private long reviewId;
    public long vendorId;
    public int rating;
    public String title;
    public String text;
    public long createdOn;

    private VendorReview() {
    }

    @Override
    public long getId() {
        return reviewId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }

    @Override
    public long getStartTime() {
        return createdOn;
    }

    @Override
    public int getHoursBefore() {
        // Returns the star count unchanged, so a 4-star review gives 4. A NULL Rating reads as 0.
        return rating;
    }

    @Override
    public String getTitle() {
        // Never returns null: a NULL ReviewTitle becomes an empty string, so TimedItem callers
        // need no null check.
        return title != null ? title : "";
    }

    @Override
    public String getSubtitle() {
        // ReviewText follows the same rule, with null becoming an empty string.
        return text != null ? text : "";
    }

    public static final class VendorReviewTable extends ModelTable {

        private VendorReviewTable() {
            addColumn("VendorReviewId", new IntegerColumn("VendorReviewId"));
            addColumn("VendorId", new IntegerColumn("VendorId"));
            addColumn("Rating", new IntegerColumn("Rating"));
            addColumn("ReviewTitle", new StringColumn("ReviewTitle"));
            addColumn("ReviewText", new StringColumn("ReviewText"));
            addColumn("CreatedOn", new IntegerColumn("CreatedOn"));
            addColumn("IsDirty", new BooleanColumn("IsDirty"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_REVIEW;
        }

        @Override
        public String getTableName() {
            return "VendorReviews";
        }

        @Override
        public String getPrimaryKey() {
            return "VendorReviewId";
        }

        @Override
        public VendorReview fromCursor(Cursor c) {
            VendorReview o = new VendorReview();
            // Values are read by column name, so the column order of the query does not matter.
            // Missing columns give 0 or null.
            o.reviewId = getLong(c, "VendorReviewId");
            o.vendorId = getLong(c, "VendorId");
            o.rating = getInt(c, "Rating");
            o.title = getString(c, "ReviewTitle");
            o.text = getString(c, "ReviewText");
            o.createdOn = getLong(c, "CreatedOn");
            return o;
        }
    }
}
