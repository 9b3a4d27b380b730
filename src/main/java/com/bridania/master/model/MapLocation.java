/*
 * Reads rows of the Parking table into MapLocation objects that hold a name, texts, an
 * availability string and a latitude and longitude pair. MapLocationTable registers eight columns
 * and fromCursor copies every one. The private no-argument constructor serves fromCursor, while
 * the public one makes an object that carries only an id. getTitle and getName both return the
 * name, getTitle serving the ProfileTitled interface.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.ProfileTitled;

/**
 * A parking location, one row of the Parking table. typeId is its Parking (parking type) row.
 */
public final class MapLocation extends Model implements ProfileTitled {

    public static final ModelTable TABLE = new MapLocationTable();
    /**
     * loader is the same object as TABLE under a second name.
     */
    public static final ModelTable loader = TABLE;

    private long parkingId;
    /**
     * Private with only getters, so only fromCursor sets it, and an object from the id-only
     * constructor keeps it null.
     */
    private String name;
    public long typeId;
    public String description;
    public String about;
    /**
     * As the package gives it, for example "0%" for full and "1%" for open.
     */
    public String availability;
    public double latitude;
    public double longitude;

    private MapLocation() {
    }

    /**
     * A location known only by its id, equal to the loaded one with that id.
     */
    public MapLocation(long parkingId) {
        // Sets just the id. typeId, latitude and longitude stay 0, and name and the other strings
        // stay null, so getTitle returns null for such an object.
        this.parkingId = parkingId;
    }

    @Override
    public long getId() {
        return parkingId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    private static final class MapLocationTable extends ModelTable {

        private MapLocationTable() {
            addColumn("ParkingId", new IntegerColumn("ParkingId"));
            addColumn("ParkingTypeId", new IntegerColumn("ParkingTypeId"));
            addColumn("ParkingName", new StringColumn("ParkingName"));
            addColumn("Description", new StringColumn("Description"));
            addColumn("About", new StringColumn("About"));
            addColumn("Availability", new StringColumn("Availability"));
            // Lat and Long are RealColumn values, read back with getDouble into latitude and
            // longitude.
            addColumn("Lat", new RealColumn("Lat"));
            addColumn("Long", new RealColumn("Long"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING;
        }

        @Override
        public String getTableName() {
            return "Parking";
        }

        @Override
        public String getPrimaryKey() {
            return "ParkingId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            MapLocation o = new MapLocation();
            o.parkingId = getLong(c, "ParkingId");
            o.typeId = getLong(c, "ParkingTypeId");
            o.name = getString(c, "ParkingName");
            o.description = getString(c, "Description");
            o.about = getString(c, "About");
            o.availability = getString(c, "Availability");
            o.latitude = getDouble(c, "Lat");
            o.longitude = getDouble(c, "Long");
            return o;
        }
    }
}
