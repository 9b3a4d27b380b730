// Replacement for DBFlow 4's From: the table part of a query; where() adds its conditions.
package com.raizlabs.android.dbflow.sql.language;

public class From<T> {

    final String columns;
    final Class<T> table;

    From(String columns, Class<T> table) {
        this.columns = columns;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<T>(this, conditions);
    }
}
