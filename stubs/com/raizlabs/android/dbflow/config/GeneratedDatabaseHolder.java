// Stands in for the code DBFlow's annotation processor generates for this app: its one DBFlow database, RecordedRules, holding RecordedRuleObject.
package com.raizlabs.android.dbflow.config;

import com.bridania.master.developer.RecordedRuleObjectAdapter;

public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        new RecordedRulesDatabase(this);
    }

    static final class RecordedRulesDatabase extends DatabaseDefinition {

        RecordedRulesDatabase(DatabaseHolder holder) {
            addModelAdapter(new RecordedRuleObjectAdapter(this), holder);
        }

        @Override
        public String getDatabaseName() {
            return "RecordedRules";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }
    }
}
