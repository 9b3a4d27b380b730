/*
 * Base for preference groups. It owns one PreferenceStore and offers final factory helpers that
 * bind new typed items to it: a LongPref defaulting to 0 and a StringPref with a given default.
 */
package app.prefs;

import app.prefs.item.LongPref;
import app.prefs.item.StringPref;

public class PreferenceHolder {
    protected PreferenceStore store;

    public PreferenceHolder(PreferenceStore store) {
        this.store = store;
    }

    protected final LongPref longPref(String key) {
        return new LongPref(store, key);
    }

    protected final StringPref stringPref(String key, String defaultValue) {
        return new StringPref(store, key, defaultValue);
    }
}
