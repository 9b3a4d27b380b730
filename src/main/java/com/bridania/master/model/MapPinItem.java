/*
 * Reads rows of the MapPinItem table into MapPinItem objects: a menu item's name, description,
 * price, image URL, sort position, average rating and review count, tied to a pin by MapPinId.
 * MapPinItemTable registers fifteen columns, and fromCursor copies nine of them into fields,
 * several under shorter names. The private constructor makes fromCursor the only way to build one.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A menu item of a map pin, one row of the MapPinItem table that AppDatabase creates.
 */
public final class MapPinItem extends Model {

    public static final ModelTable TABLE = new MapPinItemTable();

    private long mapPinItemId;
    public long mapPinId;
    public String name;
    public String description;
    /**
     * A double read from MapPinItemPrice, so a price such as 4.5 is kept as 4.5, but cent amounts
     * can carry binary rounding.
     */
    public double price;
    /**
     * Filled from MapPinItemListViewImageUrl, the list-view image, not from the big or small image
     * columns.
     */
    public String imageUrl;
    public int sortOrder;
    public double averageRating;
    public int reviewCount;

    private MapPinItem() {
    }

    @Override
    public long getId() {
        return mapPinItemId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    private static final class MapPinItemTable extends ModelTable {

        private MapPinItemTable() {
            addColumn("MapPinItemId", new IntegerColumn("MapPinItemId"));
            // The keys fromCursor passes to the getters must match these names exactly, for
            // example "MapPinItemSort" for sortOrder.
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("Likes", new IntegerColumn("Likes"));
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("MapPinItemName", new StringColumn("MapPinItemName"));
            addColumn("MapPinItemDescription", new StringColumn("MapPinItemDescription"));
            addColumn("MapPinItemPrice", new DoubleColumn("MapPinItemPrice"));
            addColumn("MapPinItemBigImageUrl", new StringColumn("MapPinItemBigImageUrl"));
            addColumn("MapPinItemListViewImageUrl", new StringColumn("MapPinItemListViewImageUrl"));
            addColumn("MapPinItemSmallImageUrl", new StringColumn("MapPinItemSmallImageUrl"));
            addColumn("MapPinItemSort", new IntegerColumn("MapPinItemSort"));
            addColumn("MapPinItemAverageRating", new DoubleColumn("MapPinItemAverageRating"));
            addColumn("NumberOfReviews", new IntegerColumn("NumberOfReviews"));
            addColumn("PriceFrom", new DoubleColumn("PriceFrom"));
            addColumn("PriceTo", new DoubleColumn("PriceTo"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }

        @Override
        public String getTableName() {
            return "MapPinItem";
        }

        @Override
        public String getPrimaryKey() {
            return "MapPinItemId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            MapPinItem o = new MapPinItem();
            o.mapPinItemId = getLong(c, "MapPinItemId");
            o.mapPinId = getLong(c, "MapPinId");
            o.name = getString(c, "MapPinItemName");
            o.description = getString(c, "MapPinItemDescription");
            o.price = getDouble(c, "MapPinItemPrice");
            o.imageUrl = getString(c, "MapPinItemListViewImageUrl");
            o.sortOrder = getInt(c, "MapPinItemSort");
            // averageRating and reviewCount come from the row as stored, and nothing here
            // recomputes them from MapPinItemReview rows.
            o.averageRating = getDouble(c, "MapPinItemAverageRating");
            o.reviewCount = getInt(c, "NumberOfReviews");
            return o;
        }
    }
}
