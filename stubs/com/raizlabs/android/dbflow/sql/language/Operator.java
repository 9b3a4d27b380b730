// Replacement for DBFlow 4's Operator: one "column = value" condition; the value is bound as an argument, an enum by its name.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final NameAlias nameAlias;
    private Object value;

    Operator(NameAlias nameAlias) {
        this.nameAlias = nameAlias;
    }

    public static <T> Operator<T> op(NameAlias nameAlias) {
        return new Operator<T>(nameAlias);
    }

    public Operator<T> eq(Object value) {
        this.value = value;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        if (value == null) {
            query.append(nameAlias.getQuery()).append(" IS NULL");
            return;
        }
        query.append(nameAlias.getQuery()).append("=?");
        if (value instanceof Enum) {
            args.add(((Enum<?>) value).name());
        } else if (value instanceof Boolean) {
            args.add((Boolean) value ? "1" : "0");
        } else {
            args.add(String.valueOf(value));
        }
    }
}
