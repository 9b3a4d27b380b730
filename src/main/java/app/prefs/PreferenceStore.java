/*
 * Wraps one named SharedPreferences file, which is opened anew on every call in multi-process
 * mode.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private String name;
    private Context context;

    public PreferenceStore(Context context, String name) {
        // Prefers the application context, so a store kept in a long-lived object does not hold on
        // to an Activity.
        this.context = context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
        this.name = name;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each call returns a new editor, so edits must be committed on the same editor that was
     * obtained.
     */
    public SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * Any read failure, such as a non-string value stored under key, yields defaultValue.
     */
    public String getString(String key, String defaultValue) {
        try {
            return getPreferences().getString(key, defaultValue);
        } catch (Exception ignored) {
            // ignore
        }
        return defaultValue;
    }
}
