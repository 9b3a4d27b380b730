/*
 * Groups the debug-only preferences in one store named "debug_preferences". They are an API
 * logging flag plus the chosen and custom API environment strings, each a public item that reads
 * and writes that store directly.
 */
package app.debug;

import android.content.Context;

import app.prefs.PreferenceHolder;
import app.prefs.PreferenceStore;
import app.prefs.item.BooleanPref;
import app.prefs.item.StringPref;

public final class DebugSettings extends PreferenceHolder {
    private boolean loggingEnabled;

    /*
        API logging switch.
     */
    public BooleanPref apiLog;

    /*
        The selected API environment.
     */
    public StringPref apiEnvironment;

    /*
        The custom API environment.
     */
    public StringPref customApiEnvironment;

    public DebugSettings(Context context) {
        super(new PreferenceStore(context, "debug_preferences"));
        loggingEnabled = false;
        apiLog = new BooleanPref(store, "api_log");
        // Both environment strings default to an empty string, so get() yields "" until something
        // is stored.
        apiEnvironment = stringPref("api_environment", "");
        customApiEnvironment = stringPref("api_environment_custom", "");
    }

}
