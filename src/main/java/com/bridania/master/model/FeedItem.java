/*
 * Reads rows of the FeedItems table into FeedItem objects: a post's title, text, link, image link
 * and creation date, tied to a feed by AppFeedId. FeedItemTable registers seven columns and
 * fromCursor copies every one. Only fromCursor creates instances, because the constructor is
 * private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * One post of a feed.
 */
public final class FeedItem extends Model {

    public static final ModelTable TABLE = new FeedItemTable();

    private long feedItemId;
    /**
     * Holds an AppFeedId, the column FeedSource uses as its primary key, which links the post to
     * its feed.
     */
    public long appFeedId;
    public String title;
    public String text;
    public String url;
    public String imageUrl;
    public long createdDate;

    private FeedItem() {
    }

    @Override
    public long getId() {
        return feedItemId;
    }

    @Override
    public ModelType getModelType() {
        // FeedItem and FeedSource both report FEED, so the model type alone does not tell a post
        // from a feed.
        return ModelType.FEED;
    }

    private static final class FeedItemTable extends ModelTable {

        private FeedItemTable() {
            addColumn("FeedItemId", new IntegerColumn("FeedItemId"));
            addColumn("AppFeedId", new IntegerColumn("AppFeedId"));
            addColumn("Title", new StringColumn("Title"));
            addColumn("Text", new StringColumn("Text"));
            addColumn("Url", new StringColumn("Url"));
            addColumn("ImageUrl", new StringColumn("ImageUrl"));
            addColumn("CreatedDate", new IntegerColumn("CreatedDate"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEED;
        }

        @Override
        public String getTableName() {
            return "FeedItems";
        }

        @Override
        public String getPrimaryKey() {
            return "FeedItemId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            FeedItem o = new FeedItem();
            o.feedItemId = getLong(c, "FeedItemId");
            o.appFeedId = getLong(c, "AppFeedId");
            o.title = getString(c, "Title");
            o.text = getString(c, "Text");
            o.url = getString(c, "Url");
            o.imageUrl = getString(c, "ImageUrl");
            // CreatedDate is registered as an IntegerColumn and read as a long.
            o.createdDate = getLong(c, "CreatedDate");
            return o;
        }
    }
}
