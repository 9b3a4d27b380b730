/*
 * Holds one row of the Address table as public fields, with two helpers that join those fields
 * into printable street and city lines. The nested AddressSchema describes the table to the model
 * layer: it registers each column, names AddressId as the primary key, supplies the CREATE TABLE
 * statement and builds an Address from a Cursor row. The public static SCHEMA instance is how
 * other code reaches that description. fromCursor fills every field, so an Address from a query
 * carries the stored values, while one made with new keeps Java defaults (0, null, false).
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class Address extends Model {
    public long stageId;
    public long addressId;
    public String addressName;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String zip;
    public long stateId;
    public String stateAbbr;
    public String stateName;
    public long countryId;
    public String countryAbbr;
    public String countryName;
    /**
     * Read from the column named Lat, and longitude below from Long, not from columns named after
     * the fields.
     */
    public double latitude;
    public double longitude;
    public boolean isRemoved;
    public long addDate;
    public static final ModelTable SCHEMA = new AddressSchema();
    public static Long lastId;

    /**
     * direct accessors
     */

    @Override
    public long getId() {
        return addressId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    /**
     * Joins the street lines with ", ", but a line is added only if every line before it is
     * non-null. For example, address1 "1 Main St", address2 null and address3 "Suite 5" give "1
     * Main St", and a null address1 gives "" whatever the others hold.
     */
    public final String getStreetAddress() {
        String streetAddress = "";
        if (null != address1) {
            streetAddress = streetAddress + this.address1;
            if (null != address2) {
                streetAddress = streetAddress + ", " + this.address2;
                if (null != address3) {
                    streetAddress = streetAddress + ", " + this.address3;
                }
            }
        }
        return streetAddress;
    }

    /**
     * Each part is checked on its own, so the separators depend on which parts exist. City
     * "Springfield", stateName "Ohio" and zip "45501" give "Springfield, Ohio 45501", while a null
     * city with the rest set gives ", Ohio 45501".
     */
    public final String getCityLine() {
        String cityLine = "";
        if (null != city) {
            cityLine = cityLine + this.city;
        }
        if (null != stateName) {
            cityLine = cityLine + ", " + this.stateName;
        }
        if (null != zip) {
            cityLine = cityLine + " " + this.zip;
        }
        return cityLine;
    }

    public static final class AddressSchema extends ModelTable {

        public AddressSchema() {
            // The first addColumn argument is the key the column is registered under and the
            // second is the SQL column name; here both match the CREATE statement.
            addColumn("StageId", new IntegerColumn("StageId"));
            addColumn("AddressId", new IntegerColumn("AddressId"));
            addColumn("AddressName", new StringColumn("AddressName"));
            addColumn("Address1", new StringColumn("Address1"));
            addColumn("Address2", new StringColumn("Address2"));
            addColumn("Address3", new StringColumn("Address3"));
            addColumn("City", new StringColumn("City"));
            addColumn("Zip", new StringColumn("Zip"));
            addColumn("StateId", new IntegerColumn("StateId"));
            addColumn("StateAbbr", new StringColumn("StateAbbr"));
            addColumn("StateName", new StringColumn("StateName"));
            addColumn("CountryId", new IntegerColumn("CountryId"));
            addColumn("CountryAbbr", new StringColumn("CountryAbbr"));
            addColumn("CountryName", new StringColumn("CountryName"));
            addColumn("Lat", new RealColumn("Lat"));
            addColumn("Long", new RealColumn("Long"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("AddDate", new IntegerColumn("AddDate"));
        }

        @Override
        public String getPrimaryKey() {
            return "AddressId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE_ADDRESS;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Address");
        }

        @Override
        public String getCreateTableSql() {
            // ExtraA, ExtraB and ExtraC are created in the table but are neither registered above
            // nor read by fromCursor, so an Address never carries them.
            return "CREATE TABLE IF NOT EXISTS Address(" +
                    "AddressId INTEGER PRIMARY KEY," +
                    "StageId INTEGER," +
                    "AddressName TEXT," +
                    "Address1 TEXT," +
                    "Address2 TEXT," +
                    "Address3 TEXT," +
                    "City TEXT," +
                    "Zip TEXT," +
                    "StateId INTEGER," +
                    "StateAbbr TEXT," +
                    "StateName TEXT," +
                    "CountryId INTEGER," +
                    "CountryAbbr TEXT," +
                    "CountryName TEXT," +
                    "Lat REAL," +
                    "Long REAL," +
                    "IsRemoved INTEGER," +
                    "AddDate INTEGER," +
                    "ExtraA INTEGER," +
                    "ExtraB INTEGER," +
                    "ExtraC TEXT)";
        }

        @Override
        public String getTableName() {
            return "Address";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            // Names read here must match the columns in getCreateTableSql.
            Address o = new Address();
            // Reads look up columns by name, so the order of these lines need not follow the
            // table; isRemoved comes from the INTEGER column through readBoolean.
            o.stageId = readLong(cursor, "StageId");
            o.addressId = readLong(cursor, "AddressId");
            o.addressName = readString(cursor, "AddressName");
            o.address1 = readString(cursor, "Address1");
            o.address2 = readString(cursor, "Address2");
            o.address3 = readString(cursor, "Address3");
            o.city = readString(cursor, "City");
            o.zip = readString(cursor, "Zip");
            o.stateId = readLong(cursor, "StateId");
            o.stateAbbr = readString(cursor, "StateAbbr");
            o.stateName = readString(cursor, "StateName");
            o.countryId = readLong(cursor, "CountryId");
            o.countryAbbr = readString(cursor, "CountryAbbr");
            o.countryName = readString(cursor, "CountryName");
            o.latitude = readDouble(cursor, "Lat");
            o.longitude = readDouble(cursor, "Long");
            o.isRemoved = readBoolean(cursor, "IsRemoved");
            o.addDate = readLong(cursor, "AddDate");

            return o;
        }
    }
}
