/*
 * Boolean preference read from a store, with a default of false; this class has no setter.
 */
package app.prefs.item;

import app.prefs.PreferenceStore;

public final class BooleanPref {
    private String key;
    PreferenceStore store;
    private Boolean defaultValue = false;
    private BooleanSupplier supplier;

    public BooleanPref(PreferenceStore store, String key) {
        this.key = key;
        this.store = store;
    }

    public boolean getValue() {
        boolean returnValue = store.getPreferences()
                .getBoolean(key, defaultValue);

        // A non-null supplier replaces the stored value; if the supplier throws, the stored or
        // default value is kept.
        if (supplier != null) {
            try {
                returnValue = supplier.get();
            } catch (Exception e) {
                // do nothing
            }
        }

        return returnValue;
    }

    @FunctionalInterface
    public interface BooleanSupplier {
        boolean get();
    }
}
