/*
 * Reads rows of the FeaturedNews table into objects that pair a NewsId with a SortOrder position.
 * FeaturedNewsTable registers three integer columns and fromCursor copies all of them. The private
 * constructor leaves fromCursor as the only way to create one.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A news item picked for the featured list, with its place in that list.
 */
public final class FeaturedNews extends Model {

    public static final ModelTable TABLE = new FeaturedNewsTable();

    private long featuredNewsId;
    public long newsId;
    public int sortOrder;

    private FeaturedNews() {
    }

    @Override
    public long getId() {
        return featuredNewsId;
    }

    /**
     * Reports NEWS, the same type the table object reports in its getModelType below.
     */
    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    private static final class FeaturedNewsTable extends ModelTable {

        private FeaturedNewsTable() {
            addColumn("FeaturedNewsId", new IntegerColumn("FeaturedNewsId"));
            addColumn("NewsId", new IntegerColumn("NewsId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public String getTableName() {
            return "FeaturedNews";
        }

        @Override
        public String getPrimaryKey() {
            return "FeaturedNewsId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            FeaturedNews o = new FeaturedNews();
            o.featuredNewsId = getLong(c, "FeaturedNewsId");
            // newsId holds the id of the featured news row, while featuredNewsId is this row's own
            // key, returned by getId.
            o.newsId = getLong(c, "NewsId");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
