/*
 * Holds a Facebook share made of a list of text strings and stores it as one text column of the
 * "FacebookGeneralShare" table. The list is filled either from JSON, through the inherited
 * loadFromJSON, or from a cursor row. It is written back by joining the entries with the separator
 * "yyXyy", and it is read back by splitting on that same separator. Equality compares only the
 * inherited shareKey, ignoring case.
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
 * Model class containing the information about a general share to be shared via Facebook.
 */
public class FacebookGeneralShareModel extends FacebookShareModel {

    public static final String LOG_TAG = FacebookGeneralShareModel.class.getSimpleName();

    /**
     * Stays null on a new instance until JSON with a "general_strings" array or a cursor row fills
     * it.
     */
    public List<String> generalStrings;

    /**
     * Default constructor.
     */
    public FacebookGeneralShareModel() {
    }

    /**
     * Constructor.
     * @param facebookGeneralShareJson JSONObject
     */
    public FacebookGeneralShareModel(JSONObject facebookGeneralShareJson) {
        super();

        // Calls the inherited loadFromJSON with the JSON, so the fields are filled as part of
        // construction.
        loadFromJSON(facebookGeneralShareJson);
    }

    @Override
    protected final void loadDataFromJSON(JSONObject facebookGeneralShareJson) {

        // Null JSON, or JSON without a "general_strings" array, leaves generalStrings as it was,
        // which is null for a new instance.
        if(facebookGeneralShareJson != null) {
            try {
                // General strings
                JSONArray generalStringsArray = facebookGeneralShareJson.optJSONArray("general_strings");
                if(generalStringsArray != null) {
                    // The list is assigned before the loop, so if reading an element throws, the
                    // exception is logged and the list keeps the elements added so far.
                    generalStrings = new ArrayList<String>(generalStringsArray.length());
                    for(int i = 0; i < generalStringsArray.length(); ++i) {
                        generalStrings.add(generalStringsArray.getString(i));
                    }
                }
            } catch(Exception e) {
                Log.e(LOG_TAG, "Error in loadDataFromJSON:\n" + facebookGeneralShareJson.toString(), e);
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        // Two general shares match when their shareKeys are equal ignoring case, so "Abc" equals
        // "abc"; any other type is left to the superclass.
        if(object instanceof FacebookGeneralShareModel)
            return (this.shareKey.equalsIgnoreCase(((FacebookGeneralShareModel)object).shareKey));
        else
            return super.equals(object);
    }

    @Override
    protected final String getTableName() {
        return "FacebookGeneralShare";
    }

    @Override
    protected final String getColumnDefinitions() {
        return "general_strings TEXT,";
    }

    @Override
    protected final void loadFromCursor(Cursor cursor, FacebookShareModel baseModel) {
        // Fills the model passed in, not this one, so baseModel must be a
        // FacebookGeneralShareModel or the cast throws ClassCastException.
        FacebookGeneralShareModel facebookGeneralShareModel = (FacebookGeneralShareModel)baseModel;

        // general strings
        String generalStringsString = readString(cursor, "general_strings");
        ArrayList<String> generalStringsArrayList = new ArrayList<String>();
        // A null or empty column gives an empty list, never null.
        if(generalStringsString != null && !"".equalsIgnoreCase(generalStringsString)) {
            // For example, "ayyXyyb" gives [a, b]. String.split drops trailing empty pieces, so
            // "ayyXyy" gives [a], and a stored [""] reads back as an empty list.
            String[] generalStringsArray = generalStringsString.split("yyXyy");
            for(String generalString : generalStringsArray) {
                generalStringsArrayList.add(generalString);
            }
        }
        facebookGeneralShareModel.generalStrings = generalStringsArrayList;

    }

    @Override
    protected final void putColumns(ContentValues values) {
        // Uses the same separator that loadFromCursor splits on, so [a, b] is stored as "ayyXyyb".
        values.put("general_strings", TextUtils.join("yyXyy", generalStrings));
    }

    @Override
    protected final FacebookShareModel createEmpty() {
        return new FacebookGeneralShareModel();
    }

    @Override
    public final Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_GENERAL;
    }

    @Override
    protected final String getShareTitle() {
        // Builds "My <festival name> Schedule" from the global festival-name preference.
        return "My " + AppSettings.getGlobalPreferences().getString(StringRes.GP_FESTIVAL_NAME) + " Schedule";
    }

}
