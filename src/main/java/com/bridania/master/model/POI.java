/*
 * Models a map pin. POITable maps rows of the POI table to instances in fromCursor, which also
 * attaches the pin's subtypes and a rating text. The static queries in POITable select pin ids and
 * load each pin through ModelCore. Pins pass between components as Parcels, and the Parcel
 * constructor must mirror writeToParcel field for field. setFavorited writes a like straight to
 * the active database and marks the row IsDirty, which getDirtyIds and getLikedIds later read to
 * find the pins whose like changed.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.ProfileTitled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class POI extends Model implements Parcelable, DiscoverItem, ProfileTitled {

    private static final String TAG = POI.class.getSimpleName();

    /**
     * Shared table description for this model. POITable's constructor is private, so only POI can
     * create one, and this is the one it creates.
     */
    public static final POITable TABLE = new POITable();

    public static final Creator<POI> CREATOR = new Creator<POI>() {

        @Override
        public POI createFromParcel(Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };

    /**
     * Primary key of the pin. getId returns it, and setFavorited uses it as the match key of its
     * update.
     */
    public long mapPinId;
    public long mapPinTypeId;
    public double lat;
    public double lng;
    /**
     * Seconds since the epoch, set by setFavorited and stored in LikedTime.
     */
    public long likedTime;

    private String commonLocation;
    private String masterImageUrl;
    private String originalImageUrl;

    private boolean isRemoved;

    public String website;
    public String twitterHandle, facebook, instagram;
    private String boothCode;
    private String smallImageUrl;

    /**
     * Filled by fromCursor and carried through parcels; no other code here assigns it.
     */
    public String distanceText;
    private String listViewImageUrl;
    private String mapPinTypeDisplayName;

    /**
     * Mirrors the IsDirty column. setFavorited sets it to true on both liking and unliking.
     */
    public boolean isDirty = false;
    private boolean isSelected;

    /**
     * Set only in fromCursor, so it stays null on pins built from a parcel or from an id.
     */
    public ArrayList<SubType> subTypes;
    public boolean isFavorited;
    public double averageRating;

    public int reviewCount;
    private boolean isHidden;
    private String bigImageUrl;
    public String description;

    private String name;
    private int sortOrder;


    /**
     * Used only by fromCursor, which fills the stored fields itself.
     */
    private POI() {

    }

    /**
     * Only the id is set. Strings stay null, so the getters here return "" or the "name not found"
     * fallback.
     */
    public POI(long poiId) {
        mapPinId = poiId;
    }

    /**
     * Reads the 28 values in exactly the order writeToParcel writes them. Adding or moving a field
     * on one side without the other shifts every later read. Booleans travel as 1 or 0, and
     * subTypes is not part of the parcel.
     */
    public POI(Parcel source) {

        mapPinId = source.readLong();
        mapPinTypeId = source.readLong();
        name = source.readString();
        description = source.readString();
        lat = source.readDouble();
        lng = source.readDouble();
        commonLocation = source.readString();
        isRemoved = source.readInt() == 1;
        bigImageUrl = source.readString();
        listViewImageUrl = source.readString();
        masterImageUrl = source.readString();
        originalImageUrl = source.readString();
        smallImageUrl = source.readString();
        twitterHandle = source.readString();
        mapPinTypeDisplayName = source.readString();
        website = source.readString();
        isDirty = source.readInt() == 1;
        isSelected = source.readInt() == 1;
        isHidden = source.readInt() == 1;
        isFavorited = source.readInt() == 1;
        likedTime = source.readLong();
        averageRating = source.readDouble();
        reviewCount = source.readInt();
        distanceText = source.readString();
        boothCode = source.readString();
        facebook = source.readString();
        instagram = source.readString();
        sortOrder = source.readInt();
    }

    /**
     * Debug text with ids, name, description, location, the removed flag, image URLs and social
     * handles. Website, rating, review count, favorite and dirty state are not included.
     */
    @Override
    public String toString() {

        String ret = "MapPinId: " + mapPinId + " ; ";
        ret += "MapPinTypeId: " + mapPinTypeId + " ; ";
        ret += "MapPinName: " + name + " ; ";
        ret += "MapPinDescription: " + description + " ; ";
        ret += "Lat: " + lat + " ; ";
        ret += "Long: " + lng + " ; ";
        ret += "MapPinCommonLocation: " + commonLocation + " ; ";
        ret += "IsRemoved: " + isRemoved + " ; ";
        ret += "BigImageUrl: " + bigImageUrl + " ; ";
        ret += "ListViewImageUrl: " + listViewImageUrl + " ; ";
        ret += "MasterImageUrl: " + masterImageUrl + " ; ";
        ret += "OriginalImageUrl: " + originalImageUrl + " ; ";
        ret += "SmallImageUrl: " + smallImageUrl + " ; ";
        ret += "TwitterHandle: " + twitterHandle + " ; ";
        ret += "MapPinTypeDisplayName: " + mapPinTypeDisplayName + " ; ";
        ret += "BoothCode: " + boothCode + " ; ";
        ret += "Facebook: " + facebook + " ; ";
        ret += "Instagram: " + instagram + " ; ";

        return ret;
    }

    @Override public long getId() {
        return this.mapPinId;
    }

    @Override public Model.ModelType getModelType() {
        return Model.ModelType.POI;
    }

    /**
     * Returns "" instead of null, so callers can concatenate or display the result directly.
     */
    public String getCommonLocation() {
        return commonLocation != null ? commonLocation : "";
    }

    /**
     * Returns the same text as getTitle, so both profile title slots show the pin name.
     */
    @Override
    public String getTitle2() {
        return getTitle();
    }

    /**
     * The fallback covers rows that had no MapPinName, and also pins made with the id-only
     * constructor.
     */
    @Override public String getTitle() {
        return name != null ? name : "name not found";
    }

    /**
     * The discover image is the big image, so a pin without one yields "".
     */
    @Override public String getImageUrl() {
        return getBigImageUrl();
    }

    public String getListViewImageUrl() {
        return listViewImageUrl != null ? listViewImageUrl : "";
    }

    public String getBigImageUrl() {
        return bigImageUrl != null ? bigImageUrl : "";
    }

    /**
     * The parcel holds only primitives and strings, so no special contents are flagged.
     */
    @Override public int describeContents() {
        return 0;
    }


    /**
     * This write order is the contract that POI(Parcel) reads back. Keep both in step when adding
     * a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mapPinId);
        dest.writeLong(this.mapPinTypeId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.commonLocation);
        dest.writeInt(isRemoved ? 1 : 0);
        dest.writeString(this.bigImageUrl);
        dest.writeString(this.listViewImageUrl);
        dest.writeString(this.masterImageUrl);
        dest.writeString(this.originalImageUrl);
        dest.writeString(this.smallImageUrl);
        dest.writeString(this.twitterHandle);
        dest.writeString(this.mapPinTypeDisplayName);
        dest.writeString(this.website);
        dest.writeInt(isDirty ? 1 : 0);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(isHidden ? 1 : 0);
        dest.writeInt(isFavorited ? 1 : 0);
        dest.writeLong(likedTime);
        dest.writeDouble(averageRating);
        dest.writeInt(reviewCount);
        dest.writeString(distanceText);
        dest.writeString(boothCode);
        dest.writeString(this.facebook);
        dest.writeString(this.instagram);
        dest.writeInt(sortOrder);
    }

    /**
     * Joins subtype names with ", ". For example, "Food" and "Bar" give "Food, Bar", and an empty
     * list gives "". subTypes must be non-null, which holds for pins built by fromCursor but
     * not for parceled ones.
     */
    public String getSubTypeNames() {
        String str = "";
        // The separator is added after every item except the last. For three names, ", " is
        // appended at indexes 0 and 1 but not at 2.
        for (int i = 0; i < subTypes.size(); i++) {
            str += subTypes.get(i).subTypeName;
            if (i != subTypes.size() - 1) {
                str += ", ";

            }
        }
        return str;
    }

    /**
     * Ids of every row with IsFavorited=1. readIdList turns the cursor into the list.
     */
    public static List<Long> getFavoritedIds(Database appDb) {
        Cursor c = appDb.rawQuery("SELECT MapPinId FROM POI WHERE IsFavorited=1");
        List<Long> retval = ModelQueries.readIdList(c);
        return retval;
    }

    public void setFavorited(boolean isFavorited) {
        // The row is marked dirty whether the pin is liked or unliked, so either change shows up
        // in getDirtyIds.
        isDirty = true;
        this.isFavorited = isFavorited;
        // Milliseconds are truncated to whole seconds, so 1700000000123 ms becomes 1700000000.
        likedTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("MapPinId", this.mapPinId);
        values.put("IsFavorited", isFavorited);
        values.put("LikedTime", likedTime);
        values.put("IsDirty", 1);
        Database appDb = DatabaseProvider.getActiveAppDatabase();
        // Only the columns in values change. MapPinId is both the match key and written back with
        // the same value.
        appDb.update("POI", values, "MapPinId=" + mapPinId);
    }

    /**
     * The pins whose like changed since the last upload, the same as getDirtyIds.
     */
    public static List<Long> getLikedIds(Database appDb) {
        return getDirtyIds(appDb);
    }

    public static List<Long> getDirtyIds(Database appDb) {
        // Selects every pin still flagged IsDirty=1, whatever its favorite state.
        Cursor c = appDb.rawQuery("SELECT MapPinId FROM POI WHERE IsDirty=1");
        List<Long> retval = ModelQueries.readIdList(c);
        return retval;
    }

    public static final class POITable extends ModelTable {

        /**
         * The first argument is the mapping key and the column object holds the SQL name. They
         * differ only for NumberOfReviews, which is stored in the ReviewCount column.
         */
        private POITable() {
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("MapPinTypeId",
                    new IntegerColumn("MapPinTypeId"));
            addColumn("MapPinName",
                    new StringColumn("MapPinName"));
            addColumn("MapPinDescription",
                    new StringColumn("MapPinDescription"));
            addColumn("Lat", new RealColumn("Lat"));
            addColumn("Long", new RealColumn("Long"));
            addColumn("MapPinCommonLocation",
                    new StringColumn("MapPinCommonLocation"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("IsFavorited",
                    new BooleanColumn("IsFavorited"));
            addColumn("BigImageUrl", new StringColumn("BigImageUrl"));
            addColumn("ListViewImageUrl",
                    new StringColumn("ListViewImageUrl"));
            addColumn("MasterImageUrl",
                    new StringColumn("MasterImageUrl"));
            addColumn("OriginalImageUrl",
                    new StringColumn("OriginalImageUrl"));
            addColumn("SmallImageUrl",
                    new StringColumn("SmallImageUrl"));
            addColumn("TwitterHandle",
                    new StringColumn("TwitterHandle"));
            addColumn("MapPinTypeDisplayName", new StringColumn("MapPinTypeDisplayName"));
            addColumn("NumberOfReviews", new StringColumn("ReviewCount"));
            addColumn("AverageRating", new StringColumn("AverageRating"));
            addColumn("MapPinWebsite", new StringColumn("MapPinWebsite"));
            addColumn("BoothCode", new StringColumn("BoothCode"));
            addColumn("Facebook", new StringColumn("Facebook"));
            addColumn("Instagram", new StringColumn("Instagram"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        /**
         * Matches MapPinId INTEGER PRIMARY KEY in getCreateTableSql.
         */
        @Override public String getPrimaryKey() {
            return "MapPinId";
        }

        @Override public Model.ModelType getModelType() {
            return Model.ModelType.POI;
        }

        /**
         * Seven table names are tied to this model type. getTableName and every query in this file
         * use only POI.
         */
        @Override public Collection<String> getTableNames() {

            return Arrays.asList("POI", "EatDrink", "Vendors", "Attractions", "Essentials",
                    "VIP", "Assistance");

        }

        @Override public String getTableName() {
            return "POI";
        }

        /**
         * LikedTime and IsDirty exist in the schema without an addColumn entry above. They are
         * written by setFavorited and read back in fromCursor.
         */
        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS POI("
                    + "MapPinId INTEGER PRIMARY KEY,"
                    + "MapPinTypeId INTEGER,"
                    + "MapPinName TEXT,"
                    + "MapPinDescription TEXT,"
                    + "Lat REAL,"
                    + "Long REAL,"
                    + "MapPinCommonLocation TEXT,"
                    + "IsRemoved INTEGER,"
                    + "IsFavorited BOOLEAN,"
                    + "BigImageUrl TEXT,"
                    + "ListViewImageUrl TEXT,"
                    + "MasterImageUrl TEXT,"
                    + "OriginalImageUrl TEXT,"
                    + "SmallImageUrl TEXT,"
                    + "TwitterHandle TEXT,"
                    + "MapPinTypeDisplayName TEXT,"
                    + "ReviewCount INTEGER,"
                    + "AverageRating DOUBLE,"
                    + "MapPinWebsite TEXT, "
                    + "BoothCode TEXT,"
                    + "Facebook TEXT,"
                    + "Instagram TEXT,"
                    + "LikedTime TEXT,"
                    + "IsDirty BOOLEAN,"
                    + "SortOrder INTEGER)";
        }


        /**
         * Fills each stored field of the current row, then runs a subtype lookup on the active
         * database, so every loaded pin costs one more query. isSelected, isHidden and sortOrder
         * are not read and keep false and 0.
         */
        @Override public Model fromCursor(Cursor c) {

            POI ret = new POI();
            ret.mapPinId = getLong(c, "MapPinId");
            ret.mapPinTypeId = getLong(c, "MapPinTypeId");
            ret.name = getString(c, "MapPinName");
            ret.description = getString(c, "MapPinDescription");
            ret.lat = getDouble(c, "Lat");
            ret.lng = getDouble(c, "Long");
            ret.commonLocation = getString(c, "MapPinCommonLocation");
            ret.isRemoved = getBoolean(c, "IsRemoved");
            ret.isDirty = getBoolean(c, "IsDirty");
            ret.isFavorited = getBoolean(c, "IsFavorited");
            ret.bigImageUrl = getString(c, "BigImageUrl");
            ret.listViewImageUrl = getString(c, "ListViewImageUrl");
            ret.masterImageUrl = getString(c, "MasterImageUrl");
            ret.originalImageUrl = getString(c, "OriginalImageUrl");
            ret.smallImageUrl = getString(c, "SmallImageUrl");
            ret.twitterHandle = getString(c, "TwitterHandle");
            ret.mapPinTypeDisplayName = getString(c, "MapPinTypeDisplayName");
            ret.averageRating = getDouble(c, "AverageRating");
            ret.reviewCount = getInt(c, "ReviewCount");
            ret.website = getString(c, "MapPinWebsite");
            ret.boothCode = getString(c, "BoothCode");
            ret.facebook = getString(c, "Facebook");
            ret.instagram = getString(c, "Instagram");
            ret.likedTime = getLong(c, "LikedTime");

            // Text built from the stored average rating and review count of this pin
            ret.distanceText = RatingStore.formatRating(RatingStore.Companion.getAverageRating(ret.getId()), RatingStore.Companion.getReviewCount(ret.getId()), true);

            ret.subTypes = (ArrayList<SubType>) SubType.SubTypeSchema.getSubTypesForLink(DatabaseProvider.getActiveAppDatabase(), ret.getId());

            return ret;
        }

        /**
         * limitText becomes the LIMIT clause, for example "10" for the first ten pins. Only pins
         * with a BigImageUrl qualify. They are ranked by AverageRating, then ReviewCount, both
         * descending, with the name ascending as the final tie-breaker. Only ids are selected, and
         * each pin is loaded through ModelCore in query order.
         */
        public static List<POI> getTopPois(String limitText) {
            List<POI> pois = new ArrayList<POI>();
            Database db = DatabaseProvider.getActiveAppDatabase();
            Cursor c = db.query("POI", new String[]{"MapPinId"}, "BigImageUrl NOT NULL", null,
                    "AverageRating DESC, ReviewCount DESC, MapPinName ASC", limitText);
            // A null cursor yields an empty list.
            if (c != null) {
                try {
                    int colPinId = c.getColumnIndex("MapPinId");
                    while (c.moveToNext()) {
                        // A pin whose load throws is skipped without a log, so the list can be
                        // shorter than the limit.
                        try {
                            POI mapPin = (POI) ModelCore.getInstance().loadModel(ModelType.POI, c.getLong(colPinId), true);
                            pois.add(mapPin);
                        } catch (Exception e) {}
                    }
                } finally {
                    // The cursor is closed even if the loop ends by an error that the inner catch
                    // does not handle.
                    c.close();
                }
            }
            return pois;
        }

        /**
         * Ids come from ModelQueries for the category. Each pin is loaded and kept only if it has
         * a big image. A load that throws, or one that returns null so that the field access
         * throws, is skipped.
         */
        public static List<POI> getPoisByType(int mapPinTypeId) {
            List<POI> pois = new ArrayList<POI>();
            Database db = DatabaseProvider.getActiveAppDatabase();
            List<Long> mapPinIds = ModelQueries.getMapPinIdsForCategory(db, mapPinTypeId);
            for (int i=0; i<mapPinIds.size(); i++) {
                try {
                    POI poi = (POI) ModelCore.getInstance().loadModel(ModelType.POI, mapPinIds.get(i), true);
                    if (poi.bigImageUrl != null) {
                        pois.add(poi);
                    }
                } catch (Exception e) {}
            }
            return pois;
        }

        /**
         * Unlike the other queries, this is an instance method. It concatenates the pins of each
         * subtype id from settings, in that order, so a pin linked to two listed subtypes appears
         * twice. A null id array yields an empty list.
         */
        public List<POI> getFeaturedPois() {

            List<POI> pois = new ArrayList<POI>();

            Database db = DatabaseProvider.getActiveAppDatabase();

            int subTypeIds[] = AppSettings.getInstance().getSubTypeIds();

            if (subTypeIds != null) {
                for (int i=0; i<subTypeIds.length; i++) {
                    pois.addAll(getPoisForSubType(db, subTypeIds[i]));
                }
            }

            if (AppSettings.getInstance().isSortByName()) {
                // Collections.sort is stable, so equal titles keep their subtype order. compareTo
                // is case-sensitive: "Zoo" sorts before "apple" because 'Z' (90) is below 'a'
                // (97). Unnamed pins compare as "name not found".
                Collections.sort(pois, new Comparator() {
                    @Override public int compare(Object lhs, Object rhs) {
                        POI item1 = (POI) lhs;
                        POI item2 = (POI) rhs;
                        String n1 = item1.getTitle();
                        String n2 = item2.getTitle();
                        return n1.compareTo(n2);
                    }
                });
            }

            return pois;
        }

        /**
         * Reads the MapPinSubType link table with the id as a bound parameter. There is no image
         * filter here, unlike getTopPois and getPoisByType. Failed loads are printed and skipped.
         */
        public static List<POI> getPoisForSubType(Database db, long subTypeId) {
            List<POI> pois = new ArrayList<POI>();
            Cursor c = db.rawQuery("SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?",
                    new String[]{String.valueOf(subTypeId)});
            List<Long> mapPinIds = ModelQueries.readIdList(c);
            for (Long id : mapPinIds) {
                try {
                    POI poi = (POI) ModelCore.getInstance().loadModel(ModelType.POI, id, true);
                    pois.add(poi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pois;
        }
    }
}
