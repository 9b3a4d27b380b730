package com.bridania.master.sharing;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookShareInfo;
import com.bridania.master.facebook.sharing.FacebookShareModel;
import com.bridania.master.facebook.sharing.FacebookShareLocationModel;
import com.bridania.master.facebook.sharing.FacebookShareScheduleModel;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SocialSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Schedule sharing with friends, on while a lineup screen shows. Shares go to the Parse server
 * under the signed-in Facebook user's share key (FacebookShareInfo), in the JSON shapes of the
 * facebook.sharing models, and the shares of the user's Facebook friends are read back into the
 * share tables. Without a Facebook sign-in nothing is shared or read.
 */
public class SharingManager {

    private static final String TAG = SharingManager.class.getSimpleName();

    static final String SCHEDULE_CLASS = "ScheduleShare";
    static final String LOCATION_CLASS = "LocationShare";

    private static boolean registered;

    public static boolean isEnabled() {
        return AppSettings.getAppConfig().getBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);
    }

    /**
     * Shares the user's scheduled events, unless unregister comes first.
     */
    public static void register() {
        registered = isEnabled();
        if (registered && isSignedIn()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!registered) {
                        return null;
                    }
                    try {
                        final JSONObject share = new JSONObject();
                        share.put("share_key", getShareKey());
                        share.put("event_ids", new JSONArray(ScheduledEvent.loadEventIds(DatabaseProvider.getUserDatabase())));
                        save(SCHEDULE_CLASS, share);
                    } catch (Exception e) {
                        Log.e(TAG, "Sharing the schedule failed", e);
                    }
                    return null;
                }
            }.execute();
        }
    }

    public static void unregister() {
        registered = false;
    }

    static boolean isSignedIn() {
        return SocialSettings.isFacebookLoggedIn() && Profile.getCurrentProfile() != null;
    }

    static String getShareKey() {
        return FacebookShareInfo.getShareKey();
    }

    /**
     * Saves the share as the object of its class with its key, created the first time.
     */
    static void save(String className, JSONObject share) throws ParseException {
        final String shareKey = share.optString("share_key");
        final List<ParseObject> found = ParseQuery.getQuery(className).whereEqualTo("share_key", shareKey).find();
        final ParseObject object = found.isEmpty() ? new ParseObject(className) : found.get(0);
        object.put("share_key", shareKey);
        object.put("share", share.toString());
        object.save();
    }

    /**
     * The shares of the given kind that the signed-in user's Facebook friends keep, each with the
     * friend's name, by share key; empty without a sign-in. Blocks; call it off the main thread.
     */
    public static <T extends FacebookShareModel> Map<String, Pair<String, T>> loadFriendShares(T kind) {
        final Database db = DatabaseProvider.getActiveAppDatabase();
        final Map<String, String> friends = loadFriendShares(db);
        final Map<String, Pair<String, T>> shares = new TreeMap<String, Pair<String, T>>();
        for (T share : kind.<T>loadAll(db)) {
            if (friends.containsKey(share.shareKey)) {
                shares.put(share.shareKey, Pair.create(friends.get(share.shareKey), share));
            }
        }
        return shares;
    }

    /**
     * Reads the schedule and location shares of the signed-in user's Facebook friends into the
     * share tables of the database.
     * @return the friends' names by their share keys; empty without a sign-in, or when Parse is
     * not set up (MyApplication sets it up for either kind of sharing)
     */
    private static Map<String, String> loadFriendShares(Database db) {
        final Map<String, String> friends = new HashMap<String, String>();
        if (!isSignedIn() || !(isEnabled() || LocationSharing.isEnabled())) {
            return friends;
        }
        try {
            final JSONArray data = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends").executeAndWait().getJSONObject().getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                friends.put(data.getJSONObject(i).getString("id") + ":share", data.getJSONObject(i).getString("name"));
            }
            if (friends.isEmpty()) {
                return friends;
            }
            for (ParseObject share : ParseQuery.getQuery(SCHEDULE_CLASS).whereContainedIn("share_key", friends.keySet()).find()) {
                new FacebookShareScheduleModel(new JSONObject(share.getString("share"))).save(db);
            }
            for (ParseObject share : ParseQuery.getQuery(LOCATION_CLASS).whereContainedIn("share_key", friends.keySet()).find()) {
                new FacebookShareLocationModel(new JSONObject(share.getString("share"))).save(db);
            }
        } catch (Exception e) {
            Log.e(TAG, "Reading the friends' shares failed", e);
        }
        return friends;
    }
}
