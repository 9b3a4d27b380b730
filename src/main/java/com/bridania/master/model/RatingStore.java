package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseProvider;

import java.util.Locale;

/**
 * The rating a map pin has in its POI row, and the text shown for it.
 */
public final class RatingStore {

    private RatingStore() {
    }

    /**
     * For example 4.25 over 8 reviews gives "4.3 (8)", or "4.3" without the count. No reviews give
     * an empty string.
     */
    public static String formatRating(double averageRating, int reviewCount, boolean withCount) {
        if (reviewCount <= 0) {
            return "";
        }
        String rating = String.format(Locale.US, "%.1f", averageRating);
        return withCount ? rating + " (" + reviewCount + ")" : rating;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * 0 for a pin without a rating or without a row.
         */
        public static double getAverageRating(long mapPinId) {
            Cursor c = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT AverageRating FROM POI WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});
            try {
                return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0d;
            } finally {
                c.close();
            }
        }

        public static int getReviewCount(long mapPinId) {
            Cursor c = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT ReviewCount FROM POI WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }
}
