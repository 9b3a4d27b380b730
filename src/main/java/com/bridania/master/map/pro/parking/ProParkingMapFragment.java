/*
 * Adapts the pro map fragment to parking. It supplies the parking layout, a ParkingPinManager, an
 * overlay manager, and two buttons that open the parking list and a traffic web page. Whether the
 * feature is enabled, and how the config is refreshed, both come from AppSettings. When the map
 * type is "Parking" and a pin id was passed in, showSelectedMarker zooms to that marker and
 * selects it. The menu handler keeps the left and right drawers from being open together.
 */
package com.bridania.master.map.pro.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.FragmentUtils;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.map.pro.pins.PinManagerCallback;
import com.bridania.master.model.MapLocation;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class ProParkingMapFragment extends SingleConfigProMapFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(AppResources.LayoutIds.parking_pro_activity_v2, container, false);
	}

	@Override
	protected final PinManager createPinManager() {
		// -1 means no pin was selected; it is replaced by Integer.MIN_VALUE, widened to long,
		// before reaching the pin manager.
		final long pinId = selectedPinId != -1 ? selectedPinId : Integer.MIN_VALUE;
		return new ParkingPinManager(getActivity(), this.mapConfiguration, this.googleMap, pinId);
	}

	@Override
	protected final boolean isParkingMode() {
		return true;
	}

	@Override
	protected final ProOverlayManager createOverlayManager() {
		return new ProOverlayManager(
				getContext(),
				getResources().getAssets(),
				this.mapConfiguration,
				this.googleMap);
	}

	@Override
	protected final void addParkingButtons(final LinearLayout map_button_frame, final LayoutInflater inflater) {
		// Inflated without a parent and then attached to the frame supplied by the base class.
		final View map_buttons = inflater.inflate(com.bridania.master.AppResources.LayoutIds.parking_buttons_layout, null);
		{

			map_button_frame.addView(map_buttons);

			// This fragment receives clicks from both buttons in onClick.
			FragmentUtils.setOnClickListeners(
					this,
					map_buttons.findViewById(AppResources.IdRes.parking_list_btn),
					map_buttons.findViewById(AppResources.IdRes.parking_traffic_btn)
			);
		}
	}

	@Override
	protected final boolean isFeatureEnabled() {

		return AppSettings.getInstance().isParkingEnabled();
	}

	@Override
	protected final void refreshConfig() {
		AppSettings.getInstance().refresh();
	}

	@Override
	public void onClick(final View v) {
		// Buttons are matched by resource id; an id matching neither button shows a short toast.
		if (v.getId() == AppResources.IdRes.parking_list_btn) {
			Intent intent = new Intent(getContext(), ParkingListActivity.class);
			startActivity(intent);
		} else if (v.getId() == AppResources.IdRes.parking_traffic_btn) {
			Intent intent = new Intent(getContext(), WebActivity.class);
			// WebActivity reads the page to open from the "webview_url" extra.
			intent.putExtra("webview_url", "http://links.example/traffic");
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "No matching Id found", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final boolean showSelectedMarker() {
		boolean isSelected = false;
		final PinManager pinManager = this.pinManager;

		// Returns true whenever the map type is "Parking" and a pin id is set, even if no marker
		// is found for it.
		if ("Parking".equals(mapType) && this.selectedPinId != -1) {
			// A MapLocation built from just the id serves as the lookup key for findMarker.
			MapLocation poi = new MapLocation(this.selectedPinId);

			final GoogleMap googleMap = this.googleMap;

			isSelected = true;

			// Zoom to the selected parking marker and highlight it
			Marker temp = pinManager.findMarker(poi);
			if(temp != null) {
				// Animates to zoom level 15 on the marker; PinManagerCallback receives the pin
				// manager and marker for when the animation ends.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(temp.getPosition(), 15), new PinManagerCallback(pinManager, temp));
				PinManager.selectMarker(temp, googleMap);
			} else {
				Log.e(PinManager.TAG, "Marker is null...");
			}
		}
		return isSelected;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final boolean handled;
		final int id = item.getItemId();

		if (id == AppResources.IdRes.menu_pins) {
			// When toggleDrawer returns true, the left drawer is closed.
			if (((BaseActivity)getActivity()).toggleDrawer(BaseActivity.DrawerSide.RIGHT)) {
				((BaseActivity)getActivity()).closeDrawer(BaseActivity.DrawerSide.LEFT);
			}

			handled = true;
		} else {
			// The home button closes the right drawer unless the left one is open, then defers to
			// the base class like every other unmatched item.
			if (id == android.R.id.home && !((BaseActivity)getActivity()).isDrawerOpen(BaseActivity.DrawerSide.LEFT)) {
				((BaseActivity)getActivity()).closeDrawer(BaseActivity.DrawerSide.RIGHT);
			}

			handled = super.onOptionsItemSelected(item);

		}

		return handled;
	}

}
