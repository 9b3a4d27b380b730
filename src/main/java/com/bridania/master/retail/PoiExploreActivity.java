/*
 * Opens a POIFragment over every map pin of the active app database. The ids are read once, on
 * first creation, and handed to the fragment as a long array in its arguments.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.retail.poi.POIFragment;

import java.util.List;

/**
 * Explore every point of interest in one list, with search and the sub-type filter. Started by
 * class name (ClassLoading.ActivityTarget.PoiExploreActivity).
 */
public class PoiExploreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.eat_drink_shop_title));

        // After recreation the fragment manager restores the fragment and its arguments, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            List<Long> ids = ModelQueries.getMapPinIds(DatabaseProvider.getActiveAppDatabase());
            // Bundle takes a primitive long array, so the Long list is unboxed; an empty list
            // gives an empty array.
            long[] poiIds = new long[ids.size()];
            for (int i = 0; i < poiIds.length; i++) {
                poiIds[i] = ids.get(i);
            }

            Bundle args = new Bundle();
            args.putLongArray("poi_list_id", poiIds);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, Fragment.instantiate(this, POIFragment.class.getName(), args))
                    .commit();
        }
    }
}
