package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one table: its name, the names a package lists it under, its primary key, the row
 * mapper and the columns. Each addColumn pairs a key of the package records with the SQL column
 * the value goes to, so parseRecord turns a package record into ContentValues for that table.
 */
public abstract class ModelTable {

    private final Map<String, Column> columns = new LinkedHashMap<String, Column>();

    public abstract Model.ModelType getModelType();

    public abstract String getTableName();

    public abstract String getPrimaryKey();

    /**
     * Builds a model from the row the cursor is on. The cursor is not moved.
     */
    public abstract Model fromCursor(Cursor cursor);

    /**
     * The names a package uses for this table. By default only the table name.
     */
    public Collection<String> getTableNames() {
        return Collections.singletonList(getTableName());
    }

    /**
     * By default the table is built from the columns, with the primary key column as INTEGER
     * PRIMARY KEY.
     */
    public String getCreateTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append("(");
        String separator = "";
        for (Column column : columns.values()) {
            sb.append(separator).append(column.name).append(" ");
            sb.append(column.name.equals(getPrimaryKey()) ? "INTEGER PRIMARY KEY" : column.getSqlType());
            separator = ",";
        }
        return sb.append(")").toString();
    }

    public final String getCreateStatement() {
        return getCreateTableSql();
    }

    protected final void addColumn(String key, Column column) {
        columns.put(key, column);
    }

    /**
     * This table when name is one of its names, otherwise null.
     */
    public ModelTable findLoader(String name) {
        return getTableNames().contains(name) ? this : null;
    }

    /**
     * Reads the row with this primary key from the active app database, or returns null when
     * there is none or the type is not this table's.
     */
    public Model load(Model.ModelType type, long id) {
        if (type != getModelType()) {
            return null;
        }
        Database db = DatabaseProvider.getActiveAppDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + getPrimaryKey() + "=?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads one record object from the package. Keys without a column are skipped, and a JSON
     * null is stored as NULL.
     */
    public ContentValues parseRecord(JsonReader reader, ModelTable loader, Database database) throws IOException {
        ContentValues values = new ContentValues();
        reader.beginObject();
        while (reader.hasNext()) {
            Column column = columns.get(reader.nextName());
            if (column == null) {
                reader.skipValue();
            } else if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                values.putNull(column.name);
            } else {
                column.read(reader, values);
            }
        }
        reader.endObject();
        return values;
    }

    // Row readers. The get forms give 0, false or null for a missing column or an SQL NULL; the
    // read forms require the column and throw when it is absent.

    public static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index == -1 || c.isNull(index) ? 0L : c.getLong(index);
    }

    public static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index == -1 || c.isNull(index) ? 0 : c.getInt(index);
    }

    public static double getDouble(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index == -1 || c.isNull(index) ? 0d : c.getDouble(index);
    }

    public static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index == -1 || c.isNull(index) ? null : c.getString(index);
    }

    public static boolean getBoolean(Cursor c, String column) {
        return getInt(c, column) != 0;
    }

    public static long readLong(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? 0L : c.getLong(index);
    }

    public static int readInt(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? 0 : c.getInt(index);
    }

    public static double readDouble(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? 0d : c.getDouble(index);
    }

    public static String readString(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getString(index);
    }

    public static boolean readBoolean(Cursor c, String column) {
        return readInt(c, column) != 0;
    }

    /**
     * An SQL column and how a package value is read into it.
     */
    public abstract static class Column {
        public final String name;

        protected Column(String name) {
            this.name = name;
        }

        abstract String getSqlType();

        abstract void read(JsonReader reader, ContentValues values) throws IOException;
    }

    /**
     * Whole numbers; true and false are stored as 1 and 0, numeric text is parsed.
     */
    public static class IntegerColumn extends Column {
        public IntegerColumn(String name) {
            super(name);
        }

        @Override
        String getSqlType() {
            return "INTEGER";
        }

        @Override
        void read(JsonReader reader, ContentValues values) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.BOOLEAN) {
                values.put(name, reader.nextBoolean() ? 1L : 0L);
            } else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                String text = reader.nextString();
                try {
                    values.put(name, Long.parseLong(text));
                } catch (NumberFormatException e) {
                    try {
                        values.put(name, (long) Double.parseDouble(text));
                    } catch (NumberFormatException e2) {
                        values.putNull(name);
                    }
                }
            } else {
                reader.skipValue();
            }
        }
    }

    public static class StringColumn extends Column {
        public StringColumn(String name) {
            super(name);
        }

        @Override
        String getSqlType() {
            return "TEXT";
        }

        @Override
        void read(JsonReader reader, ContentValues values) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.BOOLEAN) {
                values.put(name, String.valueOf(reader.nextBoolean()));
            } else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                values.put(name, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
    }

    /**
     * true, 1 and "true" read as true.
     */
    public static class BooleanColumn extends Column {
        public BooleanColumn(String name) {
            super(name);
        }

        @Override
        String getSqlType() {
            return "INTEGER";
        }

        @Override
        void read(JsonReader reader, ContentValues values) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.BOOLEAN) {
                values.put(name, reader.nextBoolean());
            } else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                String text = reader.nextString();
                values.put(name, text.equalsIgnoreCase("true") || text.equals("1"));
            } else {
                reader.skipValue();
            }
        }
    }

    public static class RealColumn extends Column {
        public RealColumn(String name) {
            super(name);
        }

        @Override
        String getSqlType() {
            return "REAL";
        }

        @Override
        void read(JsonReader reader, ContentValues values) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                try {
                    values.put(name, Double.parseDouble(reader.nextString()));
                } catch (NumberFormatException e) {
                    values.putNull(name);
                }
            } else {
                reader.skipValue();
            }
        }
    }

    public static class DoubleColumn extends RealColumn {
        public DoubleColumn(String name) {
            super(name);
        }

        @Override
        String getSqlType() {
            return "DOUBLE";
        }
    }

    /**
     * An array of strings, stored joined with commas. A plain string is stored as it is.
     */
    public static class StringListColumn extends Column {
        public StringListColumn(String name) {
            super(name);
        }

        @Override
        String getSqlType() {
            return "TEXT";
        }

        @Override
        void read(JsonReader reader, ContentValues values) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.BEGIN_ARRAY) {
                StringBuilder sb = new StringBuilder();
                reader.beginArray();
                while (reader.hasNext()) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(reader.nextString());
                }
                reader.endArray();
                values.put(name, sb.toString());
            } else if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                values.put(name, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
    }
}
