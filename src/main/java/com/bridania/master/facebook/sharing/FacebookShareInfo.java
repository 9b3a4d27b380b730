/*
 * Carries an id, a name and a URL read from JSON, and builds a per-user share key. The JSON
 * constructor reads the three fields in order and logs any failure. Fields read before the failing
 * key keep their values, and the rest stay null.
 */
package com.bridania.master.facebook.sharing;

import android.util.Log;

import com.bridania.master.settings.AppSettings;

import org.json.JSONObject;

/**
 * Model class containing the information about a share.
 */
public class FacebookShareInfo {

    private static final String LOG_TAG = FacebookShareInfo.class.getSimpleName();

    public String shareId;
    public String shareName;
    public String shareUrl;

    /**
     * Constructor.
     */
    public FacebookShareInfo() {
    }

    /**
     * Constructor.
     */
    public FacebookShareInfo(JSONObject shareInfoJson) {
        if(shareInfoJson != null) {
            try {
                // getString throws when a key is missing, so a missing "name" leaves shareId set
                // and shareName and shareUrl null.
                shareId = shareInfoJson.getString("id");
                shareName = shareInfoJson.getString("name");
                shareUrl = shareInfoJson.getString("url");
            } catch(Exception e) {
                Log.e(LOG_TAG, "Error in loadFromJSON:\n" + shareInfoJson.toString(), e);
            }
        }
    }

    @Override public String toString() {
        String toReturn = null;

        return toReturn;
    }

    /**
     * Auxiliary method to create a key for a share.
     * @return share key
     */
    public static String getShareKey() {
        // Appends ":share" to the current user's key, so the key "abc" gives "abc:share".
        return AppSettings.getUserPreferences().getUserKey() + ":share";
    }

}
