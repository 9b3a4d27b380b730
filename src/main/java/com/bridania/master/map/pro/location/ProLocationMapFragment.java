/*
 * Puts a Google map in its own layout, opened on the configuration's centre and active zoom, and
 * adds the user's markers once the map is ready. A FriendsTask then loads the friends' shared
 * locations on a background thread, and on the UI thread pins each one and lists the names in the
 * drawer given by the parent's ViewProvider. The camera, markers and drawer list are all built
 * from the configuration read in onCreate.
 */
package com.bridania.master.map.pro.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.facebook.sharing.FacebookShareLocationModel;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.sharing.SharingManager;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.PermissionUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

/**
 * Map of the festival grounds (the "map_configuration" argument) showing where the user is: the
 * live location when the location permission is granted, and the last location the app stored.
 * The locations that the user's Facebook friends share are pinned under their names, and the
 * friends are listed in the right drawer.
 */
public class ProLocationMapFragment extends BaseFragment {

    /**
     * Marks the friend list added to the drawer, so that a later task run can find the old list
     * and remove it.
     */
    private static final String FRIENDS_TAG = "friends";

    private MapConfiguration mapConfiguration;
    private SupportMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onActivityCreated needs its id, centre and zoom.
        mapConfiguration = BundleHelper.getRequired("map_configuration", getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The configuration id in the tag lets each configuration keep its own child map fragment,
        // found again by tag when the fragment is recreated.
        String tag = getClass().getSimpleName() + "_" + mapConfiguration.getId();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(tag);
        // The options, and so the starting camera, apply only to a new map fragment; a fragment
        // found by tag keeps its own state.
        if (mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.camera(CameraPosition.fromLatLngZoom(mapConfiguration.getCenter(), mapConfiguration.getActiveZoom()));
            mapFragment = SupportMapFragment.newInstance(options);
            getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_holder, mapFragment, tag).commit();
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map can become ready after this fragment has left its activity; then nothing
                // is added.
                if (getActivity() == null) {
                    return;
                }
                // Without the location permission the live location layer stays off and only the
                // stored location can be pinned.
                if (PermissionUtils.hasLocationPermission(getActivity())) {
                    googleMap.setMyLocationEnabled(true);
                }

                // The last location stays 0,0 until the app has stored one.
                GlobalConfig settings = AppSettings.getGlobalConfig();
                // Only an exact 0,0 is skipped; a stored 0, 5 is still pinned.
                if (settings.getLastLatitude() != 0 || settings.getLastLongitude() != 0) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(settings.getLastLatitude(), settings.getLastLongitude()))
                            .title(getString(R.string.map_user_pin)));
                }

                // A new task is started each time the map becomes ready.
                new FriendsTask(googleMap).execute();
            }
        });
    }

    /**
     * Reads the friends' shared locations, each with the friend's name, then pins them and lists
     * the friends.
     */
    private final class FriendsTask extends AsyncTask<Void, Void, Map<String, Pair<String, FacebookShareLocationModel>>> {

        private final GoogleMap googleMap;

        FriendsTask(GoogleMap googleMap) {
            this.googleMap = googleMap;
        }

        @Override
        protected Map<String, Pair<String, FacebookShareLocationModel>> doInBackground(Void... params) {
            return SharingManager.loadFriendShares(new FacebookShareLocationModel());
        }

        @Override
        protected void onPostExecute(Map<String, Pair<String, FacebookShareLocationModel>> locations) {
            // The drawer comes from a parent that implements ViewProvider.
            final ProRootMapFragment.ViewProvider drawer = getParentListener(ProRootMapFragment.ViewProvider.class);
            // The load may finish after the fragment is detached or with no drawer to fill; the
            // results are then dropped.
            if (getActivity() == null || drawer == null) {
                return;
            }

            // The drawer's container is expected to be a LinearLayout.
            final LinearLayout container = (LinearLayout) drawer.getContainerView();
            final View previous = container.findViewWithTag(FRIENDS_TAG);
            if (previous != null) {
                container.removeView(previous);
            }
            final LinearLayout list = new LinearLayout(getActivity());
            list.setTag(FRIENDS_TAG);
            list.setOrientation(LinearLayout.VERTICAL);
            // Only the values are used: first is the friend's name, second the shared location.
            // Each one gets both a marker and a row in the list.
            for (Pair<String, FacebookShareLocationModel> location : locations.values()) {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.second.latitude, location.second.longitude))
                        .title(location.first));
                final TextView name = new TextView(getActivity());
                name.setText(location.first);
                // These padding values are in pixels, not density-independent units.
                name.setPadding(32, 24, 32, 24);
                list.addView(name);
            }
            container.addView(list);
        }
    }
}
