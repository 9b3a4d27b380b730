/*
 * Reads recorded rules from the database, either for a set of rule ids or for one record type,
 * with the highest id first in both cases.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RecordedRuleQueries {

    /**
     * Runs one query per rule id and joins the results, then sorts the whole list by id
     * descending, because each query is ordered only within itself. An empty array gives an empty
     * list, and a repeated id adds its rows twice.
     */
    public static List<RecordedRuleObject> getRecordedRulesByIds(long[] ruleIds) {
        final List<RecordedRuleObject> recordedRules = new ArrayList<>();
        for (long id : ruleIds) {
            recordedRules.addAll(new Select().from(RecordedRuleObject.class)
                    .where(RecordedRuleObjectAdapter.RULE_ID.eq(Long.valueOf(id)))
                    .orderBy(RecordedRuleObjectAdapter.ID, false)
                    .queryList());
        }
        Collections.sort(recordedRules, new IdDescComparator());
        return recordedRules;
    }

    public static List<RecordedRuleObject> getRecordedRulesByType(RecordedRuleObject.RecordType ruleType) {
        // The ordering is done in SQL here, so no sort is needed afterwards.
        return new Select().from(RecordedRuleObject.class)
                .where(RecordedRuleObjectAdapter.TYPE.eq(ruleType))
                .orderBy(RecordedRuleObjectAdapter.ID, false)
                .queryList();
    }

    // Orders recorded rules by id, highest first.
    public static final class IdDescComparator implements Comparator {

        @Override
        public final int compare(Object rule1, Object rule2) {
            // Subtracting rule1's id from rule2's puts the larger id first. For ids 3 and 7 this
            // gives 7 minus 3, which is 4, so 7 sorts ahead of 3.
            return (int) ((RecordedRuleObject) rule2).id - (int) ((RecordedRuleObject) rule1).id;
        }
    }
}
