/*
 * Long preference that reads and writes a single key of a store.
 */
package app.prefs.item;

import app.prefs.PreferenceStore;

public final class LongPref {
    PreferenceStore store;
    private String key;
    private long defaultValue = -1;

    public LongPref(PreferenceStore store, String key) {
        this.key = key;
        this.store = store;
        // Overrides the -1 initializer, so a missing key reads as 0.
        defaultValue = 0;
    }

    public long get() {
        return store.getPreferences().getLong(key, defaultValue);
    }

    public void set(long value) {
        // commit writes synchronously before returning.
        store.getEditor().putLong(key, value).commit();
    }
}
