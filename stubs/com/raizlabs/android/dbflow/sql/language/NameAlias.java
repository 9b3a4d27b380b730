// Replacement for DBFlow 4's NameAlias: a column name as it is quoted in SQL.
package com.raizlabs.android.dbflow.sql.language;

public class NameAlias {

    private final String query;

    public NameAlias(String name) {
        this.query = "`" + name + "`";
    }

    private NameAlias(String query, boolean raw) {
        this.query = query;
    }

    /**
     * SQL used as it is, such as COUNT(*).
     */
    static NameAlias raw(String query) {
        return new NameAlias(query, true);
    }

    public String getQuery() {
        return query;
    }
}
