/*
 * Reads rows of the FaqCategory table into FaqCategory objects with an id, a name and a sort
 * position. FaqCategoryTable registers three columns and fromCursor copies all of them. Because
 * the constructor is private, fromCursor is the only source of instances.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A heading that groups Faq rows.
 */
public final class FaqCategory extends Model {

    public static final FaqCategoryTable SCHEMA = new FaqCategoryTable();
    /**
     * One instance under two names, typed as FaqCategoryTable so fromCursor yields a FaqCategory
     * directly.
     */
    public static final FaqCategoryTable TABLE = SCHEMA;

    private long faqCategoryId;
    public String name;
    public int sortOrder;

    private FaqCategory() {
    }

    @Override
    public long getId() {
        return faqCategoryId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ_CATEGORY;
    }

    public static final class FaqCategoryTable extends ModelTable {

        private FaqCategoryTable() {
            addColumn("FaqCategoryId", new IntegerColumn("FaqCategoryId"));
            addColumn("FaqCategoryName", new StringColumn("FaqCategoryName"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ_CATEGORY;
        }

        @Override
        public String getTableName() {
            return "FaqCategory";
        }

        @Override
        public String getPrimaryKey() {
            return "FaqCategoryId";
        }

        @Override
        public FaqCategory fromCursor(Cursor c) {
            FaqCategory o = new FaqCategory();
            // getId returns this key, and Faq rows carry a column of the same name, FaqCategoryId.
            o.faqCategoryId = getLong(c, "FaqCategoryId");
            o.name = getString(c, "FaqCategoryName");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
