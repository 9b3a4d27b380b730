/*
 * Builds the discover screen in code, a countdown container above a grid, and loads the grid items
 * off the main thread. onViewCreated puts CountdownFragment into the container, sets up a
 * two-column grid and starts LoadItemsTask. The task runs loadItems in the background and, back on
 * the main thread, hands the items and a logo header to DiscoverAdapter. Play taps from the
 * adapter come back to onPlayClicked, which opens the audio player; subclasses can replace
 * loadItems or onPlayClicked.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.adapter.DiscoverAdapter;
import com.bridania.master.discover.countdown.CountdownFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover grid: the countdown marquee on top, then the lineup artists and the top rated
 * places, two to a row under the festival logo.
 */
public class BaseDiscoverFragment extends BaseFragment {

    /**
     * Implemented by the grid's adapter.
     */
    public interface DiscoverFragmentCallback {
    }

    protected RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout countdownContainer = new FrameLayout(getActivity());
        // The id lets the child fragment transaction in onViewCreated find this frame.
        countdownContainer.setId(R.id.container);
        root.addView(countdownContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(getActivity());
        // Height 0 with weight 1 gives the grid all the space left below the countdown.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored state already holds the child fragment, so it is only added the first time.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.container, new CountdownFragment()).commit();
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions span both columns, so the logo is full width and the other
                // tiles sit two to a row.
                return DiscoverAdapter.isHeaderPosition(position) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        AppUtils.executeAsyncTask(new LoadItemsTask());
    }

    /**
     * The lineup artists, then the top rated places.
     */
    protected List<DiscoverItem> loadItems() {
        List<DiscoverItem> items = new ArrayList<DiscoverItem>();
        // Each artist is loaded on its own: an id that throws is logged and skipped, and a null
        // result is dropped, so one bad row does not empty the grid.
        for (long artistId : ModelQueries.getLineupArtistIds(DatabaseProvider.getActiveAppDatabase())) {
            try {
                Artist artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, artistId, true);
                if (artist != null) {
                    items.add(artist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Places come after all the artists.
        items.addAll(POI.POITable.getTopPois("10"));
        return items;
    }

    protected void onPlayClicked(String soundcloudId) {
        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
        // The player receives type 1 and the SoundCloud id under "data".
        intent.putExtra("type", 1);
        intent.putExtra("data", soundcloudId);
        startActivity(intent);
    }

    private final class LoadItemsTask extends AsyncTask<Void, Void, List<DiscoverItem>> {

        @Override
        protected List<DiscoverItem> doInBackground(Void... params) {
            return loadItems();
        }

        @Override
        protected void onPostExecute(List<DiscoverItem> items) {
            // The task can finish after the fragment is detached; with no activity there is
            // nothing to build views with, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // The logo is 120dp high, as on the landing screen.
            ImageView logo = new ImageView(getActivity());
            logo.setImageResource(R.drawable.festival_logo);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 120 dp is converted to pixels with the screen density, e.g. 360 px at a density of
            // 3.0.
            logo.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * getResources().getDisplayMetrics().density)));
            recyclerView.setAdapter(new DiscoverAdapter(getActivity(), logo, items, true, new DiscoverAdapter.OnPlayClickListener() {
                @Override
                public void onPlayClicked(String soundcloudId) {
                    BaseDiscoverFragment.this.onPlayClicked(soundcloudId);
                }
            }));
        }
    }
}
