/*
 * Turns rows of the EventReviews table into EventReview objects and exposes them through
 * TimedItem, so they can be listed like timed entries. EventReviewTable registers seven columns
 * and fromCursor copies six of them into fields. The private constructor means only fromCursor
 * creates instances. getTitle and getSubtitle swap a null title or text for an empty string, so
 * TimedItem callers never get null from them.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A review of an event. As a TimedItem its start time is the creation time (seconds), hoursBefore the star rating,
 * title the review title and subtitle the review text.
 */
public final class EventReview extends Model implements TimedItem {

    public static final EventReviewTable SCHEMA = new EventReviewTable();
    /**
     * SCHEMA and TABLE are one instance under two names, typed as EventReviewTable so fromCursor
     * returns EventReview without a cast.
     */
    public static final EventReviewTable TABLE = SCHEMA;

    private long reviewId;
    public long eventId;
    public int rating;
    public String title;
    public String text;
    public long createdOn;

    private EventReview() {
    }

    @Override
    public long getId() {
        return reviewId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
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
        // A review with text but a null title yields "" as its title and its text as its subtitle.
        return title != null ? title : "";
    }

    @Override
    public String getSubtitle() {
        return text != null ? text : "";
    }

    public static final class EventReviewTable extends ModelTable {

        private EventReviewTable() {
            addColumn("EventReviewId", new IntegerColumn("EventReviewId"));
            addColumn("EventId", new IntegerColumn("EventId"));
            addColumn("Rating", new IntegerColumn("Rating"));
            addColumn("ReviewTitle", new StringColumn("ReviewTitle"));
            addColumn("ReviewText", new StringColumn("ReviewText"));
            addColumn("CreatedOn", new IntegerColumn("CreatedOn"));
            addColumn("IsDirty", new BooleanColumn("IsDirty"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_REVIEW;
        }

        @Override
        public String getTableName() {
            return "EventReviews";
        }

        @Override
        public String getPrimaryKey() {
            return "EventReviewId";
        }

        @Override
        public EventReview fromCursor(Cursor c) {
            EventReview o = new EventReview();
            // reviewId comes from EventReviewId, the key getPrimaryKey names, so getId matches
            // that column.
            o.reviewId = getLong(c, "EventReviewId");
            o.eventId = getLong(c, "EventId");
            o.rating = getInt(c, "Rating");
            o.title = getString(c, "ReviewTitle");
            o.text = getString(c, "ReviewText");
            o.createdOn = getLong(c, "CreatedOn");
            return o;
        }
    }
}
