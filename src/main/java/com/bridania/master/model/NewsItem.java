/*
 * Carries a news item between three sources and the News table: a JSON string from the API, the
 * two value constructors, and rows read by NewsTable.fromCursor. toContentValues writes the fields
 * back under the same column names, so an item built in any of these ways can be stored and later
 * read. getTableName on the item and on NewsTable both give News. The two must stay equal, or a
 * stored item would not be found again.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.api.Persistable;
import com.bridania.master.config.AppConfig;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the News table that AppDatabase creates: official news from the package, pushed
 * messages and audio-tone content. Times are in seconds; appId is the FeedId column, the feed or
 * app the item belongs to.
 */
public final class NewsItem extends Model implements Persistable {

    private static final String TAG = NewsItem.class.getSimpleName();

    public static final ModelTable TABLE = new NewsTable();

    /**
     * Private and without a setter: only the constructors and fromCursor set it, and getId returns
     * it.
     */
    private long newsId;
    public String title;
    public String message;
    public long addDate;
    public long date;
    public long appId;
    public String contentType;
    public String contentUrl;
    public String url;
    public boolean featured;
    public String smallImageUrl;
    public String bigImageUrl;

    /**
     * Used only by NewsTable.fromCursor, which sets every field itself.
     */
    private NewsItem() {
    }

    /**
     * Reads an item sent by the API, whose keys are the News column names. Text that is not a
     * JSON object leaves every field empty.
     */
    public NewsItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // optLong gives 0 and optString with a null fallback gives null when a key is absent,
            // so an object with only some keys still builds. contentType, contentUrl, featured and
            // the image URLs are not read here.
            newsId = o.optLong("NewsId");
            title = o.optString("NewsTitle", null);
            message = o.optString("NewsText", null);
            addDate = o.optLong("AddDate");
            date = o.optLong("CreatedDate");
            appId = o.optLong("FeedId");
            url = o.optString("DeepLinkUrl", null);
        } catch (JSONException e) {
            Log.e(TAG, "Not a news item: " + json, e);
        }
    }

    /**
     * For items whose feed is known. contentType, contentUrl and url stay null.
     */
    public NewsItem(long newsId, String title, String message, long addDate, long createdDate, long appId) {
        this.newsId = newsId;
        this.title = title;
        this.message = message;
        this.addDate = addDate;
        this.date = createdDate;
        this.appId = appId;
    }

    public NewsItem(long newsId, String title, String message, long addDate, long createdDate, String contentType, String contentUrl) {
        this.newsId = newsId;
        this.title = title;
        this.message = message;
        this.addDate = addDate;
        this.date = createdDate;
        this.contentType = contentType;
        this.contentUrl = contentUrl;
        // Audio-tone content belongs to the Garmevel app id, which picks its detail screen.
        this.appId = AppConfig.getCurrent().getGarmevelAppId();
    }

    @Override
    public long getId() {
        return newsId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    @Override
    public String getTableName() {
        return "News";
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Fills the ContentValues the caller passes in and returns that same object. date goes to
        // CreatedDate and appId goes to FeedId.
        values.put("NewsId", newsId);
        values.put("NewsTitle", title);
        values.put("NewsText", message);
        values.put("AddDate", addDate);
        values.put("CreatedDate", date);
        values.put("FeedId", appId);
        // A null field is put as a null value, so the column holds NULL rather than a missing key.
        values.put("GarmevelContentType", contentType);
        values.put("GarmevelContentUrl", contentUrl);
        values.put("DeepLinkUrl", url);
        return values;
    }

    private static final class NewsTable extends ModelTable {

        private NewsTable() {
            // Each key and its SQL column name are the same, so a package record's NewsId goes
            // straight to the NewsId column. IsFeatured and IsRemoved go through BooleanColumn
            // parsing.
            addColumn("NewsId", new IntegerColumn("NewsId"));
            addColumn("NewsTitle", new StringColumn("NewsTitle"));
            addColumn("NewsText", new StringColumn("NewsText"));
            addColumn("AddDate", new IntegerColumn("AddDate"));
            addColumn("CreatedDate", new IntegerColumn("CreatedDate"));
            addColumn("FeedId", new IntegerColumn("FeedId"));
            addColumn("DeepLinkUrl", new StringColumn("DeepLinkUrl"));
            addColumn("IsFeatured", new BooleanColumn("IsFeatured"));
            addColumn("SmallImageUrl", new StringColumn("SmallImageUrl"));
            addColumn("BigImageUrl", new StringColumn("BigImageUrl"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public String getTableName() {
            return "News";
        }

        @Override
        public String getPrimaryKey() {
            return "NewsId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            // The Garmevel values are read with getString, which gives null when the query result
            // lacks those columns, so rows without audio-tone data still load.
            NewsItem o = new NewsItem();
            o.newsId = getLong(c, "NewsId");
            o.title = getString(c, "NewsTitle");
            o.message = getString(c, "NewsText");
            o.addDate = getLong(c, "AddDate");
            o.date = getLong(c, "CreatedDate");
            o.appId = getLong(c, "FeedId");
            o.contentType = getString(c, "GarmevelContentType");
            o.contentUrl = getString(c, "GarmevelContentUrl");
            o.url = getString(c, "DeepLinkUrl");
            o.featured = getBoolean(c, "IsFeatured");
            o.smallImageUrl = getString(c, "SmallImageUrl");
            o.bigImageUrl = getString(c, "BigImageUrl");
            return o;
        }
    }
}
