// Replacement for DBFlow 4's Method (count only): an SQL function used as a selected column.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class Method {

    private Method() {
    }

    /**
     * COUNT(*) with no properties, else COUNT of the first one.
     */
    public static IProperty count(IProperty... properties) {
        final NameAlias alias = NameAlias.raw("COUNT(" + (properties.length == 0 ? "*" : properties[0].getNameAlias().getQuery()) + ")");
        return new IProperty() {
            @Override
            public NameAlias getNameAlias() {
                return alias;
            }
        };
    }
}
