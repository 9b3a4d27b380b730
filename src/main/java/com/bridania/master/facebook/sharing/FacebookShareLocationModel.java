/*
 * Holds a Facebook location share: a location type plus latitude, longitude and altitude. It reads
 * these from JSON with a nested "location" object, or from the four columns of the
 * "FacebookShareLocation" table. putColumns writes the same column names that getColumnDefinitions
 * declares and loadFromCursor reads, so the three must change together. The share title invites
 * friends to find the user at the festival.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.AppResources.StringRes;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;

import org.json.JSONObject;

/**
 * Model class containing the information about a share.
 */
public class FacebookShareLocationModel extends FacebookShareModel {

    private static final String LOG_TAG = FacebookShareLocationModel.class.getSimpleName();

    public String locationType;
    public double latitude;
    public double longitude;
    public double altitude;

    /**
     * Constructor.
     */
    public FacebookShareLocationModel() {
        // Only this constructor sets the "user" default. The JSON constructor calls super()
        // instead, so there locationType starts null until the JSON supplies it.
        this.locationType = "user";
    }

    /**
     * Constructor.
     * @param facebookShareLocationModelJson JSONObject
     */
    public FacebookShareLocationModel(JSONObject facebookShareLocationModelJson) {
        super();

        loadFromJSON(facebookShareLocationModelJson);
    }

    @Override
    protected final void loadDataFromJSON(JSONObject facebookShareLocationJson) {

        // Null JSON leaves every field unchanged.
        if(facebookShareLocationJson != null) {
            try {
                // Fields are assigned one by one. If "location" or one of its keys is missing, the
                // getter throws, the earlier fields keep their new values, and the later ones keep
                // their previous values (0.0 on a new instance).
                locationType              = facebookShareLocationJson.getString("location_type");
                JSONObject locationJson   = facebookShareLocationJson.getJSONObject("location");
                latitude                  = locationJson.getDouble("latitude");
                longitude                 = locationJson.getDouble("longitude");
                altitude                  = locationJson.getDouble("altitude");
            } catch(Exception e) {
                Log.e(LOG_TAG, "Error in loadDataFromJSON:\n" + facebookShareLocationJson.toString(), e);
            }
        }
    }

    @Override
    protected final String getTableName() {
        return "FacebookShareLocation";
    }

    @Override
    protected final String getColumnDefinitions() {
        return "location_type TEXT,latitude REAL,longitude REAL,altitude REAL,";
    }

    @Override
    protected final void loadFromCursor(Cursor cursor, FacebookShareModel baseModel) {
        // Fills the model passed in, which must be a FacebookShareLocationModel or the cast
        // throws.
        FacebookShareLocationModel shareLocationModel = (FacebookShareLocationModel)baseModel;

        // Share location type
        shareLocationModel.locationType = readString(cursor, "location_type");

        // Latitude
        shareLocationModel.latitude = readDouble(cursor, "latitude");

        // Longitude
        shareLocationModel.longitude = readDouble(cursor, "longitude");

        // Altitude
        shareLocationModel.altitude = readDouble(cursor, "altitude");
    }

    @Override
    protected final void putColumns(ContentValues values) {
        // Writes the four columns under the same names loadFromCursor reads.
        values.put("location_type", locationType);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("altitude", altitude);
    }

    @Override
    protected final FacebookShareModel createEmpty() {
        return new FacebookShareLocationModel();
    }

    @Override
    public final Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_LOCATION;
    }

    @Override
    protected final String getShareTitle() {
        // Builds "Find Me at <festival name>".
        return "Find Me at " + AppSettings.getGlobalPreferences().getString(StringRes.GP_FESTIVAL_NAME);
    }

}
