// Replacement for DBFlow 4's TypeConvertedProperty: a column stored as T whose model value is V; an enum is stored by its name.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class TypeConvertedProperty<T, V> implements IProperty {

    private final Class<?> table;
    private final NameAlias nameAlias;

    public TypeConvertedProperty(Class<?> table, String columnName) {
        this.table = table;
        this.nameAlias = new NameAlias(columnName);
    }

    public Class<?> getTable() {
        return table;
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    public Operator<V> eq(V value) {
        return Operator.<V>op(nameAlias).eq(value);
    }
}
