/*
 * Reads rows of the Feeds table into FeedSource objects with a name, a type string, a URL and a
 * sort position. FeedSourceTable registers five columns and fromCursor copies all of them. The
 * private constructor means fromCursor is the only way to build one.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A news or social feed of the app. News rows name their feed by FeedId.
 */
public final class FeedSource extends Model {

    public static final ModelTable TABLE = new FeedSourceTable();

    /**
     * Read from AppFeedId, the primary key, which FeedItem rows also carry to name their feed.
     */
    private long appFeedId;
    public String name;
    public String type;
    public String url;
    public int sortOrder;

    private FeedSource() {
    }

    @Override
    public long getId() {
        return appFeedId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEED;
    }

    private static final class FeedSourceTable extends ModelTable {

        private FeedSourceTable() {
            addColumn("AppFeedId", new IntegerColumn("AppFeedId"));
            addColumn("FeedName", new StringColumn("FeedName"));
            addColumn("FeedType", new StringColumn("FeedType"));
            addColumn("FeedUrl", new StringColumn("FeedUrl"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEED;
        }

        @Override
        public String getTableName() {
            // The table is Feeds, not FeedSources, so SQL written against this model must use this
            // name.
            return "Feeds";
        }

        @Override
        public String getPrimaryKey() {
            return "AppFeedId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            FeedSource o = new FeedSource();
            o.appFeedId = getLong(c, "AppFeedId");
            o.name = getString(c, "FeedName");
            // type is kept as raw text from FeedType, and nothing here checks or converts it.
            o.type = getString(c, "FeedType");
            o.url = getString(c, "FeedUrl");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
