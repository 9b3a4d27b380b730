/*
 * Hosts the parking detail screen. createFragment reads the required "ModelId" extra, loads that
 * parking location through ModelCore and wraps it in a ParkingDetailFragment. The fragment's
 * callbacks open the map tab, the map focused on this parking, or the review dialog.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapLocation;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.BundleHelper;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

public class ParkingDetailActivity extends ProfileActivity implements ParkingDetailFragment.ParkingDetailCallbacks {

    @Override
    public final ProfileFragment createFragment() {

        // The extra is cast to Long, so callers must pass the id as a long.
        final long parkingId = (Long) BundleHelper.getRequired("ModelId", getIntent().getExtras());

        Crashlytics.log("ParkingId: " + parkingId);

        MapLocation parking;

        try {
            parking = (MapLocation)ModelCore.getInstance().loadModel(Model.ModelType.PARKING, parkingId, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load returns no fragment, leaving the outcome to ProfileActivity.
            return null;
        }

        return ParkingDetailFragment.newInstance(parking);
    }


    @Override
    public void onClickMap() {
        startActivity(new Intent(this, MapTabActivity.class));
    }

    @Override
    public final void openParkingMap() {
        final Intent openMapIntent = new Intent(this, MapTabActivity.class);
        // Passes the same ModelId on, with show_parking_map set to true, so the map tab can open
        // the parking map for this location.
        openMapIntent.putExtra("ModelId", (Serializable) BundleHelper.getRequired("ModelId", getIntent().getExtras()));
        openMapIntent.putExtra("show_parking_map", true);
        startActivity(openMapIntent);
    }

    @Override
    public void onClickWriteReview(long poiId) {
        ReviewPOIDialogFragment.newInstance(poiId).show(getSupportFragmentManager(), null);
    }
}
