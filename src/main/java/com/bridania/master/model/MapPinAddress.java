/*
 * Reads rows of the MapPinAddress table into objects with a label and street, city, state and zip
 * strings. The table's primary key is MapPinId itself, so getId returns the pin's id rather than a
 * separate address id. fromCursor copies all six columns and is the only way to create an
 * instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * The street address of a map pin; at most one per pin.
 */
public final class MapPinAddress extends Model {

    public static final MapPinAddressTable SCHEMA = new MapPinAddressTable();
    /**
     * One instance under two names, typed as MapPinAddressTable so fromCursor returns
     * MapPinAddress without a cast.
     */
    public static final MapPinAddressTable TABLE = SCHEMA;

    /**
     * Both this address's id and the id of its pin, since getPrimaryKey names MapPinId.
     */
    private long mapPinId;
    public String label;
    public String street;
    public String city;
    public String state;
    /**
     * Kept as a string, so a zip with leading zeros such as "01234" is not turned into a number.
     */
    public String zip;

    private MapPinAddress() {
    }

    @Override
    public long getId() {
        return mapPinId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ADDRESS;
    }

    public static final class MapPinAddressTable extends ModelTable {

        private MapPinAddressTable() {
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("Label", new StringColumn("Label"));
            addColumn("Street", new StringColumn("Street"));
            addColumn("City", new StringColumn("City"));
            addColumn("State", new StringColumn("State"));
            addColumn("Zip", new StringColumn("Zip"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ADDRESS;
        }

        @Override
        public String getTableName() {
            return "MapPinAddress";
        }

        @Override
        public String getPrimaryKey() {
            return "MapPinId";
        }

        @Override
        public MapPinAddress fromCursor(Cursor c) {
            MapPinAddress o = new MapPinAddress();
            o.mapPinId = getLong(c, "MapPinId");
            o.label = getString(c, "Label");
            o.street = getString(c, "Street");
            o.city = getString(c, "City");
            o.state = getString(c, "State");
            o.zip = getString(c, "Zip");
            return o;
        }
    }
}
