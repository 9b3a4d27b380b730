/*
 * Shows the stages as a list, with an optional event-type filter and a live name search.
 * onViewCreated builds the LineupFilter from the arguments and stores it as the base-class filter
 * before the base setup runs. loadData picks one of six Stage queries by the sort setting and the
 * filter. onDataLoaded binds the stages and installs a search listener that filters those loaded
 * stages by name on each keystroke and rebinds.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.lineup.stage.StageCollection;
import com.bridania.master.lineup.stage.StageListAdapter;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class WhereFragment extends BaseWhenWhereFragment {

    public static final String TAG = WhereFragment.class.getSimpleName();
    private LineupFilter lineupFilter;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final long[] eventTypeFilter = getArguments().getLongArray("event_type_filter_ids");
        final String filterTypeString = getArguments().getString("event_filter_type");
        lineupFilter = new LineupFilter(eventTypeFilter, filterTypeString);
        // Both fields are set before super.onViewCreated runs.
        filter = lineupFilter;
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final String getCacheKey() {
        // Filtered views append a space and the filter's string form, keeping each filter's cache
        // separate.
        String cacheKey = "Where";
        if (lineupFilter.hasFilter()) {
            cacheKey += " " + lineupFilter.getEventTypeFilter();
        }

        return cacheKey;
    }

    @Override
    public final LoadResult loadData() {
        final StageCollection stageData = new StageCollection();
        // The sort setting chooses between two sets of queries; within each set, no filter, an
        // inclusive filter and an exclusive filter each have their own query.
        if (AppSettings.getInstance().sortStagesByName()) {
            if (lineupFilter.hasFilter()) {
                if (lineupFilter.isInclusive()) {
                    stageData.stages = Stage.getByTermSorted(lineupFilter.getEventTypeFilter());
                } else {
                    stageData.stages = Stage.getByNameTermSorted(lineupFilter.getEventTypeFilter());
                }
            } else {
                stageData.stages = Stage.getAllSortedByName();
            }
        } else {
            if (lineupFilter.hasFilter()) {
                if (lineupFilter.isInclusive()) {
                    stageData.stages = Stage.getByFilterOrdered(lineupFilter.getEventTypeFilter());
                } else {
                    stageData.stages = Stage.getByTermOrdered(lineupFilter.getEventTypeFilter());
                }
            } else {
                stageData.stages = Stage.getAll();
            }
        }

        return stageData;
    }

    @Override
    public final void onDataLoaded(LoadResult result) {
        try {
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            loaded = true;

            // Every load binds a new adapter.
            bindData(result);

            final List<Stage> stages = ((StageCollection) result).stages;
            SearchView searchView = this.searchView;

            // Empty results show the empty layout; otherwise the search box is shown.
            if (stages.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);

            } else  {
                searchView.setVisibility(View.VISIBLE);

            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                        getListView().removeHeaderView(sponsorBannerView);
                    }

                    if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
                        addSponsorBanner();
                    }

                    List<Stage> filterStages = new ArrayList<>();

                    // Searches the stages from this load, so shortening or clearing the text
                    // widens the match again, and empty text matches every stage. Matching is
                    // case-insensitive in the default locale and runs on the UI thread with no
                    // debounce.
                    for (Stage stage: stages) {
                        if (stage.getStageName().toLowerCase().contains(newText.toLowerCase())) {
                            filterStages.add(stage);
                        }
                    }

                    StageCollection stageData = new StageCollection();
                    stageData.stages = filterStages;

                    bindData(stageData);
                    // The empty layout is hidden after each rebind, whatever the match count.
                    emptyLayout.setVisibility(View.GONE);

                    return false;
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result still sets an adapter, passing it a null StageCollection. The filter is passed only
     * when one is active.
     */
    private void bindData(LoadResult result) {
        final StageCollection stageData;
        if (result != null) {
            stageData = (StageCollection) result;
        } else {
            stageData = null;
        }
        if (lineupFilter.hasFilter()) {
            setListAdapter(new StageListAdapter(getActivity(), stageData, lineupFilter));
        } else {
            setListAdapter(new StageListAdapter(getActivity(), stageData));
        }
    }
}
