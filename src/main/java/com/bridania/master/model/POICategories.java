package com.bridania.master.model;

import com.bridania.master.database.DatabaseProvider;

import java.util.List;

/**
 * Look-ups over the map-pin categories (MapPinCategories) of the active app.
 */
public final class POICategories {

    private POICategories() {
    }

    public static final class CategoryQuery {

        private CategoryQuery() {
        }

        /**
         * Every category id, by SortOrder. The list is a new one the caller may change.
         */
        public static List<Long> getCategoryIds() {
            return ModelQueries.readIdList(DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT MapPinCategoryId FROM MapPinCategories ORDER BY SortOrder ASC"));
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The categories that hold at least one pin, by SortOrder.
         */
        public static List<Long> getRetailCategories() {
            return ModelQueries.readIdList(DatabaseProvider.getActiveAppDatabase().rawQuery(
                    "SELECT DISTINCT c.MapPinCategoryId FROM MapPinCategories c"
                            + " JOIN MapPinTypes t ON t.MapPinCategoryId=c.MapPinCategoryId"
                            + " JOIN POI p ON p.MapPinTypeId=t.MapPinTypeId ORDER BY c.SortOrder ASC"));
        }
    }
}
