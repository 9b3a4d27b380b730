// Replacement for DBFlow 4's DatabaseHolder: which database definition holds which model class.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseHolder {

    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<Class<?>, DatabaseDefinition>();
    private final List<DatabaseDefinition> definitions = new ArrayList<DatabaseDefinition>();

    void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        databaseForTable.put(table, definition);
        if (!definitions.contains(definition)) {
            definitions.add(definition);
        }
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    public List<DatabaseDefinition> getDatabaseDefinitions() {
        return definitions;
    }
}
