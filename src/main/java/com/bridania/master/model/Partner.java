/*
 * Reads one Partners row into a Partner. PartnerTable declares the six columns, which also serve
 * as the package keys, and fromCursor fills the fields. The private constructor makes fromCursor
 * the only way to get an instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A partner shown on the partners tab.
 */
public final class Partner extends Model {

    /**
     * Typed as ModelTable, so a fromCursor result needs a cast to Partner.
     */
    public static final ModelTable TABLE = new PartnerTable();

    private long partnerId;
    public String name;
    public String description;
    public String imageUrl;
    public String url;
    public int sortOrder;

    private Partner() {
    }

    @Override
    public long getId() {
        return partnerId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARTNERS;
    }

    private static final class PartnerTable extends ModelTable {

        private PartnerTable() {
            addColumn("PartnerId", new IntegerColumn("PartnerId"));
            addColumn("PartnerName", new StringColumn("PartnerName"));
            addColumn("PartnerDescription", new StringColumn("PartnerDescription"));
            addColumn("PartnerImageUrl", new StringColumn("PartnerImageUrl"));
            addColumn("PartnerUrl", new StringColumn("PartnerUrl"));
            // SortOrder is only stored and copied into sortOrder. Nothing in this class sorts by
            // it.
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARTNERS;
        }

        @Override
        public String getTableName() {
            return "Partners";
        }

        @Override
        public String getPrimaryKey() {
            return "PartnerId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            Partner o = new Partner();
            // A NULL PartnerId or SortOrder reads as 0 and a NULL text column reads as null,
            // because the get helpers fall back to a default instead of throwing.
            o.partnerId = getLong(c, "PartnerId");
            o.name = getString(c, "PartnerName");
            o.description = getString(c, "PartnerDescription");
            o.imageUrl = getString(c, "PartnerImageUrl");
            o.url = getString(c, "PartnerUrl");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
