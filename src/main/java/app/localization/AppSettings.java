package app.localization;

import android.content.Context;

import app.prefs.PreferenceHolder;
import app.prefs.PreferenceStore;
import app.prefs.item.LongPref;
import app.prefs.item.StringPref;

/**
 * Settings which needed to be stored between sessions
 */
public final class AppSettings extends PreferenceHolder {

    public AppSettings(Context context) {
        super(new PreferenceStore(context, "topup"));
    }

    /**
     * Current app build number
     */
    public StringPref currentAppBuild = stringPref("current_app_build", "0");

    /**
     * Current bundle ID
     */
    public LongPref bundleId = longPref("bundle_id");

    /**
     * Default language
     */
    public StringPref defaultLang = stringPref("default_lang", "");

    /**
     * Language override
     */
    public StringPref langOverride = stringPref("lang_override", "");

    public StringPref langOverrideCountry = stringPref("lang_override_country", "");
}
