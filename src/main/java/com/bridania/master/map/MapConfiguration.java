/*
 * Holds one map definition row: a display name, a type code, cache keys, a base bounding box with
 * zoom limits, and a pending update's version, bounds, zoom and KML URLs. MapConfigurationDao
 * turns rows into instances through mapFromCursor and writes back only the update columns through
 * updateByAppTypeAndId. The base and update field groups work as a pair: while updateVersionNumber
 * is above versionNumber, getActiveZoom and getCenter use the update group, and resetUpdates puts
 * every listed configuration back on its base group. Instances move between components as
 * Parcelables, so the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.bridania.master.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("serial")
public class MapConfiguration extends Model implements Parcelable{
    /**
     * Maps the TypeKey column to a kind of map. The codes are not contiguous: 4 is absent and
     * ProCategory uses 1001, which the DAO list queries also use as an upper bound.
     */
    public static enum MapType {
        SimpleFest (0),
        ProFest (1),
        ProPark (2),
        ProLocation (3),
        ProEmployee (5),
        ProPath (6),
        ProCategory (1001);

        /**
         * Stored as a long so it compares directly with the long typeKey field.
         */
        long typeCode;

        MapType(int typeCode){
            this.typeCode = typeCode;
        }

        /**
         * Compares the value with each constant's code in turn and returns null for any other
         * value, such as 4 or 7, so callers must handle null.
         */
        public static MapType fromTypeCode(long type){
            return (type == SimpleFest.typeCode) ? SimpleFest :
                   (type == ProFest.typeCode) ? ProFest :
                   (type == ProPark.typeCode) ? ProPark :
                   (type == ProLocation.typeCode) ? ProLocation :
                   (type == ProEmployee.typeCode) ? ProEmployee :
                   (type == ProPath.typeCode) ? ProPath :
                   (type == ProCategory.typeCode) ? ProCategory :
                   null;
        }
    }

    private static final String TAG = MapConfiguration.class.getSimpleName();
    /**
     * Single shared DAO; saveUpdateFields, loadUpdateFields and resetUpdates all go through it.
     */
    public static final MapConfigurationDao dao = new MapConfigurationDao();

    /**
     * Primary key; getId returns it, and MapTabActivity uses it as the tab tag.
     */
    public int mapId;
    public int appId;
    public String displayName;
    /**
     * Raw TypeKey value; convert it with MapType.fromTypeCode, which yields null for unlisted
     * codes.
     */
    public long typeKey;
    /**
     * localKey and updateKey are path segments in getBasePath; localKey also names the folder that
     * resetUpdates deletes.
     */
    public String localKey;
    public String updateKey;
    public long sortOrder;
    public boolean pinGroupingEnabled;
    public boolean showStageScheduled;
    /**
     * Corners of the base bounding box. They are stored as TEXT and parsed back into doubles, and
     * a missing value reads as 0.
     */
    public double swLat;
    public double swLon;
    public double neLat;
    public double neLon;
    /**
     * Installed map version; it is compared with updateVersionNumber to decide whether the update
     * fields are in force.
     */
    public long versionNumber;
    public long initialZoom;
    public long minZoom;
    public long maxZoom;
    /**
     * Version of a pending update. getEffectiveVersion treats 0 as no update, and resetUpdates
     * sets it equal to versionNumber so that no update counts as available.
     */
    public long updateVersionNumber;
    public long updateZoom;
    public String updatePath;
    public double updateSwLat;
    public double updateSwLon;
    public double updateNeLat;
    public double updateNeLon;
    public String updateKmlUrls;
    public long mapPinCategoryId;
    public long eventTypeId;
    public String saveKey;
    public String kmlUrls;
    public String tilesFolder;

    public MapConfiguration() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field that is added or
     * moved must change in both methods together, or every later value lands in the wrong field.
     * Booleans arrive as ints, and any nonzero value means true.
     */
    private MapConfiguration(Parcel in){
        mapId = in.readInt();
        appId = in.readInt();
        displayName = in.readString();
        typeKey = in.readLong();
        localKey = in.readString();
        updateKey = in.readString();
        sortOrder = in.readLong();
        pinGroupingEnabled = in.readInt() != 0;
        showStageScheduled = in.readInt() != 0;
        swLat = in.readDouble();
        swLon = in.readDouble();
        neLat = in.readDouble();
        neLon = in.readDouble();
        versionNumber = in.readLong();
        initialZoom = in.readLong();
        minZoom = in.readLong();
        maxZoom = in.readLong();
        updateVersionNumber = in.readLong();
        updateZoom = in.readLong();
        updatePath = in.readString();
        updateSwLat = in.readDouble();
        updateSwLon = in.readDouble();
        updateNeLat = in.readDouble();
        updateNeLon = in.readDouble();
        updateKmlUrls = in.readString();
        mapPinCategoryId = in.readLong();
        eventTypeId = in.readLong();
        saveKey = in.readString();
        kmlUrls = in.readString();
        tilesFolder = in.readString();
    }

    /**
     * Picks updateZoom only while an update is available: versionNumber 3 with updateVersionNumber
     * 5 gives updateZoom, while equal versions give initialZoom.
     */
    public final long getActiveZoom() {
        if(isUpdateAvailable()) {
            return updateZoom;
        } else {
            return initialZoom;
        }
    }

    /**
     * Treats 0 as no update and falls back to versionNumber. Otherwise it returns
     * updateVersionNumber without comparing it to versionNumber, so 4 and 2 give 2.
     */
    public final long getEffectiveVersion() {
        return updateVersionNumber == 0 ? versionNumber : updateVersionNumber;
    }

    @Override
    public final long getId() {
        return mapId;
    }

    @Override
    public final ModelType getModelType() {
        return Model.ModelType.MAP_CONFIGURATION;
    }

    /**
     * The comparison is strict, so equal versions mean no update; that is the state resetUpdates
     * leaves behind.
     */
    public final boolean isUpdateAvailable() {
        return this.versionNumber < this.updateVersionNumber;
    }

    /**
     * Averages the corners of whichever bounding box is active: sw (10, 20) and ne (12, 24) give a
     * centre of (11, 22).
     */
    public final LatLng getCenter() {
        if (isUpdateAvailable()) {
            return new LatLng((this.updateSwLat + this.updateNeLat) / 2, (this.updateSwLon + this.updateNeLon) / 2);
        } else {
            return new LatLng((this.swLat + this.neLat) / 2, (this.swLon + this.neLon) / 2);
        }
    }

    /**
     * Builds <base path><tilesFolder>/ground_overlay/ground_overlay.png. getBasePath ends with a
     * separator, so tilesFolder is appended to it directly.
     */
    public final String getGroundOverlayPath(Context context) {

            String groundOverlayPath = this.getBasePath(context) + this.tilesFolder + File.separator + "ground_overlay" + File.separator + "ground_overlay.png";

            String file = "";
            file = getBasePath(context) + this.tilesFolder + File.separator + "ground_overlay" + File.separator + "ground_overlay.png";
            return file;


    }

    /**
     * Builds a cache-directory path from this app id, the update key and the local key, for
     * example <cache>/maps/7/<updateKey>/<localKey>/ for app 7. The trailing separator lets
     * callers append a folder name, and a null key becomes the text null in the path.
     */
    public final String getBasePath(Context context) {
        return context.getCacheDir() + File.separator + "maps" + File.separator + this.appId + File.separator + this.updateKey + File.separator + this.localKey + File.separator;
    }

    /**
     * Persists only the update group; base fields and other columns stay untouched. Coordinates
     * are written as strings to match the TEXT columns that mapFromCursor parses with
     * Double.valueOf. The row is matched on app id, type key and map id, so if typeKey was changed
     * in memory, no row matches and nothing is written.
     */
    public final void saveUpdateFields() {
        ContentValues values = new ContentValues();
        values.put(MapColumns.UPDATE_VERSION_NUMBER, updateVersionNumber);
        values.put(MapColumns.UPDATE_PATH, updatePath);
        values.put(MapColumns.UPDATE_SW_LAT, String.valueOf(updateSwLat));
        values.put(MapColumns.UPDATE_SW_LON, String.valueOf(updateSwLon));
        values.put(MapColumns.UPDATE_NE_LAT, String.valueOf(updateNeLat));
        values.put(MapColumns.UPDATE_NE_LON, String.valueOf(updateNeLon));
        values.put(MapColumns.UPDATE_KML_URLS, updateKmlUrls);
        values.put(MapColumns.UPDATE_ZOOM, updateZoom);

        dao.updateByAppTypeAndId(this.appId, this.typeKey, this.mapId, values);
    }

    /**
     * Reloads the stored update group into this instance, the reverse of saveUpdateFields.
     * getByAppTypeAndId returns null when no row matches, and the field reads below then throw
     * NullPointerException, so the row must already exist.
     */
    public final void loadUpdateFields() {
        MapConfiguration currentMc = dao.getByAppTypeAndId(this.appId, this.typeKey, this.mapId);
        updateVersionNumber = currentMc.updateVersionNumber;
        updatePath = currentMc.updatePath;
        updateZoom = currentMc.updateZoom;
        updateSwLat = currentMc.updateSwLat;
        updateSwLon = currentMc.updateSwLon;
        updateNeLat = currentMc.updateNeLat;
        updateNeLon = currentMc.updateNeLon;
        updateKmlUrls = currentMc.updateKmlUrls;
    }

    /**
     * Clears pending updates for every configuration that getAllForCurrentApp returns, so
     * ProCategory rows and unlisted types are not reset. Each configuration is saved on its own
     * before its cached folder is deleted.
     */
    public static void resetUpdates(Context context) {
        List<MapConfiguration> configurations = dao.getAllForCurrentApp();
        for (MapConfiguration configuration : configurations) {
            // Setting the update version equal to the base version makes isUpdateAvailable false,
            // so getActiveZoom and getCenter go back to the base values.
            configuration.updateVersionNumber = configuration.versionNumber;
            configuration.updatePath = "";
            configuration.updateZoom = 0;
            configuration.updateSwLat = 0;
            configuration.updateSwLon = 0;
            configuration.updateNeLat = 0;
            configuration.updateNeLon = 0;
            configuration.updateKmlUrls = "";

            configuration.saveUpdateFields();

            try {
                // This path does not come from getBasePath: it uses the literal folder basic and
                // the current app id from AppSettings, giving
                // <cache>/maps/<appId>/basic/<localKey>. Any exception here is printed, and the
                // loop moves on to the next configuration.
                File deleteFile = new File(context.getCacheDir() + File.separator + "maps" + File.separator + AppSettings.getAppConfig().getAppId() + File.separator + "basic" + File.separator + configuration.localKey);

                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds instances through the private Parcel constructor, so it shares that constructor's
     * field order.
     */
    public static final Parcelable.Creator<MapConfiguration> CREATOR
            = new Parcelable.Creator() {
        @Override
        public MapConfiguration createFromParcel(Parcel in) {
            return new MapConfiguration(in);
        }

        @Override
        public MapConfiguration[] newArray(int size) {
            return new MapConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This write order is the contract with the Parcel constructor; booleans go out as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mapId);
        parcel.writeInt(appId);
        parcel.writeString(displayName);
        parcel.writeLong(typeKey);
        parcel.writeString(localKey);
        parcel.writeString(updateKey);
        parcel.writeLong(sortOrder);
        parcel.writeInt(pinGroupingEnabled ? 1 : 0);
        parcel.writeInt(showStageScheduled ? 1 : 0);
        parcel.writeDouble(swLat);
        parcel.writeDouble(swLon);
        parcel.writeDouble(neLat);
        parcel.writeDouble(neLon);
        parcel.writeLong(versionNumber);
        parcel.writeLong(initialZoom);
        parcel.writeLong(minZoom);
        parcel.writeLong(maxZoom);
        parcel.writeLong(updateVersionNumber);
        parcel.writeLong(updateZoom);
        parcel.writeString(updatePath);
        parcel.writeDouble(updateSwLat);
        parcel.writeDouble(updateSwLon);
        parcel.writeDouble(updateNeLat);
        parcel.writeDouble(updateNeLon);
        parcel.writeString(updateKmlUrls);
        parcel.writeLong(mapPinCategoryId);
        parcel.writeLong(eventTypeId);
        parcel.writeString(saveKey);
        parcel.writeString(kmlUrls);
        parcel.writeString(tilesFolder);
    }

    /**
     * Column names shared by ContentValues writes, cursor reads and addColumn; each one must match
     * a name in getCreateTableSql.
     */
    public static final class MapColumns {

        public static final String MAP_ID = "Id";
        public static final String APP_ID = "AppId";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String TYPE_KEY = "TypeKey";
        public static final String LOCAL_KEY = "LocalKey";
        public static final String UPDATE_KEY = "UpdateKey";
        public static final String SORT_ORDER = "SortOrder";
        public static final String PIN_GROUPING_ENABLED = "PinGroupingEnabled";
        public static final String SHOW_STAGE_SCHEDULED = "ShowStageScheduled";
        public static final String SW_LAT = "SWLat";
        public static final String SW_LON = "SWLon";
        public static final String NE_LAT = "NELat";
        public static final String NE_LON = "NELon";
        public static final String VERSION_NUMBER = "VersionNumber";
        public static final String INITIAL_ZOOM = "InitialZoom";
        public static final String MIN_ZOOM = "MinZoom";
        public static final String MAX_ZOOM = "MaxZoom";
        public static final String UPDATE_VERSION_NUMBER = "UpdateVersionNumber";
        public static final String UPDATE_ZOOM = "UpdateZoom";
        public static final String UPDATE_PATH = "UpdatePath";
        public static final String UPDATE_SW_LAT = "Update_SWLat";
        public static final String UPDATE_SW_LON = "Update_SWLon";
        public static final String UPDATE_NE_LAT = "Update_NELat";
        public static final String UPDATE_NE_LON = "Update_NELon";
        public static final String UPDATE_KML_URLS = "Update_kmlURLs";
        public static final String MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
        public static final String EVENT_TYPE_ID = "EventTypeId";
        public static final String SAVE_KEY = "SaveKey";
        public static final String KML_URLS = "kmlURLs";
        public static final String TILES_FOLDER = "tilesFolder";
    }

    /**
     * Reads and writes MapConfiguration rows. Most methods open the table through
     * DatabaseProvider.getAppDatabase, using either the current app id from AppSettings or an
     * explicit id, while getById takes its database from the caller. Every row becomes a model
     * through mapFromCursor. The synchronized methods all lock the single shared dao instance, so
     * queries from different threads run one at a time.
     */
    public static final class MapConfigurationDao extends ModelTable {

        @Override
        public final Model fromCursor(Cursor cursor) {
            return mapFromCursor(cursor);
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList("MapConfiguration");
        }

        @Override
        public final String getTableName() { return "MapConfiguration"; }

        @Override
        public final String getPrimaryKey() {
            return MapColumns.MAP_ID;
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_CONFIGURATION;
        }

        /**
         * Coordinates are declared TEXT, which is why saveUpdateFields writes them as strings and
         * mapFromCursor parses them. IF NOT EXISTS leaves an existing table as it is, so a column
         * added here does not appear in a table that was created earlier.
         */
        @Override
        public final String getCreateTableSql() {
            return "CREATE"
                    + " TABLE"
                    + " IF"
                    + " NOT"
                    + " EXISTS"
                    + " "
                    + "MapConfiguration"
                    + "("
                    + "Id INTEGER PRIMARY KEY,"
                    + "AppId INTEGER,"
                    + "TypeKey INTEGER,"
                    + "DisplayName TEXT,"
                    + "LocalKey TEXT,"
                    + "UpdateKey TEXT,"
                    + "SortOrder INTEGER,"
                    + "PinGroupingEnabled INTEGER,"
                    + "ShowStageScheduled INTEGER,"
                    + "SWLat TEXT,"
                    + "SWLon TEXT,"
                    + "NELat TEXT,"
                    + "NELon TEXT,"
                    + "VersionNumber INTEGER,"
                    + "InitialZoom INTEGER,"
                    + "MinZoom INTEGER,"
                    + "MaxZoom INTEGER,"
                    + "UpdateVersionNumber INTEGER,"
                    + "UpdateZoom INTEGER,"
                    + "UpdatePath TEXT,"
                    + "Update_SWLat TEXT,"
                    + "Update_SWLon TEXT,"
                    + "Update_NELat TEXT,"
                    + "Update_NELon TEXT,"
                    + "Update_kmlURLs TEXT,"
                    + "MapPinCategoryId INTEGER,"
                    + "EventTypeId INTEGER,"
                    + "SaveKey TEXT,"
                    + "kmlURLs TEXT,"
                    + "tilesFolder TEXT"
                    + ")";
        }

        /**
         * Registers a column descriptor with the ModelTable base for each field, keyed by its
         * MapColumns constant.
         */
        protected MapConfigurationDao(){
            this.addColumn(MapColumns.MAP_ID, new IntegerColumn(MapColumns.MAP_ID));
            this.addColumn(MapColumns.APP_ID, new IntegerColumn(MapColumns.APP_ID));
            this.addColumn(MapColumns.DISPLAY_NAME, new StringColumn(MapColumns.DISPLAY_NAME));
            this.addColumn(MapColumns.TYPE_KEY, new IntegerColumn(MapColumns.TYPE_KEY));
            this.addColumn(MapColumns.LOCAL_KEY, new StringColumn(MapColumns.LOCAL_KEY));
            this.addColumn(MapColumns.UPDATE_KEY, new StringColumn(MapColumns.UPDATE_KEY));
            this.addColumn(MapColumns.SORT_ORDER, new IntegerColumn(MapColumns.SORT_ORDER));
            this.addColumn(MapColumns.PIN_GROUPING_ENABLED, new BooleanColumn(MapColumns.PIN_GROUPING_ENABLED));
            this.addColumn(MapColumns.SHOW_STAGE_SCHEDULED, new BooleanColumn(MapColumns.SHOW_STAGE_SCHEDULED));
            this.addColumn(MapColumns.SW_LAT, new DoubleColumn(MapColumns.SW_LAT));
            this.addColumn(MapColumns.SW_LON, new DoubleColumn(MapColumns.SW_LON));
            this.addColumn(MapColumns.NE_LAT, new DoubleColumn(MapColumns.NE_LAT));
            this.addColumn(MapColumns.NE_LON, new DoubleColumn(MapColumns.NE_LON));
            this.addColumn(MapColumns.VERSION_NUMBER, new IntegerColumn(MapColumns.VERSION_NUMBER));
            this.addColumn(MapColumns.INITIAL_ZOOM, new StringColumn(MapColumns.INITIAL_ZOOM));
            this.addColumn(MapColumns.MIN_ZOOM, new StringColumn(MapColumns.MIN_ZOOM));
            this.addColumn(MapColumns.MAX_ZOOM, new StringColumn(MapColumns.MAX_ZOOM));
            this.addColumn(MapColumns.UPDATE_VERSION_NUMBER, new IntegerColumn(MapColumns.VERSION_NUMBER));
            this.addColumn(MapColumns.UPDATE_ZOOM, new IntegerColumn(MapColumns.UPDATE_ZOOM));
            this.addColumn(MapColumns.UPDATE_PATH, new IntegerColumn(MapColumns.UPDATE_PATH));
            this.addColumn(MapColumns.UPDATE_SW_LAT, new DoubleColumn(MapColumns.UPDATE_SW_LAT));
            this.addColumn(MapColumns.UPDATE_SW_LON, new DoubleColumn(MapColumns.UPDATE_SW_LON));
            this.addColumn(MapColumns.UPDATE_NE_LAT, new DoubleColumn(MapColumns.UPDATE_NE_LAT));
            this.addColumn(MapColumns.UPDATE_NE_LON, new DoubleColumn(MapColumns.UPDATE_NE_LON));
            this.addColumn(MapColumns.UPDATE_KML_URLS, new StringListColumn(MapColumns.UPDATE_KML_URLS));
            this.addColumn(MapColumns.MAP_PIN_CATEGORY_ID, new IntegerColumn(MapColumns.MAP_PIN_CATEGORY_ID));
            this.addColumn(MapColumns.EVENT_TYPE_ID, new IntegerColumn(MapColumns.EVENT_TYPE_ID));
            this.addColumn(MapColumns.SAVE_KEY, new StringColumn(MapColumns.SAVE_KEY));
            this.addColumn(MapColumns.KML_URLS, new StringListColumn(MapColumns.KML_URLS));
            this.addColumn(MapColumns.TILES_FOLDER, new StringListColumn(MapColumns.TILES_FOLDER));
        }

        /**
         * Maps the cursor's current row without moving the cursor, so callers must position it
         * first.
         */
        private static MapConfiguration mapFromCursor(Cursor cursor) {
            MapConfiguration currModel = new MapConfiguration();
            currModel.mapId = getInt(cursor, MapColumns.MAP_ID);
            currModel.appId = getInt(cursor, MapColumns.APP_ID);
            currModel.displayName = getString(cursor, MapColumns.DISPLAY_NAME);
            currModel.typeKey = getLong(cursor, MapColumns.TYPE_KEY);
            currModel.localKey = getString(cursor, MapColumns.LOCAL_KEY);
            currModel.updateKey = getString(cursor, MapColumns.UPDATE_KEY);
            currModel.sortOrder = getLong(cursor, MapColumns.SORT_ORDER);
            currModel.pinGroupingEnabled = getBoolean(cursor, MapColumns.PIN_GROUPING_ENABLED);
            // Coordinates are read as strings. A null value becomes 0, while text that is not a
            // number throws NumberFormatException out of this method.
            String temp = getString(cursor, MapColumns.SW_LAT);
            currModel.swLat = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            temp = getString(cursor, MapColumns.SW_LON);
            currModel.swLon = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            temp = getString(cursor, MapColumns.NE_LAT);
            currModel.neLat = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            temp = getString(cursor, MapColumns.NE_LON);
            currModel.neLon = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            currModel.versionNumber = getLong(cursor, MapColumns.VERSION_NUMBER);
            currModel.initialZoom = getLong(cursor, MapColumns.INITIAL_ZOOM);
            currModel.minZoom = getLong(cursor, MapColumns.MIN_ZOOM);
            currModel.maxZoom = getLong(cursor, MapColumns.MAX_ZOOM);
            currModel.updateVersionNumber = getLong(cursor, MapColumns.UPDATE_VERSION_NUMBER);
            currModel.updateZoom = getLong(cursor, MapColumns.UPDATE_ZOOM);
            currModel.updatePath = getString(cursor, MapColumns.UPDATE_PATH);
            temp = getString(cursor, MapColumns.UPDATE_SW_LAT);
            currModel.updateSwLat = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            temp = getString(cursor, MapColumns.UPDATE_SW_LON);
            currModel.updateSwLon = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            temp = getString(cursor, MapColumns.UPDATE_NE_LAT);
            currModel.updateNeLat = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            temp = getString(cursor, MapColumns.UPDATE_NE_LON);
            currModel.updateNeLon = (temp == null ? Double.valueOf("0") : Double.valueOf(temp));
            currModel.updateKmlUrls = getString(cursor, MapColumns.UPDATE_KML_URLS);

            // Reads in this block are wrapped, so a failing read is printed instead of thrown.
            // Fields assigned before the failure keep their values, and the rest stay at their
            // defaults of false, 0 or null.
            try {
                currModel.showStageScheduled = readBoolean(cursor, MapColumns.SHOW_STAGE_SCHEDULED);
                currModel.mapPinCategoryId = getLong(cursor, MapColumns.MAP_PIN_CATEGORY_ID);
                currModel.eventTypeId = getLong(cursor, MapColumns.EVENT_TYPE_ID);
                currModel.saveKey = getString(cursor, MapColumns.SAVE_KEY);
                currModel.kmlUrls = getString(cursor, MapColumns.KML_URLS);
                currModel.tilesFolder = getString(cursor, MapColumns.TILES_FOLDER);
            }catch (Exception e) {
                e.printStackTrace();
            }

            return currModel;
        }

        // Lookup All With AppId
        public final synchronized List<MapConfiguration> getAllForCurrentApp() {
            // Queries the current app's database, filtered on that same app id and ordered by
            // SortOrder ascending.
            List<MapConfiguration> result = new ArrayList<MapConfiguration>();

            final MapConfiguration.MapConfigurationDao dao = MapConfiguration.dao;
                final Cursor cursor = DatabaseProvider.getAppDatabase(AppSettings.getAppConfig().getAppId()).query(
                        dao.getTableName(), null,
                        MapConfiguration.MapColumns.APP_ID + "=?",
                        new String[] {Long.toString(AppSettings.getAppConfig().getAppId())},
                        MapConfiguration.MapColumns.SORT_ORDER + " ASC"
                );
                try {
                    while (cursor.moveToNext()) {
                        MapConfiguration currMapConfiguration = mapFromCursor(cursor);
                        // Keeps only codes below ProCategory's 1001, so ProCategory rows are never
                        // returned. Rows whose TypeKey has no listed code are skipped.
                        MapType currMapType = MapType.fromTypeCode(currMapConfiguration.typeKey);
                        if(currMapType != null && currMapType.typeCode < MapType.ProCategory.typeCode) {
                            result.add(currMapConfiguration);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when mapFromCursor throws.
                    cursor.close();
                }

            return result;
        }

        // Lookup by AppId, TypeKey & Id
        public final synchronized MapConfiguration getByAppTypeAndId(final long appId, final long typeKey, final long mapId) {
            // Stays null when no row matches all three keys; if several rows match, only the first
            // is mapped.
            MapConfiguration result = null;

            final MapConfiguration.MapConfigurationDao dao = MapConfiguration.dao;
            final Cursor cursor = DatabaseProvider.getAppDatabase(AppSettings.getAppConfig().getAppId()).query(
                    dao.getTableName(), null,
                    MapConfiguration.MapColumns.APP_ID + "=? AND " +
                            MapConfiguration.MapColumns.TYPE_KEY + "=? AND " +
                            MapConfiguration.MapColumns.MAP_ID + "=?",
                    new String[]{Long.toString(appId), Long.toString(typeKey), Long.toString(mapId)},
                    null
            );

            try {
                if (cursor.moveToFirst()) {
                    result = mapFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }

            return result;
        }

        // Lookup by AppId & Id
        public final synchronized MapConfiguration getByAppAndId(final long appId, final long mapId) {
            // Works like getByAppTypeAndId without the type key. The query runs in the current
            // app's database even though appId is a parameter.
            MapConfiguration result = null;

            final MapConfiguration.MapConfigurationDao dao = MapConfiguration.dao;
            final Cursor cursor = DatabaseProvider.getAppDatabase(AppSettings.getAppConfig().getAppId()).query(
                    dao.getTableName(), null,
                    MapConfiguration.MapColumns.APP_ID + "=? AND " +
                            MapConfiguration.MapColumns.MAP_ID + "=?",
                    new String[]{Long.toString(appId), Long.toString(mapId)},
                    null
            );

            try {
                if (cursor.moveToFirst()) {
                    result = mapFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }

            return result;
        }

        // Lookup All With AppId
        public final synchronized List<MapConfiguration> getAllForApp(long appId) {
            List<MapConfiguration> result = new ArrayList<MapConfiguration>();

            final MapConfiguration.MapConfigurationDao dao = MapConfiguration.dao;
            // Opens the database for the given app id, cast to int, and passes no SortOrder
            // clause, unlike getAllForCurrentApp.
            final Cursor cursor = DatabaseProvider.getAppDatabase((int)appId).query(
                    dao.getTableName(), null,
                    MapConfiguration.MapColumns.APP_ID + "=?",
                    new String[] { Long.toString(appId) },
                    null, null
            );
            try {
                while (cursor.moveToNext()) {
                    MapConfiguration currMapConfiguration = mapFromCursor(cursor);
                    // Applies the same filter as getAllForCurrentApp: ProCategory rows and rows
                    // whose TypeKey has no listed code are left out.
                    MapType currMapType = MapType.fromTypeCode(currMapConfiguration.typeKey);
                    if(currMapType != null && currMapType.typeCode < MapType.ProCategory.typeCode) {
                        result.add(currMapConfiguration);
                    }
                }
            } finally {
                cursor.close();
            }

            return result;
        }

        // Lookup All in the current app's database
        public final synchronized ArrayList<MapConfiguration> getAll() {
            // readAll applies no MapType filter, so unlike the list queries above, this returns
            // ProCategory rows and rows with unlisted type codes.
            return readAll(DatabaseProvider.getAppDatabase(AppSettings.getAppConfig().getAppId()), null, null);
        }

        // Lookup All With AppId, in that app's database
        public final synchronized ArrayList<MapConfiguration> getByAppId(int appId) {
            // The same appId both selects the database and filters its rows.
            return readAll(DatabaseProvider.getAppDatabase(appId), MapColumns.APP_ID + "=?", new String[]{Integer.toString(appId)});
        }

        // Lookup by Id
        public final synchronized MapConfiguration getById(Database database, long mapId) {
            // Id is the primary key, so at most one row matches, and an empty result gives null.
            ArrayList<MapConfiguration> result = readAll(database, MapColumns.MAP_ID + "=?", new String[]{Long.toString(mapId)});
            return result.isEmpty() ? null : result.get(0);
        }

        /**
         * Shared by getAll, getByAppId and getById. A null selection reads every row, results are
         * ordered by SortOrder ascending, and the cursor is closed even if mapping throws.
         */
        private ArrayList<MapConfiguration> readAll(Database database, String selection, String[] selectionArgs) {
            ArrayList<MapConfiguration> result = new ArrayList<MapConfiguration>();
            final Cursor cursor = database.query(getTableName(), null, selection, selectionArgs, MapColumns.SORT_ORDER + " ASC");
            try {
                while (cursor.moveToNext()) {
                    result.add(mapFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        }

        public final synchronized void updateByAppTypeAndId(final long appId, final long typeKey, final long mapId, final ContentValues values) {
            final MapConfiguration.MapConfigurationDao dao = MapConfiguration.dao;
            // Writes to the current app's database from AppSettings; the appId argument only
            // filters rows. When no row matches, no row changes.
            DatabaseProvider.getAppDatabase(AppSettings.getAppConfig().getAppId()).update(
                    dao.getTableName(), values,
                    MapConfiguration.MapColumns.APP_ID + "=? AND " +
                            MapConfiguration.MapColumns.TYPE_KEY + "=? AND " +
                            MapConfiguration.MapColumns.MAP_ID + "=?",
                    new String[]{Long.toString(appId), Long.toString(typeKey), Long.toString(mapId)}
            );
        }
    }
}
