/*
 * Reads rows of the EventTypes table into EventType objects holding an id, a name and a color
 * string. The table registers four columns, including SortOrder, and fromCursor copies three of
 * them. Instances come only from fromCursor, since the constructor is private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * One row of the EventTypes table. The color is stored without '#' or with it, as the package
 * gives it; ModelQueries.getEventTypeColor adds the '#'.
 */
public final class EventType extends Model {

    /**
     * Typed as the base ModelTable, so fromCursor hands back a Model that callers cast to
     * EventType.
     */
    public static final ModelTable TABLE = new EventTypeTable();

    private long eventTypeId;
    public String name;
    public String color;

    private EventType() {
    }

    @Override
    public long getId() {
        return eventTypeId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    private static final class EventTypeTable extends ModelTable {

        private EventTypeTable() {
            addColumn("EventTypeId", new IntegerColumn("EventTypeId"));
            addColumn("EventTypeName", new StringColumn("EventTypeName"));
            addColumn("EventTypeColor", new StringColumn("EventTypeColor"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_TYPE;
        }

        @Override
        public String getTableName() {
            return "EventTypes";
        }

        @Override
        public String getPrimaryKey() {
            return "EventTypeId";
        }

        @Override
        public Model fromCursor(Cursor c) {
            EventType o = new EventType();
            o.eventTypeId = getLong(c, "EventTypeId");
            o.name = getString(c, "EventTypeName");
            // Copied from EventTypeColor with no change, so any '#' prefix is whatever the row
            // holds.
            o.color = getString(c, "EventTypeColor");
            return o;
        }
    }
}
