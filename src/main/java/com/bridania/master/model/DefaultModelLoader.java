package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.List;

/**
 * The root loader of ModelCore: it knows every table a package can fill and finds them by the
 * names the package uses or by model type. When two tables share a model type, load uses the one
 * listed first.
 */
public final class DefaultModelLoader extends ModelTable {

    public static final ModelTable MAP_PIN_CATEGORIES = new RowTable(Model.ModelType.MAP_PIN_CATEGORY, "MapPinCategories",
            new IntegerColumn("MapPinCategoryId"), new IntegerColumn("SortOrder"),
            new StringColumn("MapPinCategoryName"), new StringColumn("CategoryColor"));

    /**
     * Links menu items (MapPinItem) to sub types.
     */
    public static final ModelTable MAP_PIN_ITEM_TYPES = new RowTable(Model.ModelType.MAP_PIN_ITEM_TYPE, "MapPinItemType",
            new IntegerColumn("MapPinItemTypeId"), new IntegerColumn("MapPinItemId"), new IntegerColumn("SubTypeId"));

    /**
     * Links map pins (POI) to sub types.
     */
    public static final ModelTable MAP_PIN_SUB_TYPES = new RowTable(Model.ModelType.MAP_PIN_SUB_TYPE, "MapPinSubType",
            new IntegerColumn("MapPinSubTypeId"), new IntegerColumn("MapPinId"), new IntegerColumn("SubTypeId"));

    /**
     * The camera's photo filters and their image layers.
     */
    public static final ModelTable FILTERS = new RowTable(Model.ModelType.FILTERS, "Filters",
            new IntegerColumn("FilterId"), new StringColumn("FilterName"), new StringColumn("FilterDescription"),
            new StringColumn("FilterSampleImageUrl"), new IntegerColumn("JsonArrayIndexColumn"));

    public static final ModelTable IMAGE_OVERLAYS = new RowTable(Model.ModelType.IMAGE_OVERLAYS, "ImageOverlays",
            new IntegerColumn("ImageOverlayId"), new IntegerColumn("FilterId"), new IntegerColumn("OrderNum"),
            new IntegerColumn("BlendModeId"), new RealColumn("A"), new StringColumn("ImageOverlayUrl"),
            new IntegerColumn("IsUseSource"));

    private final List<ModelTable> tables = Arrays.asList(
            Artist.TABLE, Event.COLUMNS, EventArtist.TABLE, EventType.TABLE, EventReview.TABLE,
            EventAlert.SCHEMA, FeaturedEvent.TABLE, NewsItem.TABLE, FeaturedNews.TABLE,
            FeedSource.TABLE, FeedItem.TABLE, Faq.TABLE, FaqCategory.TABLE, Lineup.TABLE,
            LineupArtist.TABLE, MAP_PIN_CATEGORIES, MapPinType.TABLE, POI.TABLE, MapPinAddress.TABLE,
            MapPinItem.TABLE, MapPinItemReview.TABLE, MAP_PIN_ITEM_TYPES, MAP_PIN_SUB_TYPES,
            MapOverlay.TABLE, MapLocation.TABLE, Parking.TABLE, Partner.TABLE, PushTag.loader,
            RadioHistory.loader, ScheduleDay.TABLE, Sponsor.SCHEMA, Stage.SCHEMA, Address.SCHEMA,
            SubType.SCHEMA, TimelineItem.TABLE, VendorReview.TABLE, Weather.TABLE, FILTERS, IMAGE_OVERLAYS);

    @Override
    public ModelTable findLoader(String name) {
        for (ModelTable table : tables) {
            ModelTable found = table.findLoader(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public Model load(Model.ModelType type, long id) {
        for (ModelTable table : tables) {
            if (table.getModelType() == type) {
                return table.load(type, id);
            }
        }
        return null;
    }

    // The root loader has no table of its own.

    @Override
    public Model.ModelType getModelType() {
        return null;
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String getPrimaryKey() {
        return null;
    }

    @Override
    public Model fromCursor(Cursor cursor) {
        return null;
    }

    /**
     * A table whose rows are read only by SQL, never as models. The first column is the primary
     * key, and each column's package key is its name.
     */
    private static final class RowTable extends ModelTable {
        private final Model.ModelType type;
        private final String tableName;
        private final String primaryKey;

        RowTable(Model.ModelType type, String tableName, Column... columns) {
            this.type = type;
            this.tableName = tableName;
            this.primaryKey = columns[0].name;
            for (Column column : columns) {
                addColumn(column.name, column);
            }
        }

        @Override
        public Model.ModelType getModelType() {
            return type;
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        @Override
        public String getPrimaryKey() {
            return primaryKey;
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            return null;
        }
    }
}
