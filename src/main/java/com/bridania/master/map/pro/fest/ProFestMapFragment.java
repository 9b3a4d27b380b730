/*
 * Shows the festival map: it inflates the pro map layout, builds a ProFestOverlay as the pin
 * manager and a ProOverlayManager, and turns the legend on or off from AppSettings. The pins menu
 * item appears only when the load-pins feature flag is set and the host is not a MapTabActivity,
 * and its handler checks both conditions again. Other menu items show the tutorial, clear the pin
 * manager's saved state, or pass to the base class after Home has dealt with the right drawer.
 */
package com.bridania.master.map.pro.fest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

public class ProFestMapFragment extends SingleConfigProMapFragment {
    public static final String TAG = ProFestMapFragment.class.getSimpleName();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (this.getResources().getBoolean(AppResources.FeatureFlags.AP_MAP_PRO_FEST_LOAD_PINS) && !(getActivity() instanceof MapTabActivity)) {
            inflater.inflate(AppResources.MenuRes.pin_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();

        if (id == AppResources.IdRes.menu_pins) {
            // The same flag and host check guards the drawer toggle here, yet the item is consumed
            // either way, so it never reaches the base class.
            if (this.getResources().getBoolean(AppResources.FeatureFlags.AP_MAP_PRO_FEST_LOAD_PINS) && !(getActivity() instanceof MapTabActivity)) {
                // When toggleDrawer on the right drawer returns true, the left drawer is closed.
                if (((BaseActivity) getActivity()).toggleDrawer(BaseActivity.DrawerSide.RIGHT)) {
                    ((BaseActivity) getActivity()).closeDrawer(BaseActivity.DrawerSide.LEFT);
                }
            }

            consumed = true;
        } else if (id == AppResources.IdRes.menu_tutorial) {
            this.showTutorial();
            consumed = true;
        } else if (id == AppResources.IdRes.menu_clear_save) {
            this.pinManager.clearSavedState();
            consumed = true;
        } else {
            if (id == android.R.id.home) {
                // Home closes the right drawer only while the left drawer is shut, then still goes
                // to the base handler.
                if (!((BaseActivity) getActivity()).isDrawerOpen(BaseActivity.DrawerSide.LEFT)) {
                    ((BaseActivity) getActivity()).closeDrawer(BaseActivity.DrawerSide.RIGHT);

                }
            }

            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.map_pro_activity_v2, container, false);
    }

    @Override
    protected final PinManager createOverlay() {
        // A selectedId of -1 becomes Integer.MIN_VALUE for the overlay. Other ids pass through
        // unchanged.
        return new ProFestOverlay(getActivity(), mapConfiguration, googleMap, selectedId != -1 ? selectedId : Integer.MIN_VALUE);
    }

    @Override
    protected final boolean isOverlayEnabled() {
        return true;
    }


    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getContext(), getResources().getAssets(), mapConfiguration, googleMap);
    }



    @Override
    protected final boolean hasLegend() {
        return AppSettings.get().isLegendEnabled();
    }

    @Override
    protected final void clearLegendState() {
        AppSettings.get().resetLegend();
    }

    @Override
    protected final void addLegend(LinearLayout parentLayout, LayoutInflater inflater) {
        // The legend view is inflated with no parent, so the layout parameters of its root are not
        // applied, and is then appended to parentLayout.
        parentLayout.addView(inflater.inflate(AppResources.LayoutIds.map_pro_fest_legend, null));
    }

    @Override
    protected final boolean showInitialSelection() {
        boolean selected = false;

        // Only the exact strings Stage and POI, together with an id other than -1, select a pin.
        // The model passed to selectModel carries just the id, and false is returned when nothing
        // was selected.
        if ("Stage".equals(selectedType) && selectedId != -1) {
            pinManager.selectModel(new Stage(selectedId), googleMap);
            selected = true;
        } else if ("POI".equals(selectedType) && selectedId != -1) {
            pinManager.selectModel(new POI(selectedId), googleMap);
            selected = true;
        }

        return selected;
    }
}
