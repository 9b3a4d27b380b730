/*
 * Maps one row of the Sponsors table to a Sponsor, keyed on SponsorId. The constructor is private,
 * so Sponsor objects here come only from SponsorSchema.fromCursor, which the model layer reaches
 * through the public SCHEMA field. The id, first image and order fields are private and set by the
 * nested schema; the name, URL and second image URL are public. The schema registers the two image
 * columns under keys that differ from their SQL names, while the CREATE statement and fromCursor
 * use the SQL names.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class Sponsor extends Model {

    public static final ModelTable SCHEMA = new SponsorSchema();

    private long sponsorId;
    private String sponsorImage;

    public String sponsorImage2x;

    private long sponsorOrder;
    public String sponsorName;
    public String sponsorUrl;

    /* constructors */

    private Sponsor() {}

    /* direct accessors */

    @Override
    public long getId() {
        return sponsorId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    /* schema */

    private static final class SponsorSchema extends ModelTable {

        /**
         * The first addColumn argument is not always the SQL column name. Sponsor1xImageUrl, for
         * example, pairs with SponsorImage. Keep the second argument in step with getCreateTableSql.
         */
        private SponsorSchema() {
            addColumn("SponsorId", new IntegerColumn("SponsorId"));
            addColumn("Sponsor1xImageUrl", new StringColumn("SponsorImage"));
            addColumn("Sponsor2xImageUrl", new StringColumn("SponsorImage2x"));
            addColumn("SponsorName", new StringColumn("SponsorName"));
            addColumn("SponsorOrder", new IntegerColumn("SponsorOrder"));
            addColumn("SponsorUrl", new StringColumn("SponsorUrl"));
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Sponsors");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public String getTableName() {
            return "Sponsors";
        }

        @Override
        public String getPrimaryKey() {
            return "SponsorId";
        }

        @Override
        public String getCreateTableSql() {
            // Column order here differs from the addColumn order; fromCursor reads by name, so the
            // order does not have to agree.
            return "CREATE TABLE IF NOT EXISTS Sponsors(" +
                    "SponsorId INTEGER PRIMARY KEY," +
                    "SponsorImage TEXT," +
                    "SponsorImage2x TEXT," +
                    "SponsorOrder INTEGER," +
                    "SponsorName TEXT," +
                    "SponsorUrl TEXT" + ")";
        }

        @Override
        public Model fromCursor(Cursor cursor) {

            Sponsor o = new Sponsor();

            // These names must match getCreateTableSql, not the first addColumn arguments.
            o.sponsorId = readLong(cursor, "SponsorId");
            // sponsorImage receives the column registered under the key Sponsor1xImageUrl, and
            // sponsorImage2x the one under Sponsor2xImageUrl.
            o.sponsorImage = readString(cursor, "SponsorImage");
            o.sponsorImage2x = readString(cursor, "SponsorImage2x");
            o.sponsorName = readString(cursor, "SponsorName");
            // SponsorOrder is stored as INTEGER and read as a long.
            o.sponsorOrder = readLong(cursor, "SponsorOrder");
            o.sponsorUrl = readString(cursor, "SponsorUrl");

            return o;
        }
    }

}
