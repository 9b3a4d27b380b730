/*
 * Maps one Weathers row to a Weather. WeatherTable declares the columns, which also serve as the
 * package keys, and fromCursor fills the fields, with the Epoch column going into date. clearAll
 * removes rows from the table named by SCHEMA.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * One day of the forecast. date is the day's Epoch in seconds; temperature, high and low are in
 * Fahrenheit; rainChance is a percentage. The import empties the table before each package's
 * Weathers, so only the latest forecast is kept.
 */
public final class Weather extends Model {

    public static final WeatherTable SCHEMA = new WeatherTable();
    public static final WeatherTable TABLE = SCHEMA;

    private long weatherId;
    public long date;
    public int high;
    public int low;
    /**
     * The field is a boxed Double, but fromCursor fills it from getDouble, which returns 0.0 for
     * NULL. A Weather read from the database therefore never has a null temperature.
     */
    public Double temperature;
    public String conditions;
    public String icon;
    public int rainChance;
    public String location;

    private Weather() {
    }

    @Override
    public long getId() {
        return weatherId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.WEATHERS;
    }

    /**
     * Takes the table name from SCHEMA, so it always targets the same table that the reads use.
     * The null second argument passes no where clause to the Database.
     */
    public static void clearAll(Database db) {
        db.delete(SCHEMA.getTableName(), null);
    }

    public static final class WeatherTable extends ModelTable {

        private WeatherTable() {
            addColumn("WeatherId", new IntegerColumn("WeatherId"));
            addColumn("Epoch", new IntegerColumn("Epoch"));
            addColumn("High", new IntegerColumn("High"));
            addColumn("Low", new IntegerColumn("Low"));
            // Temperature is REAL, unlike High and Low. RealColumn parses numeric text and stores
            // NULL when parsing fails.
            addColumn("Temperature", new RealColumn("Temperature"));
            addColumn("Conditions", new StringColumn("Conditions"));
            addColumn("Icon", new StringColumn("Icon"));
            addColumn("RainChance", new IntegerColumn("RainChance"));
            addColumn("Location", new StringColumn("Location"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.WEATHERS;
        }

        @Override
        public String getTableName() {
            return "Weathers";
        }

        @Override
        public String getPrimaryKey() {
            return "WeatherId";
        }

        @Override
        public Weather fromCursor(Cursor c) {
            Weather o = new Weather();
            o.weatherId = getLong(c, "WeatherId");
            o.date = getLong(c, "Epoch");
            // High, Low and RainChance read as 0 when they are NULL, so a stored 0 cannot be told
            // apart from a missing value here.
            o.high = getInt(c, "High");
            o.low = getInt(c, "Low");
            o.temperature = getDouble(c, "Temperature");
            o.conditions = getString(c, "Conditions");
            o.icon = getString(c, "Icon");
            o.rainChance = getInt(c, "RainChance");
            o.location = getString(c, "Location");
            return o;
        }
    }
}
