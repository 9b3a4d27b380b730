/*
 * Maps RecordedRuleObject models to and from a SQLite table for DBFlow. It declares the column
 * properties that queries use, the table's creation SQL, how a model's fields are bound to the
 * plain insert, full insert and update statements, and how they are read back from a cursor. Plain
 * inserts leave id to the database, and updateAutoIncrement stores the generated key in the model,
 * which is what the AutoIncrementModelSaver setup is built around. The type enum is stored as its
 * constant name and parsed back on load, while exists and getPrimaryConditionClause both key on id
 * alone.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class RecordedRuleObjectAdapter extends ModelAdapter {

    /**
     * These column handles are used by query builders such as RecordedRuleQueries.
     * ALL_COLUMN_PROPERTIES lists them in table column order.
     */
    public static final Property<Long> ID = new Property<>(RecordedRuleObject.class, "id");
    public static final Property<Long> RULE_ID = new Property<>(RecordedRuleObject.class, "ruleId");
    public static final Property<String> NAME = new Property<>(RecordedRuleObject.class, "name");
    /**
     * TYPE converts between the RecordType enum and its stored text, so queries can compare
     * against an enum value directly.
     */
    public static final TypeConvertedProperty<String, RecordedRuleObject.RecordType> TYPE = new TypeConvertedProperty<>(RecordedRuleObject.class, "type");
    public static final Property<Long> TIMESTAMP = new Property<>(RecordedRuleObject.class, "timestamp");
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
        ID, RULE_ID, NAME, TYPE, TIMESTAMP
    };

    @Override
    public final Class<RecordedRuleObject> getModelClass() {
        return RecordedRuleObject.class;
    }

    @Override
    public final String getTableName() {
        return "`RecordedRuleObject`";
    }

    @Override
    public final ModelSaver<RecordedRuleObject> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    public RecordedRuleObjectAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void loadFromCursor(FlowCursor iCursor, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // getLongOrDefault and getStringOrDefault read by column name, so a column missing from
        // the cursor falls back to a default instead of failing.
        obj.id = iCursor.getLongOrDefault("id");
        obj.ruleId = iCursor.getLongOrDefault("ruleId");
        obj.name = iCursor.getStringOrDefault("name");
        // type is parsed from its stored name. A missing column, a SQL NULL, or text that matches
        // no RecordType constant each give null instead of throwing.
        int index_type = iCursor.getColumnIndex("type");
        if (index_type != -1 && !iCursor.isNull(index_type)) {
            try {
                obj.type = RecordedRuleObject.RecordType.valueOf(iCursor.getString(index_type));
            } catch (IllegalArgumentException e) {
                obj.type = null;
            }
        } else {
            obj.type = null;
        }
        obj.timestamp = iCursor.getLongOrDefault("timestamp");
    }

    // A row exists when the model has an id and a count query for that id finds it.
    @Override
    public final boolean exists(Object model, DatabaseWrapper wrapper) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // An id of 0 or less means the model has no saved row. The && then skips the count query
        // entirely and returns false.
        return obj.id > 0L && new Select(Method.count(new IProperty[0])).from(RecordedRuleObject.class)
                .where(getPrimaryConditionClause(obj))
                .count(wrapper) > 0L;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        OperatorGroup clause = OperatorGroup.clause();
        Long id = obj.id;
        // Only the primary key forms the clause, so exists and updates match at most one row.
        clause.and(Operator.op(ID.getNameAlias()).eq(id));
        return clause;
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // Full insert with an explicit id. The id takes slot 1, and bindRuleValues with offset 1
        // fills slots 2 to 5, matching the five placeholders of getCompiledStatementQuery.
        statement.bindLong(1, obj.id);
        bindRuleValues(statement, obj, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // Slots 1 to 5 fill the SET list and slot 6 fills the WHERE clause, so the id is bound
        // twice to match the six placeholders of getUpdateStatementQuery.
        statement.bindLong(1, obj.id);
        statement.bindLong(2, obj.ruleId);
        statement.bindStringOrNull(3, obj.name);
        // A null type is stored as SQL NULL, which loadFromCursor reads back as null.
        statement.bindStringOrNull(4, obj.type != null ? obj.type.name() : null);
        statement.bindLong(5, obj.timestamp);
        statement.bindLong(6, obj.id);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // Offset 0 puts ruleId, name, type and timestamp into slots 1 to 4 of
        // getInsertStatementQuery, leaving id for the database to assign.
        bindRuleValues(statement, obj, 0);
    }

    /**
     * Binds the four non-key columns in table order, starting at startIndex plus 1. The offset
     * moves them past slots the caller has already filled; for example, offset 1 gives slots 2 to
     * 5.
     */
    private static void bindRuleValues(DatabaseStatement statement, RecordedRuleObject obj, int startIndex) {
        statement.bindLong(startIndex + 1, obj.ruleId);
        statement.bindStringOrNull(startIndex + 2, obj.name);
        statement.bindStringOrNull(startIndex + 3, obj.type != null ? obj.type.name() : null);
        statement.bindLong(startIndex + 4, obj.timestamp);
    }

    /**
     * Stores the database-generated key in the model, so later exists checks and updates find its
     * row.
     */
    @Override
    public final void updateAutoIncrement(Object model, Number id) {
        ((RecordedRuleObject) model).id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        return obj.id;
    }

    @Override
    public final Object newInstance() {
        return new RecordedRuleObject();
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RecordedRuleObject`(`id`,`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RecordedRuleObject` SET `id`=?,`ruleId`=?,`name`=?,`type`=?,`timestamp`=? WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so a higher id always means
        // a later insert. Sorting by id descending depends on that.
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ruleId` INTEGER, `name` TEXT, `type` TEXT, `timestamp` INTEGER)";
    }
}
