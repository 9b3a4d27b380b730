/*
 * Maps a ParkingTypes row to a Parking through ParkingTable, which both builds the table and reads
 * its rows. The constructor is private, so instances come only from fromCursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A parking type (a lot or a zone), one row of the ParkingTypes table. Its locations are the
 * MapLocation rows with this ParkingTypeId. color is hex, with or without '#'.
 */
public final class Parking extends Model {

    public static final ParkingTable SCHEMA = new ParkingTable();
    /**
     * SCHEMA and TABLE are one instance. ParkingTable is public and its fromCursor returns
     * Parking, so callers that hold either field need no cast.
     */
    public static final ParkingTable TABLE = SCHEMA;

    private long parkingTypeId;
    public String name;
    public String color;

    private Parking() {
    }

    @Override
    public long getId() {
        return parkingTypeId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    public static final class ParkingTable extends ModelTable {

        private ParkingTable() {
            addColumn("ParkingTypeId", new IntegerColumn("ParkingTypeId"));
            addColumn("ParkingTypeName", new StringColumn("ParkingTypeName"));
            addColumn("Color", new StringColumn("Color"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }

        @Override
        public String getTableName() {
            return "ParkingTypes";
        }

        @Override
        public String getPrimaryKey() {
            return "ParkingTypeId";
        }

        @Override
        public Parking fromCursor(Cursor c) {
            Parking o = new Parking();
            o.parkingTypeId = getLong(c, "ParkingTypeId");
            o.name = getString(c, "ParkingTypeName");
            // color is copied as stored. A NULL Color gives null rather than an empty string.
            o.color = getString(c, "Color");
            return o;
        }
    }
}
