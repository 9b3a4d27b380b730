/*
 * Maps one MapPinTypes row to a MapPinType. MapPinTypeTable's column keys name both the package
 * record keys and the SQL columns, so parseRecord fills rows and fromCursor reads them back into
 * the public fields. TABLE is the one shared table instance. getModelType on the model and on the
 * table both give MAP_PIN_TYPE, which load checks before it queries.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A kind of map pin within a map-pin category. Inside a package's MapPins group the pins are
 * listed under their type's MapPinTypeName. categoryType 8 keeps the pins in SortOrder in the POI
 * lists instead of sorting them by name.
 */
public final class MapPinType extends Model {

    /**
     * Built once when the class loads. The column order here is the column order of the CREATE
     * TABLE statement, and MapPinTypeId becomes INTEGER PRIMARY KEY because it equals
     * getPrimaryKey.
     */
    public static final ModelTable TABLE = new MapPinTypeTable();

    public long mapPinTypeId;
    public String name;
    public String displayName;
    public long mapPinCategoryId;
    public int categoryType;
    public boolean reviewsEnabled;
    public int startSortTypeId;

    /**
     * The constructor is public, so code outside fromCursor can also build an instance and set the
     * fields itself.
     */
    public MapPinType() {
    }

    @Override
    public long getId() {
        return mapPinTypeId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    private static final class MapPinTypeTable extends ModelTable {

        private MapPinTypeTable() {
            addColumn("MapPinTypeId", new IntegerColumn("MapPinTypeId"));
            addColumn("MapPinTypeName", new StringColumn("MapPinTypeName"));
            addColumn("MapPinTypeDisplayName", new StringColumn("MapPinTypeDisplayName"));
            addColumn("MapPinCategoryId", new IntegerColumn("MapPinCategoryId"));
            addColumn("CategoryType", new IntegerColumn("CategoryType"));
            addColumn("ReviewsEnabled", new BooleanColumn("ReviewsEnabled"));
            addColumn("StartSortTypeId", new IntegerColumn("StartSortTypeId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        @Override
        public String getTableName() {
            return "MapPinTypes";
        }

        @Override
        public String getPrimaryKey() {
            return "MapPinTypeId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            // A value that is NULL or absent from the cursor reads as 0, false or null through the
            // get helpers, so a query that returns only some of the columns still builds an
            // object.
            MapPinType o = new MapPinType();
            o.mapPinTypeId = getLong(c, "MapPinTypeId");
            o.name = getString(c, "MapPinTypeName");
            o.displayName = getString(c, "MapPinTypeDisplayName");
            o.mapPinCategoryId = getLong(c, "MapPinCategoryId");
            o.categoryType = getInt(c, "CategoryType");
            o.reviewsEnabled = getBoolean(c, "ReviewsEnabled");
            o.startSortTypeId = getInt(c, "StartSortTypeId");
            return o;
        }
    }
}
