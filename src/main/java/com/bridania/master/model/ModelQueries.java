/*
 * Static helpers that run queries against the app's Database and turn the rows into id lists,
 * single values or model objects for events, artists, map pins, parking, reviews, FAQs, news,
 * schedule days, stages and weather. Most methods hand their cursor to readIdList or
 * readStringList, which read column 0 of every row and close the cursor. The rest read the first
 * row with moveToFirst and close the cursor in finally, returning null, 0 or -1 when no row
 * matches. Most methods receive the Database from the caller, but the feed, news and weather
 * methods choose one themselves. Several lookups chain: a map pin category resolves to type ids,
 * type ids to pin ids, and pin ids to item ids. The class keeps no state between calls.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.api.ApiModelType;
import com.bridania.master.config.AppConfig;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ModelQueries {

    @SuppressWarnings("unused")
    private static final String TAG = ModelQueries.class.getSimpleName();

    /**
     * Only static helpers live here; the private constructor keeps the class from being
     * instantiated.
     */
    private ModelQueries() {
    }

    /**
     * Takes ownership of the cursor. It reads column 0 of each row as a long, in cursor order, and
     * closes the cursor in finally even if a read throws, so callers must not use the cursor
     * afterwards. A fresh cursor sits before the first row, so the first moveToNext lands on row
     * 0, and an empty cursor gives an empty list. For a query that selects more than one column,
     * only the first column ends up in the list.
     */
    public static ArrayList<Long> readIdList(Cursor cursor) {
        ArrayList<Long> idList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                idList.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }

        return idList;
    }

    /**
     * String counterpart of readIdList, reading column 0 of every row and closing the cursor
     * afterwards. On an empty cursor moveToFirst returns false, the do-while is skipped, and the
     * result is an empty list.
     */
    private static ArrayList<String> readStringList(Cursor cursor) {
        ArrayList<String> stringList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    stringList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return stringList;
    }

    /**
     * Every event, earliest StartTime first; events that start at the same time are ordered by
     * title.
     */
    public static ArrayList<Long> getAllEventIds(Database db) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events ORDER BY StartTime ASC, EventTitle ASC"));
    }

    /**
     * The type id is bound as a ? parameter. The query has no ORDER BY, so the ids come back in
     * whatever order the database yields them.
     */
    public static ArrayList<Long> getEventIdsByType(Database db, long eventTypeId) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE EventTypeId=?", new String[]{String.valueOf(eventTypeId)}));
    }

    /**
     * inWhere is pasted verbatim between the parentheses, so it must already be a comma-separated
     * id list. For example, "3,7" gives EventTypeId IN (3,7). It is not bound as a parameter.
     */
    public static ArrayList<Long> getEventIdsByTypeIn(Database db, String inWhere) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE EventTypeId IN (" + inWhere + ")"));
    }

    /**
     * Complement of getEventIdsByTypeIn for the same list: with "3,7" it returns the events of
     * every other type.
     */
    public static ArrayList<Long> getEventIdsByTypeNotIn(Database db, String notInWhere) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE EventTypeId NOT IN (" + notInWhere + ")"));
    }

    public static ArrayList<Long> getAllEventTypeIds(Database db) {
        return readIdList(db.rawQuery("SELECT EventTypeId FROM EventTypes"));
    }

    public static List<Long> getEventIdsByStage(Database db, long StageId) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StageId=?", new String[]{String.valueOf(StageId)}));
    }

    /**
     * Binding and pasting are mixed: StageId fills the single ? while inWhere goes into the SQL
     * text, so the argument array holds one value.
     */
    public static List<Long> getEventIdsByStageAndTypeIn(Database db, long StageId, String inWhere) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StageId=? AND EventTypeId IN (" + inWhere + ")", new String[]{String.valueOf(StageId)}));
    }

    public static List<Long> getEventIdsByStageAndTypeNotIn(Database db, long StageId, String notInWhere) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StageId=? AND EventTypeId NOT IN (" + notInWhere + ")", new String[]{String.valueOf(StageId)}));
    }

    /**
     * The range is half-open, with start included and end excluded. Consecutive windows such as
     * [0, 3600) and [3600, 7200) therefore never return the same event.
     */
    public static List<Long> getEventIdsInTimeRange(Database db, long start, long end) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC, EventTitle ASC", new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    /**
     * Uses the same [start, end) window as getEventIdsInTimeRange plus the pasted type list, but
     * without its ORDER BY.
     */
    public static List<Long> getEventIdsInTimeRangeAndTypeIn(Database db, long start, long end, String inWhere) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + inWhere + ")", new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    public static List<Long> getEventIdsInTimeRangeAndTypeNotIn(Database db, long start, long end, String notInWhere) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + notInWhere + ")", new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    /**
     * The array order is start, end, stageId to match the three ? in the SQL, even though stageId
     * comes first in the method signature. Reordering either side would compare StartTime against
     * the wrong value.
     */
    public static List<Long> getEventIdsInTimeRangeAndStage(Database db, long stageId, long start, long end) {
        return readIdList(db.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?", new String[]{String.valueOf(start), String.valueOf(end), String.valueOf(stageId)}));
    }

    /**
     * Type ids ordered by EventTypeName rather than by id.
     */
    public static List<Long> getSortedEventTypeIds(Database db) {
        return readIdList(db.rawQuery("SELECT EventTypeId FROM EventTypes ORDER BY EventTypeName ASC"));
    }

    /**
     * Returns the union of events whose own ArtistId is this artist and events linked through
     * EventArtists. A linked id is added only if it is not already in the first list, so no id
     * appears twice. It must also exist in Events, so links to missing events are dropped.
     * Example: Events rows with ArtistId 7 give [10], EventArtists for 7 gives [10, 12, 99], and
     * Events holds 10 and 12 but not 99, so the result is [10, 12]. Direct matches come first,
     * then linked ones in link order.
     */
    public static List<Long> getEventIdsForArtist(Database db, long artistId) {
        List<Long> allIds = readIdList(db.rawQuery("Select EventId FROM Events WHERE ArtistId=?", new String[]{String.valueOf(artistId)}));
        List<Long> allEventIds = readIdList(db.rawQuery("Select EventId FROM Events"));
        List<Long> eventIds = readIdList(db.rawQuery("Select EventId FROM EventArtists WHERE ArtistId=?", new String[]{String.valueOf(artistId)}));

        // List.contains is a linear scan, so this loop costs roughly the size of eventIds times
        // the sizes of the two lists it searches.
        for (long id : eventIds) {
            if (!allIds.contains(id)) {
                if (allEventIds.contains(id)) {
                    allIds.add(id);
                }
            }
        }
        return allIds;
    }

    public static List<Long> getUpcomingEventIdsForArtist(Database db, long artistId) {
        // now is read once, so all three queries compare against the same instant.
        long now = TimeUtils.festivalTimeSeconds();
        // Upcoming means EndTime after now, so an event already under way still counts until it
        // ends.
        List<Long> allIds = readIdList(db.rawQuery("Select EventId FROM Events WHERE ArtistId=? AND EndTime > ?", new String[]{String.valueOf(artistId), String.valueOf(now)}));
        // Linked events are limited to ones that have not yet ended, the same test the direct
        // query applies.
        List<Long> allEventIds = readIdList(db.rawQuery("Select EventId FROM Events WHERE EndTime > ?", new String[]{String.valueOf(now)}));
        List<Long> eventIds = readIdList(db.rawQuery("Select EventId FROM EventArtists WHERE ArtistId=?", new String[]{String.valueOf(artistId)}));

        for (long id : eventIds) {
            if (!allIds.contains(id)) {
                if (allEventIds.contains(id)) {
                    allIds.add(id);
                }
            }
        }
        return allIds;
    }

    /**
     * Past means EndTime strictly before now, so an event ending exactly at now is in neither this
     * list nor the upcoming one. The merge of direct and linked ids works as in
     * getEventIdsForArtist.
     */
    public static List<Long> getPastEventIdsForArtist(Database db, long artistId) {
        long now = TimeUtils.festivalTimeSeconds();
        List<Long> allIds = readIdList(db.rawQuery("Select EventId FROM Events WHERE ArtistId=? AND EndTime < ?", new String[]{String.valueOf(artistId), String.valueOf(now)}));
        List<Long> allEventIds = readIdList(db.rawQuery("Select EventId FROM Events WHERE EndTime < ?", new String[]{String.valueOf(now)}));
        List<Long> eventIds = readIdList(db.rawQuery("Select EventId FROM EventArtists WHERE ArtistId=?", new String[]{String.valueOf(artistId)}));

        for (long id : eventIds) {
            if (!allIds.contains(id)) {
                if (allEventIds.contains(id)) {
                    allIds.add(id);
                }
            }
        }
        return allIds;
    }

    /**
     * Only artists whose IsLineup equals 1; any other value, including NULL, is left out.
     */
    public static List<Long> getLineupArtistIds(Database db) {
        return readIdList(db.rawQuery("SELECT ArtistId FROM Artists WHERE IsLineup=1"));
    }

    /**
     * Reads only the first matching row and returns 0 when no event has this id, so 0 also means
     * not found.
     */
    public static long getArtistIdForEvent(Database db, long eventId) {
        Cursor cursor = db.rawQuery("Select ArtistId FROM Events WHERE EventId=?", new String[]{String.valueOf(eventId)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Uses only the EventArtists links. The event's own ArtistId column is not consulted here,
     * whereas getEventIdsForArtist merges both sources.
     */
    public static List<Long> getArtistIdsForEvent(Database db, long eventId) {
        return readIdList(db.rawQuery("SELECT ArtistId FROM EventArtists WHERE EventId=?", new String[]{String.valueOf(eventId)}));
    }

    public static String getEventTypeName(Database db, Long eventTypeId) {

        // eventTypeId is concatenated into the SQL, so its string form becomes the literal in the
        // WHERE clause. The method returns the first row's name, or null when no type matches.
        Cursor cursor = db.rawQuery("SELECT EventTypeName FROM EventTypes WHERE EventTypeId=" + eventTypeId);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    public static String getEventTypeColor(Database db, Long eventTypeId) {
        Cursor cursor = db.rawQuery("SELECT EventTypeColor FROM EventTypes WHERE EventTypeId=" + eventTypeId);

        try {
            if (cursor.moveToFirst()) {

                String color = cursor.getString(0);

                // Adds a leading hash: "FF8800" becomes "#FF8800", while "#FF8800" is unchanged.
                // Null and "" are returned as they are.
                if (color != null && !color.isEmpty() && !color.startsWith("#")) {
                    color = "#" + color;
                }
                return color;

            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    public static List<Long> getArtistIdsForEventType(Database db, final long eventTypeId) {
        // One ArtistId per matching event, so an artist with three events of this type appears
        // three times.
        return readIdList(db.rawQuery("SELECT ArtistId FROM Events WHERE EventTypeId=" + eventTypeId));
    }

    /**
     * First matching POI name, or null when no pin has this id.
     */
    public static String getMapPinName(Database db, long id) {
        Cursor cursor = db.rawQuery("SELECT MapPinName FROM POI WHERE MapPinId=?", new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns 0 when the category is missing, which cannot be told apart from a stored SortOrder
     * of 0.
     */
    public static int getMapPinCategorySortOrder(Database db, long mapPinCategoryId) {
        Cursor cursor = db.rawQuery("SELECT SortOrder FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(mapPinCategoryId)});
        int result = 0;
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Always returns a MapPinType and never null. When the category has no type row, the object
     * keeps its values from construction. When several types share the category, only the first
     * row returned is used.
     */
    public static MapPinType getMapPinTypeSummary(Database db, long mapPinCategoryId) {
        MapPinType mapPinType = new MapPinType();

        Cursor cursor = db.rawQuery("SELECT MapPinTypeId, StartSortTypeId FROM MapPinTypes WHERE MapPinCategoryId=?",
                new String[]{String.valueOf(mapPinCategoryId)});
        try {
            if (cursor.moveToFirst()) {
                // Columns are looked up by name, so their order in the SELECT list does not matter
                // here.
                long id = cursor.getLong(cursor.getColumnIndex("MapPinTypeId"));
                int startSortTypeId = cursor.getInt(cursor.getColumnIndex("StartSortTypeId"));

                mapPinType.mapPinTypeId = id;
                mapPinType.startSortTypeId = startSortTypeId;
            }
        } finally {
            cursor.close();
        }

        return mapPinType;
    }

    public static List<Long> getSortedMapPinIdsByType(Database db, long mapPinTypeId) {
        // Pins of one type in ascending SortOrder; the type id is concatenated into the SQL
        // instead of being bound.
        return readIdList(db.rawQuery("SELECT MapPinId FROM POI WHERE MapPinTypeId = " + mapPinTypeId + " ORDER BY SortOrder"));
    }

    public static String getMapPinCategoryName(Database db, long id) {
        Cursor cursor = db.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(id)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Display name of a map pin type, or null when the id is unknown.
     */
    public static String getMapPinTypeDisplayName(Database db, long id) {
        Cursor cursor = db.rawQuery("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{String.valueOf(id)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Exact match on the name through a bound parameter, returning the first category id or null
     * when none matches. The boxed Long lets callers tell not found apart from an id of 0.
     */
    public static Long getMapPinCategoryIdByName(Database db, String name) {
        Cursor cursor = db.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories " +
                "WHERE MapPinCategoryName=?", new String[]{name});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches on the display name; if several types share it, the first row returned wins.
     */
    public static Long getMapPinTypeIdByName(Database db, String name) {
        Cursor cursor = db.rawQuery("SELECT MapPinTypeId FROM MapPinTypes " +
                "WHERE MapPinTypeDisplayName=?", new String[]{name});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no pin has this id; getMapPinTypeId turns that null into 0.
     */
    public static Long getMapPinTypeIdForPin(Database db, long pinId) {
        Cursor cursor = db.rawQuery("SELECT MapPinTypeId FROM POI WHERE MapPinId=?",
                new String[]{String.valueOf(pinId)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Parking type name, or null when the id is unknown.
     */
    public static String getParkingTypeName(Database db, long id) {
        Cursor cursor = db.rawQuery("SELECT ParkingTypeName FROM ParkingTypes WHERE ParkingTypeId=?", new String[]{String.valueOf(id)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    public static List<Long> getAllMapPinCategoryIds(Database db) {
        return readIdList(db.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories"));
    }

    /**
     * Reads the same MapPinCategoryName column as getMapPinCategoryName, so both return the same
     * text for a given id.
     */
    public static String getMapPinCategoryDisplayName(Database db, long mapPinCategoryId) {
        Cursor cursor = db.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(mapPinCategoryId)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Works in two steps: first every type whose display name equals typeName, then the pins of
     * each such type through getMapPinIdsForTypes.
     */
    public static List<Long> getMapPinIdsByTypeDisplayName(Database db, String typeName) {
        ArrayList<Long> typeIdList = readIdList(db.rawQuery("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?", new String[]{typeName}));
        return getMapPinIdsForTypes(db, typeIdList);
    }

    /**
     * Resolves the category to its map pin type ids, then collects the pins of those types. The
     * result holds pin ids, grouped by type in the order the types were read.
     */
    public static List<Long> getMapPinIdsForCategory(Database db, int categoryId) {

        List<Long> typeIdList = readIdList(db.rawQuery("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?", new String[]{String.valueOf(categoryId)}));

        for (int i = 0; i < typeIdList.size(); i++) {
            StringBuilder sb = new StringBuilder();
            sb.append("type_id ").append(i).append(": ").append(typeIdList.get(i));
        }

        return getMapPinIdsForTypes(db, typeIdList);
    }

    /**
     * Same as getMapPinIdsForCategory.
     */
    public static List<Long> getMapPinIdsByCategory(Database db, int categoryId) {
        return getMapPinIdsForCategory(db, categoryId);
    }

    /**
     * The pin's type id, or 0 when no pin has this id.
     */
    public static long getMapPinTypeId(Database db, long pinId) {
        // The null check comes before unboxing. Returning typeId directly would throw a
        // NullPointerException for an unknown pin.
        Long typeId = getMapPinTypeIdForPin(db, pinId);
        return typeId != null ? typeId : 0L;
    }

    public static List<Long> getMapPinIdsByType(Database db, long typeId) {
        // Unlike getSortedMapPinIdsByType, this query applies no ORDER BY.
        return readIdList(db.rawQuery("SELECT MapPinId FROM POI WHERE MapPinTypeId=?", new String[]{String.valueOf(typeId)}));
    }

    public static List<Long> getMapPinItemIds(Database db) {
        return readIdList(db.rawQuery("SELECT MapPinItemId FROM MapPinItem"));
    }

    /**
     * getMapPinIdsForCategory returns pin ids, and each one is passed to getMapPinItemIdsForPin as
     * a pin id. The items therefore come out grouped by pin and sorted within each pin. A category
     * with no types or no pins gives an empty list.
     */
    public static List<Long> getMapPinItemIdsForCategory(Database db, long categoryId) {
        List<Long> items = new ArrayList<>();

        List<Long> typeIds = getMapPinIdsForCategory(db, (int) categoryId);

        for (long typeId : typeIds) {
            items.addAll(getMapPinItemIdsForPin(db, typeId));
        }

        return items;
    }

    public static List<Long> getMapPinItemIdsForPin(Database db, long pinId) {
        // MapPinItemSort is selected, but readIdList reads only column 0, the item id; the sort
        // column still sets the ascending order.
        return readIdList(db.rawQuery("SELECT MapPinItemId, MapPinItemSort FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort ASC", new String[]{String.valueOf(pinId)}));
    }

    public static List<Long> getMapPinSubTypeIds(Database db, long id) {
        // All subtype ids linked to one pin through MapPinSubType, in database order.
        List<Long> typeIdsList = readIdList(db.rawQuery("SELECT SubTypeId FROM MapPinSubType WHERE MapPinId=?",
                new String[]{String.valueOf(id)}));

        for (int i = 0; i < typeIdsList.size(); i++) {
            StringBuilder sb = new StringBuilder();
            sb.append("SubTypeId ").append(i).append(": ").append(typeIdsList.get(i));
        }

        return typeIdsList;
    }

    public static List<SubType> getSubTypes(Database db) {
        ArrayList<SubType> subTypes = new ArrayList<>();
        // Relies on column position: SELECT * must yield the long in column 0 and the string in
        // column 1 for the SubType constructor.
        Cursor cursor = db.rawQuery("SELECT * FROM SubType");

        try {
            if (cursor.moveToFirst()) {
                do {
                    subTypes.add(new SubType(cursor.getLong(0), cursor.getString(1)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return subTypes;
    }

    public static List<Long> getMapPinTypeIdsByCategory(Database db, long categoryId) {
        // Runs the same lookup as the first step of getMapPinIdsForCategory, but returns the type
        // ids themselves.
        return readIdList(db.rawQuery("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?", new String[]{String.valueOf(categoryId)}));
    }

    public static List<Long> getAllMapPinTypeIds(Database db) {
        return readIdList(db.rawQuery("SELECT MapPinTypeId FROM MapPinTypes"));
    }

    public static List<Long> getMapPinCategoryIdsForType(Database db, long typeId) {
        // Returns a list, so the caller must handle zero or several rows for one type id.
        return readIdList(db.rawQuery("SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{String.valueOf(typeId)}));
    }

    /**
     * Display names of the category's types, in database order; getMapPinIdsByTypeDisplayName
     * accepts these names back.
     */
    public static ArrayList<String> getMapPinTypeDisplayNames(Database db, long mapPinCategoryId) {
        return readStringList(db.rawQuery("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinCategoryId=?",
                new String[]{String.valueOf(mapPinCategoryId)}));
    }

    /**
     * Runs one query per type id and appends each type's pins in the order of the input list, so
     * the result is grouped by type. An empty input list returns an empty list without querying.
     */
    private static List<Long> getMapPinIdsForTypes(Database db, List<Long> categoryIdList) {
        List<Long> pinIdList = new ArrayList<>();

        for (Long typeId : categoryIdList) {
            ArrayList<Long> tempList = readIdList(db.rawQuery("SELECT MapPinId FROM POI WHERE " +
                    "MapPinTypeId=?", new String[]{Long.toString(typeId)}));
            StringBuilder sb = new StringBuilder();
            sb.append("Found ");
            sb.append(tempList.size());
            sb.append(" matching pins for category ");
            sb.append(categoryIdList.get(0));
            pinIdList.addAll(tempList);

        }

        return pinIdList;
    }

    public static List<Long> getParkingIds(Database db) {
        return readIdList(db.rawQuery("SELECT ParkingId FROM Parking"));
    }

    public static List<Parking> getParkingList(Database db) {
        List<Parking> parkingList = new ArrayList<>();
        // The table name in the FROM clause comes from Parking.SCHEMA, the same schema that parses
        // each row, so the query and the parser use one definition.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Parking.SCHEMA.getTableName());

        try {
            if (cursor.moveToFirst()) {
                do {
                    parkingList.add(Parking.SCHEMA.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return parkingList;
    }

    public static List<Long> getParkingIdsByType(Database db, long typeId) {
        // Parking ids of one type, with the type id bound as a parameter.
        return readIdList(db.rawQuery("SELECT ParkingId FROM Parking WHERE ParkingTypeId = ?", new String[]{Long.toString(typeId)}));
    }

    public static List<TimedItem> getVendorReviews(Database db, long vendorId) {
        List<TimedItem> reviews = new ArrayList<>();

        // Each VendorReview is parsed from the cursor and added as a TimedItem.
        Cursor cursor = db.query("VendorReviews", null, "VendorId=?", new String[]{Long.toString(vendorId)}, null);

        try {
            // Loops with moveToFirst then isAfterLast. On an empty cursor isAfterLast is already
            // true, so no row is parsed and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VendorReview review = VendorReview.SCHEMA.fromCursor(cursor);
                reviews.add(review);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return reviews;
    }

    public static List<TimedItem> getEventReviews(Database db, long eventId) {

        List<TimedItem> reviews = new ArrayList<>();

        // Skips reviews whose text is empty, SQL NULL or the literal string "null", so only
        // reviews with written text are returned.
        Cursor cursor = db.query("EventReviews", null, "EventId=? AND ReviewText!='' AND ReviewText IS NOT NULL AND ReviewText!='null'", new String[]{Long.toString(eventId)}, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EventReview review = EventReview.SCHEMA.fromCursor(cursor);
                reviews.add(review);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return reviews;
    }

    /**
     * Returns null both when the pin has no address row and when parsing the first row throws. The
     * exception is dropped, so callers cannot tell these two cases apart.
     */
    public static MapPinAddress getMapPinAddress(Database db, long mapPinId) {

        Cursor cursor = db.rawQuery("SELECT * FROM MapPinAddress WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});

        MapPinAddress mapPinAddress = null;

        try {
            if (cursor.moveToFirst()) {
                try {
                    mapPinAddress = MapPinAddress.SCHEMA.fromCursor(cursor);
                } catch (Exception e) {
                }
            }
        } finally {
            cursor.close();
        }
        return mapPinAddress;
    }

    public static List<Long> getMapPinIds(Database db) {
        return readIdList(db.rawQuery("SELECT MapPinId FROM POI"));
    }

    public static List<Long> getPartnerIds(Database db) {
        return readIdList(db.rawQuery("SELECT PartnerId FROM Partners"));
    }

    public static ArrayList<Long> getFeedIds() {

        AppConfig appSettings = AppSettings.getInstance();
        Database db;

        // The database is chosen here instead of being passed in. The global database is used only
        // when the fest type is FEST_PROMOTER and promoter mode is enabled; a promoter fest with
        // promoter mode off reads the active app database.
        if (appSettings.getFestType() == GlobalConfig.FestType.FEST_PROMOTER && AppSettings.getConfig().isPromoterEnabled()) {
            db = DatabaseProvider.getGlobalDatabase();
        } else {
            db = DatabaseProvider.getActiveAppDatabase();
        }

        return readIdList(db.rawQuery("SELECT AppFeedId FROM Feeds"));
    }

    public static ArrayList<Long> getFaqIds(Database db) {
        return readIdList(db.rawQuery("SELECT FaqId FROM Faq"));
    }

    /**
     * Each row is parsed by FaqCategory.SCHEMA; an empty table gives an empty list.
     */
    public static ArrayList<FaqCategory> getFaqCategories(Database db) {
        ArrayList<FaqCategory> faqCategories = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM FaqCategory");
        try {
            if (cursor.moveToFirst()) {
                do {
                    faqCategories.add(FaqCategory.SCHEMA.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return faqCategories;
    }

    /**
     * All FAQs of one category as full objects, in database order.
     */
    public static List<Faq> getFaqsByCategory(Database db, long faqCategoryId) {
        Cursor cursor = db.rawQuery("SELECT * FROM Faq WHERE FaqCategoryId=?", new String[]{String.valueOf(faqCategoryId)});
        ArrayList<Faq> questions = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    questions.add(Faq.SCHEMA.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return questions;
    }

    /**
     * Counts the fetched FaqId rows through the cursor's row count, giving 0 for a category with
     * no FAQs.
     */
    public static int getFaqCountByCategory(Database db, long faqCategoryId) {
        Cursor cursor = db.rawQuery("SELECT FaqId FROM Faq WHERE FaqCategoryId=?", new String[]{String.valueOf(faqCategoryId)});
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Chooses the database the same way as getFeedIds. Returns all news, newest CreatedDate first,
     * with no feed filter.
     */
    public static ArrayList<Long> getNewsIds() {

        AppConfig appSettings = AppSettings.getInstance();
        Database db;

        if (appSettings.getFestType() == GlobalConfig.FestType.FEST_PROMOTER && AppSettings.getConfig().isPromoterEnabled()) {
            db = DatabaseProvider.getGlobalDatabase();
        } else {
            db = DatabaseProvider.getActiveAppDatabase();
        }

        return readIdList(db.rawQuery("SELECT NewsId FROM News ORDER BY CreatedDate DESC"));
    }

    /**
     * Filters to four feeds: main, secondary, tertiary and the global feed -1. For example, main
     * 4, secondary 9 and tertiary 0 give WHERE FeedId=4 OR FeedId=9 OR FeedId=-1 OR FeedId=0,
     * sorted newest first.
     */
    public static ArrayList<Long> getNotificationIds() {

        AppConfig appSettings = AppSettings.getInstance();
        Database db;

        if (appSettings.getFestType() == GlobalConfig.FestType.FEST_PROMOTER && AppSettings.getConfig().isPromoterEnabled()) {
            db = DatabaseProvider.getGlobalDatabase();
        } else {
            db = DatabaseProvider.getActiveAppDatabase();
        }

        // The feed ids are longs and are concatenated into the SQL as number literals.
        long mainFeedId = AppSettings.getConfig().getFeedId();
        long secondaryFeedId = AppSettings.getConfig().getSecondaryFeedId();

        // The result is not used; global news (FeedId=-1) is always included.
        AppSettings.getConfig();
        AppConfig.shouldShowGlobalNews();

        long tertiaryFeedId = AppSettings.getConfig().getTertiaryFeedId();

        String final_Query;

        final_Query = "SELECT NewsId FROM News WHERE FeedId=" + mainFeedId + " OR FeedId=" + secondaryFeedId + " OR FeedId=-1 OR FeedId=" + tertiaryFeedId + " ORDER BY CreatedDate DESC";

        return readIdList(db.rawQuery(final_Query));
    }

    /**
     * The WHERE clause covers the main, secondary and global feeds. Both HasRead 0 and HasRead
     * NULL count as unread.
     */
    public static int getUnreadNewsCount() {
        AppConfig appSettings = AppSettings.getInstance();
        Database db;

        if (appSettings.getFestType() == GlobalConfig.FestType.FEST_PROMOTER && AppSettings.getConfig().isPromoterEnabled()) {
            db = DatabaseProvider.getGlobalDatabase();
        } else {
            db = DatabaseProvider.getActiveAppDatabase();
        }
        long mainFeedId = AppSettings.getConfig().getFeedId();
        long secondaryFeedId = AppSettings.getConfig().getSecondaryFeedId();

        // The result is not used; global news (FeedId=-1) is always included.
        AppSettings.getConfig();
        AppConfig.shouldShowGlobalNews();

        String final_Query;

        final_Query = "SELECT COUNT(*) FROM News WHERE (FeedId=" + mainFeedId + " OR FeedId=" + secondaryFeedId + " OR FeedId=-1) AND (HasRead=0 OR HasRead IS NULL)";

        // COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst and getInt(0)
        // need no empty check.
        Cursor cursor = db.rawQuery(final_Query);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Sets HasRead=1 on exactly the rows that getUnreadNewsCount counts, so if no rows are added
     * in between, the next count returns 0. The HasRead condition leaves rows that are already
     * read untouched.
     */
    public static void markNewsAsRead() {
        AppConfig appSettings = AppSettings.getInstance();
        Database db;

        if (appSettings.getFestType() == GlobalConfig.FestType.FEST_PROMOTER && AppSettings.getConfig().isPromoterEnabled()) {
            db = DatabaseProvider.getGlobalDatabase();
        } else {
            db = DatabaseProvider.getActiveAppDatabase();
        }
        long mainFeedId = AppSettings.getConfig().getFeedId();
        long secondaryFeedId = AppSettings.getConfig().getSecondaryFeedId();

        // The result is not used; global news (FeedId=-1) is always included.
        AppSettings.getConfig();
        AppConfig.shouldShowGlobalNews();

        String final_Query;

        final_Query = "UPDATE News SET HasRead=1 WHERE (FeedId=" + mainFeedId + " OR FeedId=" + secondaryFeedId + " OR FeedId=-1) AND (HasRead=0 OR HasRead IS NULL)";

        db.execSQL(final_Query);
    }

    public static ArrayList<Long> getScheduleDayIds(Database db) {
        // The ORDER BY column name comes from ScheduleDay.getBeginColumnName, so days are sorted
        // by that column in ascending order.
        return readIdList(db.rawQuery("SELECT ScheduleDayId FROM ScheduleDays ORDER BY "
                + ScheduleDay.getBeginColumnName() + " ASC"));
    }

    /**
     * An aggregate without GROUP BY returns one row even when ScheduleDays is empty, with MAX as
     * NULL. That NULL is treated as no data, so an empty table returns -1.
     */
    public static long getLastScheduleDayEnd(Database db) {
        Cursor cursor = db.rawQuery("SELECT MAX(ScheduleDayEnd) FROM ScheduleDays");
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            } else {
                return -1L;
            }
        } finally {
            cursor.close();
        }
    }

    public static ArrayList<Long> getStageIds(Database db) {
        // Stage ids sorted by StageOrder rather than by id.
        return readIdList(db.rawQuery("SELECT StageId FROM Stages ORDER BY StageOrder ASC"));
    }

    /**
     * Stage name, or null when no stage has this id.
     */
    public static String getStageName(Database db, long stageId) {
        Cursor cursor = db.rawQuery("Select StageName FROM Stages WHERE StageId=?", new String[]{String.valueOf(stageId)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    public static Address getStageAddress(Database db, long eventId) {

        // The argument is bound to StageId. Every matching row is read in turn, so when several
        // address rows exist, the last row that parses to a non-null value is returned, unless a
        // later row throws.
        Cursor cursor = db.rawQuery("SELECT * FROM Address WHERE StageId=?", new String[]{String.valueOf(eventId)});

        Address address = null;

        try {
            if (cursor.moveToFirst()) {
                do {
                    Address retrievedAddress;

                    // A null row keeps the previous address; a row that fails to parse clears it.
                    try {
                        retrievedAddress = (Address) Address.SCHEMA.fromCursor(cursor);
                        if (retrievedAddress != null) {
                            address = retrievedAddress;
                        }
                    } catch (Exception e) {
                        address = null;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return address;
    }

    public static List<Long> getStageIdsForEventType(Database db, long eventTypeId) {
        Event.Columns columns = Event.COLUMNS;
        // Returns one StageId per matching event, without DISTINCT: three events of the type on
        // stage 2 give [2, 2, 2].
        return readIdList(db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId=?", new String[]{String.valueOf(eventTypeId)}));
    }

    public static List<Long> getStageIdsForTypeIn(Database db, String eventTypeIds) {
        Event.Columns columns = Event.COLUMNS;
        // eventTypeIds is pasted into IN (...) and must already be a comma-separated id list; a
        // stage id repeats once per matching event.
        Cursor cursor = db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId IN (" + eventTypeIds + ")");
        return readIdList(cursor);
    }

    public static List<Long> getStageIdsForTypeInSet(Database db, String eventTypeIds) {
        Event.Columns columns = Event.COLUMNS;
        // Runs the same SQL as getStageIdsForTypeIn, so both return identical lists.
        Cursor cursor = db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId IN (" + eventTypeIds + ")");

        return readIdList(cursor);
    }

    public static List<Long> getStageIdsForTypeNotIn(Database db, String eventTypeIds) {
        Event.Columns columns = Event.COLUMNS;
        // Stages hosting events whose type is outside the list, one entry per such event.
        Cursor cursor = db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId NOT IN (" + eventTypeIds + ")");

        return readIdList(cursor);
    }

    public static List<EventAlert> getAllEntries(Database db) {
        List<EventAlert> results = new ArrayList<>();;
        // Every EventAlert row, with no filter or order; each result of the schema's fromCursor is
        // cast to EventAlert.
        Cursor cursor = db.query(EventAlert.SCHEMA.getTableName(), null, null, null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                results.add((EventAlert) EventAlert.SCHEMA.fromCursor(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    public static List<Weather> getWeathers() {
        ArrayList<Weather> weathers = new ArrayList<>();
        // Always reads the active app database, even when the news methods would choose the global
        // one. Rows are sorted by Epoch ascending, and a null cursor gives an empty list.
        Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT * FROM Weathers ORDER BY Epoch ASC");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        weathers.add(Weather.SCHEMA.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return weathers;
    }

    public static boolean isModelCached(String apiModelString, long id) {

        // Maps the API model name to a model type. For an unrecognised name the null check below
        // makes the result false.
        ApiModelType modelType = ApiModelType.fromName(apiModelString);

        boolean isModelCached = false;

        if (modelType != null) {
            Model.ModelType type = modelType.getModelType();

            Model existingModel = null;
            // Any exception from loading is printed and treated as not cached instead of reaching
            // the caller; only a non-null model counts as cached.
            try {
                existingModel = ModelCore.getInstance().loadModel(type, id, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (existingModel != null) {
                isModelCached = true;
            }
        }

        return isModelCached;
    }
}
