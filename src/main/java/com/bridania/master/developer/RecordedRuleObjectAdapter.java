package com.bridania.master.developer;

import com.raizlabs.android.dbflow.d.a.a.a_2;
import com.raizlabs.android.dbflow.d.a.a.b_2;
import com.raizlabs.android.dbflow.d.a.a.c_2;
import com.raizlabs.android.dbflow.d.a.k;
import com.raizlabs.android.dbflow.d.a.l;
import com.raizlabs.android.dbflow.d.a.o;
import com.raizlabs.android.dbflow.e.a.g;
import com.raizlabs.android.dbflow.e.a.h;
import com.raizlabs.android.dbflow.e.a.i;
import com.raizlabs.android.dbflow.e.f;

/**
 * Maps RecordedRuleObject to the `RecordedRuleObject` table. The type is stored as the enum
 * constant's name text.
 */
public final class RecordedRuleObjectAdapter extends f {

    public static final b_2<Long> ID = new b_2<>(RecordedRuleObject.class, "id");
    public static final b_2<Long> RULE_ID = new b_2<>(RecordedRuleObject.class, "ruleId");
    public static final b_2<String> NAME = new b_2<>(RecordedRuleObject.class, "name");
    public static final c_2<String, RecordedRuleObject.RecordType> TYPE = new c_2<>(RecordedRuleObject.class, "type");
    public static final b_2<Long> TIMESTAMP = new b_2<>(RecordedRuleObject.class, "timestamp");
    /**
     * Listed in the same order as the table's columns.
     */
    public static final a_2[] ALL_COLUMN_PROPERTIES = new a_2[]{
        ID, RULE_ID, NAME, TYPE, TIMESTAMP
    };

    @Override
    public final Class<RecordedRuleObject> a() {
        return RecordedRuleObject.class;
    }

    @Override
    public final String b() {
        return "`RecordedRuleObject`";
    }

    @Override
    public final com.raizlabs.android.dbflow.d.d.b_2<RecordedRuleObject> c() {
        return new com.raizlabs.android.dbflow.d.d.a_2<>();
    }

    public RecordedRuleObjectAdapter(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void a(i iCursor, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        obj.id = iCursor.a("id");
        obj.ruleId = iCursor.a("ruleId");
        int index_name = iCursor.a.getColumnIndex("name");
        // A missing column or an SQL NULL leaves name null.
        obj.name = index_name != -1 && !iCursor.a.isNull(index_name) ? iCursor.a.getString(index_name) : null;
        int index_type = iCursor.getColumnIndex("type");
        if (index_type != -1 && !iCursor.isNull(index_type)) {
            // Text that no longer matches a constant name, for example after a constant is
            // renamed, loads as a null type instead of failing the whole row.
            try {
                obj.type = RecordedRuleObject.RecordType.valueOf(iCursor.getString(index_type));
            } catch (IllegalArgumentException e) {
                obj.type = null;
            }
        } else {
            obj.type = null;
        }
        obj.timestamp = iCursor.a("timestamp");
    }

    // A row exists when the model has an id and a count query for that id finds it.
    @Override
    public final boolean a(Object model, h wrapper) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // An id of 0 or less counts as unsaved and skips the query. AUTOINCREMENT ids start at 1.
        return obj.id > 0L && new o(com.raizlabs.android.dbflow.d.a.i.a(new a_2[0])).a(RecordedRuleObject.class)
                .a(b(obj))
                .a(wrapper) > 0L;
    }

    @Override
    public final l b(Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        l clause = l.h();
        Long id = obj.id;
        clause.a(k.a(ID.b()).b(id));
        return clause;
    }

    @Override
    public final void a(g statement, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // Fills the five placeholders of the insert that lists id: id goes at 1 and the other
        // columns at 2 to 5.
        statement.a(1, obj.id);
        bindRuleValues(statement, obj, 1);
    }

    @Override
    public final void b(g statement, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        statement.a(1, obj.id);
        statement.a(2, obj.ruleId);
        statement.b(3, obj.name);
        statement.b(4, obj.type != null ? obj.type.name() : null);
        statement.a(5, obj.timestamp);
        // The sixth placeholder is the id in the update's WHERE clause.
        statement.a(6, obj.id);
    }

    @Override
    public final void c(g statement, Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        // Fills the four placeholders of the insert without id, leaving the table to assign it.
        bindRuleValues(statement, obj, 0);
    }

    /**
     * Parameter indexes are 1-based. With startIndex 0, ruleId through timestamp go to 1 to 4;
     * with startIndex 1, they go to 2 to 5.
     */
    private static void bindRuleValues(g statement, RecordedRuleObject obj, int startIndex) {
        statement.a(startIndex + 1, obj.ruleId);
        statement.b(startIndex + 2, obj.name);
        statement.b(startIndex + 3, obj.type != null ? obj.type.name() : null);
        statement.a(startIndex + 4, obj.timestamp);
    }

    @Override
    public final void a(Object model, Number id) {
        ((RecordedRuleObject) model).id = id.longValue();
    }

    @Override
    public final Number a(Object model) {
        RecordedRuleObject obj = (RecordedRuleObject) model;
        return obj.id;
    }

    @Override
    public final Object h() {
        return new RecordedRuleObject();
    }

    @Override
    public final String d() {
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    @Override
    public final String e() {
        return "INSERT INTO `RecordedRuleObject`(`id`,`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String f() {
        return "UPDATE `RecordedRuleObject` SET `id`=?,`ruleId`=?,`name`=?,`type`=?,`timestamp`=? WHERE `id`=?";
    }

    @Override
    public final String g() {
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ruleId` INTEGER, `name` TEXT, `type` TEXT, `timestamp` INTEGER)";
    }
}
