/*
 * Lists the menu items and vendors the user put on the menu or tried, and a tapped row opens its
 * vendor's detail screen. onResume starts ModelCore.loadAsync with this fragment as listener.
 * loadData and refreshData build a fresh MenuState from the user database, and onDataLoaded binds
 * it to the list. The static helpers write the same MapPinSaves and POISaves rows that loadData
 * reads, and ViewMyReviewDialog also writes through saveState.
 */
package com.bridania.master.retail.mymenu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bridania.master.ActivityRouter;
import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's own menu: the menu items added to it or tried, and (when vendors are on) the
 * vendors added or reviewed. A row opens its vendor; with nothing on the menu, a button leads to
 * the food tabs.
 */
public class MyMenuFragment extends BaseFragment implements LoadResult.LoadListener {
    public static final String TAG = MyMenuFragment.class.getSimpleName();

    /**
     * Implemented by the tab screens that hold My Menu.
     */
    public interface RetailClickListener {
        void onClickEatDrink();
    }

    private RetailClickListener listener;
    private ListView listView;
    private LinearLayout emptyLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onClick checks this for null, so a host without RetailClickListener only loses the
        // button's action.
        listener = getListener(RetailClickListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        emptyLayout = new LinearLayout(getActivity());
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        emptyLayout.setPadding(padding, padding, padding, padding);
        TextView emptyText = new TextView(getActivity());
        emptyText.setText(R.string.empty_list);
        emptyLayout.addView(emptyText);
        Button foodButton = new Button(getActivity());
        foodButton.setText(R.string.eat_drink_shop_title);
        // The fragment itself is the button's click listener, so onClick below handles only this
        // button.
        foodButton.setOnClickListener(this);
        emptyLayout.addView(foodButton);
        // Stays hidden until onDataLoaded finds no rows; the list stays in the layout either way.
        emptyLayout.setVisibility(View.GONE);
        root.addView(emptyLayout);

        listView = new ListView(getActivity());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up items added or reviewed on other screens.
        ModelCore.getInstance().loadAsync(TAG, this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClickEatDrink();
        }
    }

    @Override
    public LoadResult loadData() {
        MenuState state = new MenuState();
        Database userDb = DatabaseProvider.getUserDatabase();

        // Either flag counts, so an item that was only reviewed (tried) still shows. Each item row
        // shows the item name over its vendor's title and opens that vendor.
        for (Long itemId : ModelQueries.readIdList(userDb.rawQuery("SELECT MapPinId FROM MapPinSaves WHERE IsUserMenu=1 OR IsTried=1"))) {
            try {
                MapPinItem item = (MapPinItem) ModelCore.getInstance().loadModel(Model.ModelType.MAP_PIN_ITEM, itemId, true);
                POI vendor = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, item.mapPinId, true);
                // add runs only after both loads succeed, so a failing item leaves no row and rows
                // and vendorIds keep the same length.
                state.add(item.name, vendor.getTitle(), vendor.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The same setting is passed on to the detail screen when a row is tapped.
        if (AppSettings.getAppInstance().getBoolean(R.bool.AP_MY_MENU_VENDORS_ENABLED)) {
            for (Long poiId : ModelQueries.readIdList(userDb.rawQuery("SELECT MapPinId FROM POISaves WHERE IsUserMenu=1 OR IsTried=1"))) {
                try {
                    POI vendor = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, poiId, true);
                    state.add(vendor.getTitle(), vendor.getCommonLocation(), vendor.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    @Override
    public LoadResult refreshData(LoadResult previous) {
        // Ignores the previous result and queries everything again.
        return loadData();
    }

    @Override
    public void onDataLoaded(LoadResult result) {
        // The load can finish after the fragment is detached; without an activity there is nothing
        // to bind.
        if (getActivity() == null) {
            return;
        }
        final MenuState state = (MenuState) result;
        emptyLayout.setVisibility(state.rows.isEmpty() ? View.VISIBLE : View.GONE);
        // The keys "title" and "subtitle" match the ones MenuState.add writes, and they land in
        // text1 and text2.
        listView.setAdapter(new SimpleAdapter(getActivity(), state.rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityRouter.getPoiDetailActivity(getActivity()));
                // Positions line up because MenuState adds each row together with its vendor id,
                // item rows first; e.g. position 0 opens the first item's vendor.
                intent.putExtra("poi_id", state.vendorIds.get(position));
                intent.putExtra("poi_my_menu", true);
                intent.putExtra("poi_my_vendro_menu", AppSettings.getAppInstance().getBoolean(R.bool.AP_MY_MENU_VENDORS_ENABLED));
                startActivity(intent);
            }
        });
    }

    /**
     * Only IsUserMenu counts here, so an item that is only tried is not on the menu.
     */
    public static boolean isItemOnMenu(long mapPinItemId) {
        return ModelQueries.readIdList(DatabaseProvider.getUserDatabase().rawQuery(
                "SELECT MapPinId FROM MapPinSaves WHERE MapPinId=? AND IsUserMenu=1", new String[]{Long.toString(mapPinItemId)})).size() > 0;
    }

    /**
     * Adds the menu item to the user's menu or takes it off; the change is uploaded later.
     */
    public static void setItemOnMenu(long mapPinItemId, boolean onMenu) {
        ContentValues values = new ContentValues();
        values.put("IsUserMenu", onMenu ? 1 : 0);
        values.put("IsDirty", 1);
        saveState("MapPinSaves", mapPinItemId, values);
    }

    /**
     * Updates the row of a pin or menu item in a user table (MapPinSaves, POISaves), or adds it.
     */
    static void saveState(String table, long mapPinId, ContentValues values) {
        Database userDb = DatabaseProvider.getUserDatabase();
        String[] args = new String[]{Long.toString(mapPinId)};
        // Tries an update first. When no row matches, e.g. on the first save of item 42, MapPinId
        // is added to the caller's values and a row is inserted, so later saves update it. If
        // several rows match, each one is updated.
        if (userDb.update(table, values, "MapPinId=?", args) == 0) {
            values.put("MapPinId", mapPinId);
            userDb.insert(table, values);
        }
    }

    private static final class MenuState implements LoadResult {
        /**
         * Parallel lists: index i of rows and index i of vendorIds belong to the same list entry.
         */
        final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        final List<Long> vendorIds = new ArrayList<Long>();

        void add(String title, String subtitle, long vendorId) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", title);
            row.put("subtitle", subtitle);
            rows.add(row);
            vendorIds.add(vendorId);
        }
    }
}
