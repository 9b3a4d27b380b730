/*
 * Holds a Facebook share of a schedule as a list of event ids, kept in the "event_ids" text column
 * of the "FacebookShareSchedule" table. Ids come from a JSON "event_ids" array or from a
 * comma-joined cursor string. putColumns joins them with commas, so the list round-trips as "3,17"
 * and back to [3, 17]. Equality compares only the inherited shareKey, ignoring case.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.AppResources.StringRes;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model class containing the information about a share.
 */
public class FacebookShareScheduleModel extends FacebookShareModel {

    private static final String LOG_TAG = FacebookShareScheduleModel.class.getSimpleName();

    /**
     * Null on a new instance until JSON with an "event_ids" array or a cursor row fills it.
     */
    public List<Long> eventIds;

    /**
     * Default constructor.
     */
    public FacebookShareScheduleModel() {
    }

    /**
     * Constructor.
     * @param facebookScheduleJson JSONObject
     */
    public FacebookShareScheduleModel(JSONObject facebookScheduleJson) {
        super();

        loadFromJSON(facebookScheduleJson);
    }

    @Override
    protected final void loadDataFromJSON(JSONObject facebookScheduleJson) {

        if(facebookScheduleJson != null) {
            try {
                // Event IDs
                JSONArray eventIdArray = facebookScheduleJson.optJSONArray("event_ids");
                if(eventIdArray != null) {
                    eventIds = new ArrayList<Long>(eventIdArray.length());
                    for(int i = 0; i < eventIdArray.length(); ++i) {
                        eventIds.add(eventIdArray.getLong(i));
                    }
                }
            } catch(Exception e) {
                Log.e(LOG_TAG, "Error in loadDataFromJSON:\n" + facebookScheduleJson.toString(), e);
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        // Two schedule shares match when their shareKeys are equal ignoring case, and any other
        // type is left to the superclass.
        if(object instanceof FacebookShareScheduleModel)
            return (this.shareKey.equalsIgnoreCase(((FacebookShareScheduleModel)object).shareKey));
        else
            return super.equals(object);
    }

    @Override
    protected final String getTableName() {
        return "FacebookShareSchedule";
    }

    @Override
    protected final String getColumnDefinitions() {
        return "event_ids TEXT,";
    }

    @Override
    protected final void loadFromCursor(Cursor cursor, FacebookShareModel baseModel) {
        // Fills the model passed in, which must be a FacebookShareScheduleModel or the cast
        // throws.
        FacebookShareScheduleModel shareScheduleModel = (FacebookShareScheduleModel)baseModel;

        // Extract event ids
        String eventIdString = readString(cursor, "event_ids");
        ArrayList<Long> eventIdArrayList = new ArrayList<Long>();
        // A null or empty column gives an empty list rather than null.
        if(eventIdString != null && !"".equalsIgnoreCase(eventIdString)) {
            // Get id strings
            String[] eventIdStringArray = eventIdString.split(",");

            // Convert them to longs
            for(String eventIdStr : eventIdStringArray) {
                // Each piece must parse as a long. For example, "3,17" gives [3, 17], while a
                // non-numeric piece throws NumberFormatException out of this method.
                eventIdArrayList.add(Long.valueOf(eventIdStr));
            }
        }
        shareScheduleModel.eventIds = eventIdArrayList;

    }

    @Override
    protected final void putColumns(ContentValues values) {
        // A null list is stored as "", which loadFromCursor reads back as an empty list.
        values.put("event_ids", eventIds == null ? "" : TextUtils.join(",", eventIds));
    }

    @Override
    protected final FacebookShareModel createEmpty() {
        return new FacebookShareScheduleModel();
    }

    @Override
    public final Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_SCHEDULE;
    }

    @Override
    protected final String getShareTitle() {
        // Builds "My <festival name> Schedule" from the global festival-name preference.
        return "My " + AppSettings.getGlobalPreferences().getString(StringRes.GP_FESTIVAL_NAME) + " Schedule";
    }

}
