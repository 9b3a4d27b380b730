/*
 * Lists the POIs in the categories named by R.array.poi_excluded_categories. Each name is looked
 * up to a category id, and the pin ids of those categories are collected. The POIs are then
 * loaded, sorted by title and shown through a PoiAdapter. Tapping a row opens the POI detail
 * activity for that row's id.
 */
package com.bridania.master.retail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.ActivityRouter;
import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.retail.poi.PoiAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The POIs of the categories the food lists leave out (R.array.poi_excluded_categories), by
 * title. A row opens the POI.
 */
public class ExcludedPOIFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup returns its result directly, so the list is complete before the view is
        // returned.
        Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> poiIds = new ArrayList<Long>();
        for (String categoryName : getResources().getStringArray(R.array.poi_excluded_categories)) {
            Long categoryId = ModelQueries.getMapPinCategoryIdByName(db, categoryName);
            // A name with no matching category is skipped, and a pin in two listed categories is
            // appended once for each.
            if (categoryId != null) {
                // The Long id is narrowed to int for the lookup.
                poiIds.addAll(ModelQueries.getMapPinIdsForCategory(db, categoryId.intValue()));
            }
        }

        List<POI> pois = POIFragment.loadPois(poiIds);
        // The order follows POIFragment's title comparison, not the order in which the categories
        // were read.
        Collections.sort(pois, new Comparator<POI>() {
            @Override
            public int compare(POI a, POI b) {
                return POIFragment.compareTitles(a.getTitle(), b.getTitle());
            }
        });

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new PoiAdapter(getActivity(), pois, PoiAdapter.PoiAdapterModes.DEFAULT, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityRouter.getPoiDetailActivity(getActivity()));
                // The id passed on is the row id the adapter reports for the tapped position.
                intent.putExtra("poi_id", id);
                startActivity(intent);
            }
        });
        return listView;
    }
}
