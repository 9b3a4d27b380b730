/*
 * Opens the detail screen for one point of interest, given its id. createFragment loads the POI
 * and then its map pin type through ModelCore, and wraps both in a POIDetailFragment. If either
 * load throws, it logs the id to Crashlytics, finishes the activity and returns null instead of a
 * fragment. The fragment's action callbacks come back here: links open in WebActivity, and map
 * clicks open MapTabActivity. newIntent builds a launch intent carrying the id under the key that
 * createFragment reads.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

public class POIDetailActivity extends ProfileActivity implements POIDetailFragment.OnPoiActionListener {

    @Override
    public final ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The id is read from the launch extras under "poi_id", the key newIntent writes, then
        // cast to Long and unboxed.
        long poiId = (Long) BundleHelper.getRequired("poi_id", new Bundle[]{extras});

        POI poi;

        {
            try {
                // The two branches differ only in the boolean passed to loadModel: false when the
                // favoriting flag is on, true when it is off.
                if (AppSettings.getInstance().isEnabled(AppResources.FeatureFlags.POI_FAVORITING_ENABLED)) {
                    poi = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, poiId, false);
                } else {
                    poi = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, poiId, true);
                }
            } catch (Exception e) {
                Crashlytics.log("PoiId: " + poiId);
                // Finishing before returning null closes the screen rather than leaving it with no
                // content.
                finish();
                return null;
            }
        }

        // The pin type id is looked up in the active app database by POI id, so it depends on the
        // POI load above having succeeded.
        long mapPinTypeId = ModelQueries.getMapPinTypeId(DatabaseProvider.getActiveAppDatabase(), poiId);
        MapPinType mapPinType;

        try {
            mapPinType = (MapPinType) ModelCore.getInstance().loadModel(Model.ModelType.MAP_PIN_TYPE, mapPinTypeId, true);
        } catch (Exception e) {
            Crashlytics.log("MapPinTypeId: " + mapPinTypeId);
            finish();
            return null;
        }

        // The two display booleans are read only when "poi_my_menu" is present. A missing
        // "poi_my_vendro_menu" then reads as false.
        if (extras.containsKey("poi_my_menu")) {
            boolean shouldShowMapLocation = extras.getBoolean("poi_my_menu");
            boolean shouldShowDealBadge = extras.getBoolean("poi_my_vendro_menu");
            return POIDetailFragment.newInstance(poi, mapPinType, shouldShowMapLocation, shouldShowDealBadge);
        } else {
            return POIDetailFragment.newInstance(poi, mapPinType);
        }
    }

    public static Intent newIntent(Context context, long poiId) {
        Intent intent = new Intent(context, POIDetailActivity.class);
        intent.putExtra("poi_id", poiId);
        return intent;
    }

    @Override
    public final void onSocialClick(String link) {
        String profileUrl = "https://www.twitter.com/" + link;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", profileUrl);
        startActivity(intent);
    }

    @Override
    public final void onLinkClick(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickMap(long poiId, double latitude, double longitude) {
        // A zero in either coordinate counts as no location. For example, latitude 0 with
        // longitude 12.5 opens nothing, as does any click while the flag is off.
        if (latitude != 0 && longitude != 0 && AppSettings.getInstance().isEnabled(AppResources.FeatureFlags.GP_RETAIL_CLICKABLE_HEADER)) {
            Intent intent = new Intent(this, MapTabActivity.class);
            intent.putExtra("show_location", true);
            // The map screen is told which model to locate through a type name and id pair, here
            // "POI" and the clicked POI's id.
            intent.putExtra("ModelType", "POI");
            intent.putExtra("ModelId", poiId);
            startActivity(intent);
        }
    }
}
