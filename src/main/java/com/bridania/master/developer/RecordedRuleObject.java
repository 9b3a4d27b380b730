package com.bridania.master.developer;

/**
 * A proximity rule that fired, kept in the DBFlow table RecordedRuleObject for the developer
 * views. RecordedRuleObjectAdapter maps it; type is stored by its constant's name.
 */
public class RecordedRuleObject {

    /**
     * What kind of trigger fired the rule.
     */
    public enum RecordType {
        BEACON, GEOFENCE, TONE
    }

    /**
     * Assigned by the table on insert; 0 until then.
     */
    public long id;
    public long ruleId;
    public String name;
    public RecordType type;
    /**
     * When the rule fired, in seconds.
     */
    public long timestamp;
}
