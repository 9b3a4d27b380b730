/*
 * Builds the parking list screen in onCreateView. It walks each parking type from the active
 * database and loads every location of that type through ModelCore, turning each one into a
 * two-line row. It also records the location's id in parkingIds at the same index, so a row click
 * can map back to the id and start ParkingDetailActivity. The header button routes through onClick
 * to the ParkingListCallbacks that onAttach fetched from the host.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.MapLocation;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every parking location, type by type, with its availability. A row opens the location's detail
 * screen; the button above the list asks the host for the weather.
 */
public class ParkingListFragment extends BaseFragment {
    /**
     * Set in onAttach. onClick checks it for null before use, so the header button does nothing
     * when no host callbacks were found.
     */
    private ParkingListCallbacks callbacks;
    /**
     * Index i holds the location id of data row i. It is appended in the same loop step as the
     * row, so the two lists stay aligned.
     */
    private final List<Long> parkingIds = new ArrayList<Long>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = getCallbacks(ParkingListCallbacks.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);

        Button weatherButton = new Button(getActivity());
        weatherButton.setText(R.string.weather_title);
        // The fragment itself handles the click; see onClick below.
        weatherButton.setOnClickListener(this);
        // The header is added before setAdapter, which older platform versions require for header
        // views. It takes list position 0 and reports id -1.
        listView.addHeaderView(weatherButton);

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Parking parkingType : ModelQueries.getParkingList(DatabaseProvider.getActiveAppDatabase())) {
            for (Long parkingId : ModelQueries.getParkingIdsByType(DatabaseProvider.getActiveAppDatabase(), parkingType.getId())) {
                MapLocation parking;
                try {
                    // A location that fails to load is skipped before either list is touched, so
                    // rows and parkingIds keep matching indexes.
                    parking = (MapLocation) ModelCore.getInstance().loadModel(Model.ModelType.PARKING, parkingId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                Map<String, String> row = new HashMap<String, String>();
                row.put("name", parking.getName());
                // For a type named "Garage", availability "Full" gives "Garage - Full", while a
                // null availability gives just "Garage".
                row.put("details", parking.availability != null ? parkingType.name + " - " + parking.availability : parkingType.name);
                rows.add(row);
                parkingIds.add(parkingId);
            }
        }

        // Each row's "name" fills text1 and "details" fills text2 of the two-line platform layout.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "details"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id counts the rows without the header
                if (id >= 0) {
                    Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
                    // The second location row sits at position 2 with id 1, so it opens
                    // parkingIds.get(1).
                    intent.putExtra("ModelId", parkingIds.get((int) id));
                    startActivity(intent);
                }
            }
        });
        return listView;
    }

    @Override
    public void onClick(View v) {
        if (callbacks != null) {
            callbacks.onClickWeather();
        }
    }

    public interface ParkingListCallbacks {
        void onClickWeather();
    }
}
