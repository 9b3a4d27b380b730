/*
 * Shows a map of one pin category: it inflates the pro map layout, builds a ProCategoryOverlay as
 * the pin manager and a ProOverlayManager, and reports no legend. The selected id and type decide
 * both the id handed to the overlay and the pin that showInitialSelection highlights. Its menu
 * adds a pins item that works the right drawer, while every other item, Home included, still
 * reaches the base class.
 */
package com.bridania.master.map.pro.category;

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
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

public class ProCategoryMapFragment extends SingleConfigProMapFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        return inflater.inflate(AppResources.LayoutIds.map_pro_activity_v2, container, false);
    }

    @Override
    protected final PinManager createOverlay() {
        // When selectedId is -1 (nothing selected), the overlay gets Integer.MIN_VALUE instead of
        // -1. Any other id passes through unchanged.
        return new ProCategoryOverlay(getActivity(), mapConfiguration, googleMap, selectedId != -1 ? selectedId : Integer.MIN_VALUE);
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
        // Since no legend is reported, clearLegendState and addLegend are left empty.
        return false;
    }

    @Override
    protected final void clearLegendState() {

    }

    @Override
    protected final void addLegend(LinearLayout parentLayout, LayoutInflater inflater) {

    }

    @Override
    protected final boolean showInitialSelection() {
        boolean selected = false;

        // The type match is exact and case-sensitive, and an id of -1 means there is nothing to
        // select. selectModel receives a Stage or POI built from the id alone, and true is
        // returned only when one of the two branches ran.
        if ("Stage".equals(selectedType) && selectedId != -1) {
            pinManager.selectModel(new Stage(selectedId), googleMap);
            selected = true;
        } else if ("POI".equals(selectedType) && selectedId != -1) {
            pinManager.selectModel(new POI(selectedId), googleMap);
            selected = true;
        }

        return selected;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(AppResources.MenuRes.pin_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();

        if (id == AppResources.IdRes.menu_pins) {
            // When toggleDrawer on the right drawer returns true, the left drawer is closed.
            if (((BaseActivity) getActivity()).toggleDrawer(BaseActivity.DrawerSide.RIGHT)) {
                ((BaseActivity) getActivity()).closeDrawer(BaseActivity.DrawerSide.LEFT);
            }
            consumed = true;
        } else {
            if (id == android.R.id.home) {
                // For Home, the right drawer is closed only while the left one is shut, and the
                // item still goes on to the base handler below.
                if (!((BaseActivity) getActivity()).isDrawerOpen(BaseActivity.DrawerSide.LEFT)) {
                    ((BaseActivity) getActivity()).closeDrawer(BaseActivity.DrawerSide.RIGHT);

                }
            }
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

}
