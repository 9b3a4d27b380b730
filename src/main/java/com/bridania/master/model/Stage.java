/*
 * Represents a stage, loaded from the Stages table, and offers static lookups that turn lists of
 * stage ids into loaded, sorted Stage objects. Every lookup asks ModelQueries for ids on the
 * active app database, loads each through ModelCore.loadModel, logs and skips any id whose load
 * throws, and then sorts by the order field or by title. fromCursor fills both the main fields and
 * their alias fields (description, lat, lng, smallImageUrl) from the same columns, so the two sets
 * agree only on objects built from a row. coordinatesFor picks a map point, preferring an
 * Address's coordinates over the stage's own.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.ProfileTitled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stage extends Model implements ProfileTitled {
    private static final String TAG = Stage.class.getSimpleName();
    public static final ModelTable SCHEMA = new StageSchema();

    private long stageId;
    private String stageName;
    /**
     * Sort key for getAll, getByFilterOrdered and getByTermOrdered; lower values come first.
     */
    public long order;
    public double latitude;
    public double longitude;
    public String stageDescription;
    public String listViewImageUrl;
    public String bigImageUrl;
    // Other names some screens use for the description, the coordinates and the list image.
    public String description;
    public double lat;
    public double lng;
    public String smallImageUrl;

    /**
     * Leaves every field at its Java default; fromCursor fills it afterwards.
     */
    public Stage() {
    }

    /**
     * Sets only the id; the name, order and coordinates stay at their defaults.
     */
    public Stage(long stageId) {
        this.stageId = stageId;
    }

    @Override
    public long getId() {
        return stageId;
    }

    /**
     * Loads every stage id and returns the stages in ascending order, so orders 3, 1, 2 come back
     * as 1, 2, 3. Unlike the other list lookups, it does not check for a stage already in the
     * list.
     */
    public static List<Stage> getAll() {
        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> bmSearches = ModelQueries.getStageIds(db);

        List<Stage> stages = new ArrayList<>();
        for (long id : bmSearches) {
            try {
                Model stage = ModelCore.getInstance().loadModel(ModelType.STAGE, id, true);
                stages.add((Stage) stage);
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage stage, Stage stage2) {
                return (int) (stage.order - stage2.order);
            }
        });

        return stages;
    }

    /**
     * Uses the ids ModelQueries matches for the given event type ids, skips a stage the list
     * already contains by equals, and sorts by order ascending; the string is passed to the query
     * as it stands.
     */
    public static List<Stage> getByFilterOrdered(String eventTypeIds) {
        List<Stage> stages = new ArrayList<>();

        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> stageIds = ModelQueries.getStageIdsForTypeIn(db, eventTypeIds);
        for (long stageId : stageIds) {
            try {
                Stage stage = (Stage) ModelCore.getInstance().loadModel(ModelType.STAGE, stageId, true);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage stage1, Stage stage2) {
                return (int) (stage1.order - stage2.order);
            }
        });

        return stages;
    }

    /**
     * Same steps as getByFilterOrdered, but the ids come from getStageIdsForTypeNotIn instead.
     */
    public static List<Stage> getByTermOrdered(String eventTypeIds) {
        List<Stage> stages = new ArrayList<>();

        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> stageIds = ModelQueries.getStageIdsForTypeNotIn(db, eventTypeIds);
        for (long stageId : stageIds) {
            try {
                Stage stage = (Stage) ModelCore.getInstance().loadModel(ModelType.STAGE, stageId, true);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage stage1, Stage stage2) {
                return (int) (stage1.order - stage2.order);
            }
        });

        return stages;
    }

    /**
     * Takes its ids from getStageIdsForTypeInSet and sorts by title with String.compareTo, which
     * is case-sensitive, so "b" sorts after "Z". Each loaded stage needs a non-null name for the
     * comparison.
     */
    public static List<Stage> getByTermSorted(String eventTypeIds) {
        List<Stage> stages = new ArrayList<>();

        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> stageIds = ModelQueries.getStageIdsForTypeInSet(db, eventTypeIds);
        for (long stageId : stageIds) {
            try {
                Stage stage = (Stage) ModelCore.getInstance().loadModel(ModelType.STAGE, stageId, true);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage stage1, Stage stage2) {
                return stage1.getTitle().compareTo(
                        stage2.getTitle());
            }
        });

        return stages;
    }

    /**
     * Draws the same ids as getByTermOrdered but sorts them by title instead of by order.
     */
    public static List<Stage> getByNameTermSorted(String eventTypeIds) {
        List<Stage> stages = new ArrayList<>();

        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> stageIds = ModelQueries.getStageIdsForTypeNotIn(db, eventTypeIds);
        for (long stageId : stageIds) {
            try {
                Stage stage = (Stage) ModelCore.getInstance().loadModel(ModelType.STAGE, stageId, true);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage stage1, Stage stage2) {
                return stage1.getTitle().compareTo(
                        stage2.getTitle());
            }
        });

        return stages;
    }

    /**
     * Loads all stages, skips any already in the list by equals, and sorts by title as in
     * getByTermSorted.
     */
    public static List<Stage> getAllSortedByName() {
        List<Stage> stages = new ArrayList<>();
        Database db = DatabaseProvider.getActiveAppDatabase();

        List<Long> stageIds = ModelQueries.getStageIds(db);

        for (long stageId : stageIds) {
            try {
                Stage stage = (Stage) ModelCore.getInstance().loadModel(ModelType.STAGE, stageId, true);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage stage1, Stage stage2) {
                return stage1.getTitle().compareTo(
                        stage2.getTitle());
            }
        });

        return stages;
    }

    /**
     * Maps each queried id to its stage, in no particular order; an id whose load throws is left
     * out, so containsKey tells whether a stage loaded.
     */
    public static Map<Long, Stage> getAllById() {
        Database db = DatabaseProvider.getActiveAppDatabase();
        Map<Long, Stage> stages = new HashMap<>();

        List<Long> stageIdList = ModelQueries.getStageIds(db);
        for (long id : stageIdList) {
            try {
                stages.put(id, (Stage) ModelCore.getInstance().loadModel(ModelType.STAGE, id, true));
            } catch (Exception e) {
                Log.e(TAG, "Null Stage returned from id " + id, e);
            }
        }
        return stages;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE;
    }

    /**
     * The title shown through ProfileTitled is the stage name; getName and getStageName return the
     * same value.
     */
    @Override
    public String getTitle() {
        return stageName;
    }

    public String getName() {
        return stageName;
    }

    public String getStageName() {
        return stageName;
    }

    /**
     * Returns the address's point when both its latitude and longitude are non-zero, otherwise the
     * stage's own when both of those are non-zero. A null address goes straight to the stage
     * check. If neither pair is complete, the result may still hold the address's partial values:
     * an address at (40.1, 0.0) on a stage at (0.0, 0.0) returns (40.1, 0.0) with isSet false.
     */
    public Coordinates coordinatesFor(Address address) {
        Coordinates coords = new Coordinates();

        if (null != address) {
            coords.latitude = address.latitude;
            coords.longitude = address.longitude;
            if (coords.isSet()) {
                return coords;
            }
        }

        if (0.0d != latitude && 0.0d != longitude) {
            coords.latitude = latitude;
            coords.longitude = longitude;
        }

        return coords;
    }

    /**
     * Zero on either axis counts as unset, so isSet is true only when both values are non-zero.
     */
    public static final class Coordinates {
        public double latitude = 0.0d;
        public double longitude = 0.0d;

        public boolean isSet() {
            return 0.0d != latitude && 0.0d != longitude;
        }
    }

    /**
     * Public so that other code can use the column constants. Each constant must match
     * getCreateTableSql.
     */
    public static final class StageSchema extends ModelTable {
        public static final String TABLE_NAME = "Stages";
        public static final String STAGE_ID = "StageId";
        public static final String STAGE_NAME = "StageName";
        public static final String STAGE_ORDER = "StageOrder";
        public static final String STAGE_LAT = "Latitude";
        public static final String STAGE_LONG = "Longitude";
        public static final String STAGE_DESCRIPTION = "StageDescription";
        public static final String BIG_IMAGE = "BigImageUrl";
        public static final String LIST_IMAGE = "ListViewImageUrl";

        private StageSchema() {
            // The first arguments Lat and Long differ from the SQL names Latitude and Longitude;
            // the second argument is the one that matches the table.
            addColumn("StageId", new IntegerColumn(STAGE_ID));
            addColumn(STAGE_NAME, new StringColumn(STAGE_NAME));
            addColumn("StageOrder", new IntegerColumn(STAGE_ORDER));
            addColumn("Lat", new RealColumn(STAGE_LAT));
            addColumn("Long", new RealColumn(STAGE_LONG));
            addColumn("StageDescription", new StringColumn(STAGE_DESCRIPTION));
            addColumn("BigImageUrl", new StringColumn(BIG_IMAGE));
            addColumn("ListViewImageUrl", new StringColumn(LIST_IMAGE));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String getPrimaryKey() {
            return STAGE_ID;
        }

        @Override
        public String getCreateTableSql() {
            // StageOrder, BigImageUrl and ListViewImageUrl are written as literals here though
            // constants hold the same text; both must stay equal.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    STAGE_ID + " INTEGER PRIMARY KEY," +
                    STAGE_NAME + " TEXT," +
                    "StageOrder INTEGER," +
                    STAGE_LAT + " REAL," +
                    STAGE_LONG + " REAL," +
                    STAGE_DESCRIPTION + " TEXT," +
                    "BigImageUrl TEXT," +
                    "ListViewImageUrl TEXT)";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            Stage o = new Stage();
            o.stageId = readLong(cursor, STAGE_ID);
            o.stageName = readString(cursor, STAGE_NAME);
            o.order = readLong(cursor, STAGE_ORDER);
            // Chained assignment gives the alias field and the main field the same value read
            // once, so lat equals latitude on a freshly read stage.
            o.latitude = o.lat = readDouble(cursor, STAGE_LAT);
            o.longitude = o.lng = readDouble(cursor, STAGE_LONG);
            // A failure while reading the description or the image URLs is printed and swallowed,
            // so the stage is still returned with its id, name, order and coordinates. The reads
            // run in order, so a failure at the list image leaves the description set but both
            // image URLs null.
            try {
                o.stageDescription = o.description = readString(cursor, STAGE_DESCRIPTION);
                o.listViewImageUrl = o.smallImageUrl = readString(cursor, LIST_IMAGE);
                o.bigImageUrl = readString(cursor, BIG_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return o;
        }
    }

}
