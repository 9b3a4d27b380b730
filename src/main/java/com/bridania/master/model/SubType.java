/*
 * Represents a sub type row, keyed by SubTypeId, with a name and sort order; equality goes by id
 * alone. The nested SubTypeSchema maps the SubType table to objects and also holds two static
 * lookups that find the sub types linked to a map pin or to a link definition. Both lookups
 * collect ids first, then load each through ModelCore.loadModel, keeping the id order and dropping
 * any id whose load throws. SCHEMA is typed as SubTypeSchema rather than ModelTable, so those
 * lookups stay visible through it.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class SubType extends Model {
    public static final SubTypeSchema SCHEMA = new SubTypeSchema();

    private long subTypeId;
    public String subTypeName;
    private boolean isRemoved;
    public int sortOrder;

    /**
     * Builds a sub type outside the database; isRemoved is false and sortOrder stays 0.
     */
    public SubType(long subTypeId, String subTypeName) {
        this.subTypeId = subTypeId;
        this.subTypeName = subTypeName;
        this.isRemoved = false;
    }

    /* constructors */

    private SubType() {}

    /* direct accessors */

    @Override
    public ModelType getModelType() {
        return ModelType.SUB_TYPE;
    }

    @Override
    public long getId() {
        return subTypeId;
    }

    /**
     * Compares ids only, so two objects with different names but the same id are equal.
     */
    @Override
    public boolean equals(Object o) {
        return ((SubType) o).subTypeId == this.subTypeId;
    }

    public static final class SubTypeSchema extends ModelTable {

        private SubTypeSchema() {
            addColumn("SubTypeId", new IntegerColumn("SubTypeId"));
            addColumn("SubTypeName", new StringColumn("SubTypeName"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SUB_TYPE;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("SubTypes");
        }

        @Override
        public String getTableName() {
            return "SubType";
        }

        @Override
        public String getPrimaryKey() {
            return "SubTypeId";
        }

        @Override
        public String getCreateTableSql() {
            // IsRemoved is declared BOOLEAN; readBoolean in fromCursor turns the stored value back
            // into isRemoved.
            return "CREATE TABLE IF NOT EXISTS SubType(" +
                    "SubTypeId INTEGER PRIMARY KEY," +
                    "SubTypeName TEXT," +
                    "IsRemoved BOOLEAN," +
                    "SortOrder INTEGER" + ")";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            SubType o = new SubType();

            o.subTypeId = readLong(cursor, "SubTypeId");
            o.subTypeName = readString(cursor, "SubTypeName");
            o.isRemoved = readBoolean(cursor, "IsRemoved");
            o.sortOrder = readInt(cursor, "SortOrder");

            return o;
        }

        /**
         * Asks ModelQueries for the sub type ids tied to lnkDefId, then loads each one. A failed
         * load is dropped with no log, so the result can be shorter than the id list.
         */
        public static List<SubType> getSubTypesForLink(Database db, long lnkDefId) {
            List<Long> subtypeIds = ModelQueries.getMapPinSubTypeIds(db, lnkDefId);
            List<SubType> toReturn = new ArrayList<>();
            ModelCore m = ModelCore.getInstance();

            for (int i = 0; i < subtypeIds.size(); i++) {
                try {
                    toReturn.add((SubType) m.loadModel(ModelType.SUB_TYPE,
                                                       subtypeIds.get(i),
                                                       true));
                } catch (Exception e) {
                    // sub types that fail to load are skipped
                }
            }

            return toReturn;
        }

        /**
         * Works in two steps: first the MapPinItemTypeId rows for the pin, then the SubTypeId on
         * each of those rows. Ids are not de-duplicated, so a sub type reached through two item
         * types is loaded and returned twice. Failed loads are printed and skipped. Both queries
         * bind the id as a string parameter.
         */
        public static List<SubType> getSubTypesForMapPin(Database db, long mapPinId) {
            List<SubType> toReturn = new ArrayList<>();

            List<Long> mapPinTypes = ModelQueries.readIdList(
                    db.rawQuery(
                            "SELECT MapPinItemTypeId FROM MapPinItemType WHERE MapPinItemId=?",
                            new String[]{String.valueOf(mapPinId)}));

            List<Long> subTypes = new ArrayList<>();

            for (Long type: mapPinTypes) {
                subTypes.addAll(
                        ModelQueries.readIdList(
                                db.rawQuery(
                                        "SELECT SubTypeId FROM MapPinItemType WHERE MapPinItemTypeId=?",
                                        new String[]{String.valueOf(type)})));
            }

            for (int i = 0; i < subTypes.size(); i++) {
                try {
                    toReturn.add((SubType) ModelCore.getInstance().loadModel(ModelType.SUB_TYPE, subTypes.get(i), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return toReturn;
        }
    }
}
