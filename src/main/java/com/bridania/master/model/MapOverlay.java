/*
 * Reads rows of the MapOverlays table into MapOverlay objects, each an image URL with the map it
 * belongs to and two corner coordinates. MapOverlayTable registers seven columns and fromCursor
 * copies all of them. The private constructor leaves fromCursor as the only way to create one.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * An image laid over a map between two corners.
 */
public final class MapOverlay extends Model {

    public static final ModelTable TABLE = new MapOverlayTable();

    private long mapOverlayId;
    /**
     * Holds the MapId of the map the overlay belongs to.
     */
    public long mapId;
    public String imageUrl;
    /**
     * The south-west corner (swLat, swLong) and the north-east corner (neLat, neLong) give the two
     * corners. For example, 10.0, 20.0 and 10.5, 20.5 span half a degree each way.
     */
    public double swLat;
    public double swLong;
    public double neLat;
    public double neLong;

    private MapOverlay() {
    }

    @Override
    public long getId() {
        return mapOverlayId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.IMAGE_OVERLAYS;
    }

    private static final class MapOverlayTable extends ModelTable {

        private MapOverlayTable() {
            addColumn("MapOverlayId", new IntegerColumn("MapOverlayId"));
            addColumn("MapId", new IntegerColumn("MapId"));
            addColumn("ImageUrl", new StringColumn("ImageUrl"));
            addColumn("SwLat", new RealColumn("SwLat"));
            addColumn("SwLong", new RealColumn("SwLong"));
            addColumn("NeLat", new RealColumn("NeLat"));
            addColumn("NeLong", new RealColumn("NeLong"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.IMAGE_OVERLAYS;
        }

        @Override
        public String getTableName() {
            return "MapOverlays";
        }

        @Override
        public String getPrimaryKey() {
            return "MapOverlayId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            MapOverlay o = new MapOverlay();
            o.mapOverlayId = getLong(c, "MapOverlayId");
            o.mapId = getLong(c, "MapId");
            o.imageUrl = getString(c, "ImageUrl");
            // Each corner value is a RealColumn, read with getDouble.
            o.swLat = getDouble(c, "SwLat");
            o.swLong = getDouble(c, "SwLong");
            o.neLat = getDouble(c, "NeLat");
            o.neLong = getDouble(c, "NeLong");
            return o;
        }
    }
}
