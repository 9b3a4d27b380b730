package com.bridania.master.proximity.tone;

/**
 * A heard audio tone as the proximity framework knows it: its numeric id is the value its rules
 * are keyed by.
 */
public final class ProximityTone {

    public final long value;

    private ProximityTone(long value) {
        this.value = value;
    }

    /**
     * Null for an id that is not a number.
     */
    public static ProximityTone fromId(String id) {
        if (id == null) {
            return null;
        }
        try {
            return new ProximityTone(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
