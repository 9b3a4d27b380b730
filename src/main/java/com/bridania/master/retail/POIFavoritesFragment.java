/*
 * Shows the user's favorited POIs with the POIFragment machinery and no filter bar. loadData reads
 * the favorited IDs from the active database, then loads and sorts those POIs. It builds the
 * category list from the subtypes of those POIs and resets the selection to all categories when
 * the selected one is absent. A RefreshEvent delivered on the main thread makes it post a
 * FavoritesChangedEvent to the default EventBus.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubType;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.retail.poi.PoiAdapter;
import com.bridania.master.retail.poi.POIFragment;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFavoritesFragment extends POIFragment implements LoadResult.LoadListener {

    public static final String TAG = POIFavoritesFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the inherited filter bar as hidden for this screen.
        filterBarHidden = true;
        return inflater.inflate(R.layout.poi_favorites_activity, container, false);
    }

    @Override
    public final LoadResult loadData() {
        PoiState newState = new PoiState();

        // With no favorites this gives an empty list and no subtypes, so the category check below
        // always falls back to all categories.
        newState.pois = sortPois(loadPois(POI.getFavoritedIds(DatabaseProvider.getActiveAppDatabase())));

        // The HashSet merges subtypes shared by several favorites, so each category is listed
        // once, in no fixed order.
        Set<SubType> stSet = new HashSet<SubType>();
        for (POI poi : newState.pois) {
            stSet.addAll(poi.subTypes);
        }

        // fall back to all categories if no favorite belongs to the selected one
        boolean categoryFound = false;
        for (SubType st : stSet) {
            if (st.getId() == selectedCategoryId) {
                categoryFound = true;
                break;
            }
        }

        if (!categoryFound) {
            // -1 goes with the all-categories name, and both are set together so the selection and
            // its label agree.
            selectedCategoryId = -1L;
            categoryName = getString(R.string.all_categories);
        }

        newState.categories.addAll(stSet);
        return newState;
    }

    public final void addSponsorBanner() {
        EventBus.getDefault().post(new FavoritesChangedEvent());
    }

    /**
     * MAIN delivers the event on the UI thread; it arrives only while this fragment is registered
     * with the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        addSponsorBanner();
    }

    // Event posted to the EventBus by addSponsorBanner().
    public static final class FavoritesChangedEvent {
    }
}
