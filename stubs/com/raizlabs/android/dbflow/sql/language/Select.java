// Replacement for DBFlow 4's Select: SELECT * or the given columns, FROM a model's table.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {

    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(property.getNameAlias().getQuery());
        }
        return new From<T>(columns.length() == 0 ? "*" : columns.toString(), table);
    }
}
