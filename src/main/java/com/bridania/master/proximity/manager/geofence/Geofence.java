/*
 * Models one row of the "Geofences" table. The nested table declares the columns, and fromCursor
 * turns one cursor row into a Geofence. Because the constructor is private, fromCursor is the only
 * way a Geofence is built. The id comes from GeofenceId and is what getId reports. The model type
 * GEOFENCE ties the model and its table together.
 */
package com.bridania.master.proximity.manager.geofence;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A circular region, radius in metres, that proximity messages can be tied to.
 */
public final class Geofence extends Model {

    public static final ModelTable TABLE = new GeofenceTable();

    private long geofenceId;
    public String name;
    public double latitude;
    public double longitude;
    public double radius;

    private Geofence() {
    }

    @Override
    public long getId() {
        return geofenceId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.GEOFENCE;
    }

    /**
     * Each column is registered under the same name it has in the table, and fromCursor reads
     * values back by those names.
     */
    private static final class GeofenceTable extends ModelTable {

        private GeofenceTable() {
            addColumn("GeofenceId", new IntegerColumn("GeofenceId"));
            addColumn("GeofenceName", new StringColumn("GeofenceName"));
            addColumn("Lat", new RealColumn("Lat"));
            addColumn("Long", new RealColumn("Long"));
            addColumn("Radius", new RealColumn("Radius"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.GEOFENCE;
        }

        @Override
        public String getTableName() {
            return "Geofences";
        }

        @Override
        public String getPrimaryKey() {
            return "GeofenceId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            // Fields are filled straight from the row, with "Lat" and "Long" becoming latitude and
            // longitude.
            Geofence o = new Geofence();
            o.geofenceId = getLong(c, "GeofenceId");
            o.name = getString(c, "GeofenceName");
            o.latitude = getDouble(c, "Lat");
            o.longitude = getDouble(c, "Long");
            o.radius = getDouble(c, "Radius");
            return o;
        }
    }
}
