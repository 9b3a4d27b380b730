/*
 * Shows one stage's profile: a header with its name, address and image, an About section built
 * from its HTML description, and a schedule of its events. newInstance stores the stage and the
 * filter arguments. onAttach resolves the listener, the stage address and the LineupFilter.
 * onViewCreated shows a loading dialog and starts an async load, which comes back through loadData
 * and onDataLoaded. onDataLoaded builds the event adapter and tabs and then calls populateEvents,
 * which fills the schedule container and dismisses the dialog. A day spinner in the options menu
 * reloads the adapter for one day or for all days.
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.config.ProfileTabConfig;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventTimeSeparatorAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.lineup.whenwhere.DayAdapter;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Address;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.share.ShareHelper;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.List;

public class StageFragment extends ProfileFragment implements LoadResult.LoadListener {

    /**
     * The host activity implements this interface and receives the navigation requests. It is
     * looked up through getCallbacks in onAttach.
     */
    public interface StageListener {
        void openDetail(long artistId, long eventId);
        void openMap(String title, String address, Stage.Coordinates coordinates);

        void onClickTickets(String ticketUrl);
    }

    static final String TAG = StageFragment.class.getSimpleName();

    /**
     * Static, so the flag is shared by every instance of this fragment. It is true between
     * onResume and onPause.
     */
    protected static boolean resumed = false;

    protected EventListAdapter adapter;

    protected ProgressDialog loadingDialog;
    protected Stage stage;
    protected Address stageInfo;
    protected List<ScheduleDay> scheduleDays;
    protected StageListener listener;
    protected TextView headerDetails;

    private LineupFilter filter;

    /**
     * The value is set to false in onViewCreated when a non-blank description exists. The About
     * root is forced visible only while it stays true, and toggleBio is passed its current value.
     */
    protected boolean descriptionCollapsed = true;

    public static StageFragment newInstance(Stage stage, long[] eventTypeFilterIds, String eventFilterType) {
        StageFragment fragment = new StageFragment();
        // The stage is kept in a field and not in the arguments bundle, so only the filter values
        // go through setArguments.
        fragment.stage = stage;

        Bundle extras = new Bundle();
        extras.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        extras.putString("event_filter_type", eventFilterType);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Stage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs before onViewCreated, so stageInfo and filter are ready when the header is built
        // and the load key is chosen.
        listener = getCallbacks(StageListener.class);

        if (stage != null) {
            Database db = DatabaseProvider.getActiveAppDatabase();
            // The address is looked up by stage id from the active app database. It is null when
            // there is no stage.
            stageInfo = ModelQueries.getStageAddress(db, stage.getId());
        } else {
            stageInfo = null;
        }

        Bundle extras = getArguments();

        // newInstance always sets these arguments. The filter is built here so it exists before
        // onViewCreated and loadData read it.
        long[] eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        String eventFilterType = extras.getString("event_filter_type");
        filter = new LineupFilter(eventTypeFilterIds, eventFilterType);
    }

    @TargetApi(16)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(AppResources.StringRes.stage_loading_events));
        // The dialog is cancelable false and stays up until populateEvents dismisses it. When the
        // view is being restored from saved state, it is dismissed at once.
        loadingDialog.show();

        if (savedInstanceState != null) {
            loadingDialog.dismiss();
        }

        headerDetails = (TextView) view.findViewById(AppResources.IdRes.prof_hdr_details);
        // Runs right after the header text view is found, before the header text is set below.
        updateMinimumHeight();

        String streetAddress = "";
        String cityLine = "";
        if (stageInfo != null) {
            streetAddress = stageInfo.getStreetAddress();
            cityLine = stageInfo.getCityLine();
        }

        if (stage != null) {
            setHeaderDetails(stage.getName(), streetAddress, cityLine);
            ImageLoader.loadImageWithPlaceholder(getActivity(), stage.bigImageUrl, headerImage, AppResources.DrawableRes.profile_default_header_bg);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout modularNestedView = (LinearLayout) inflater.inflate(AppResources.LayoutIds.profile_detail_about, null);

        AboutHolder holder = new AboutHolder(modularNestedView);

        String description = stage != null ? stage.description : null;

        // Null, empty and single-space descriptions show the no-description string instead. In
        // non-empty text, white font tags are turned to black, HTML entities are escaped, and an
        // XML declaration is prepended before loading with UTF-8.
        if (description != null && !description.equals("") && !description.equals(" ")) {
            description = AppUtils.escapeHtmlEntities(description.replace("<font color=\"white\">", "<font color=\"black\">"));
            StringBuilder builder = new StringBuilder();
            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append(description);
            description = builder.toString();
            holder.webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);

            descriptionCollapsed = false;
        } else {
            holder.webView.loadData(getString(AppResources.StringRes.profile_no_description), "text/html", null);
        }

        // The About layout is shared with artist profiles, so every section except the description
        // is hidden for stages.
        holder.readMoreContainer.setVisibility(View.GONE);
        holder.soundcloudContainer.setVisibility(View.GONE);
        holder.videoContainer.setVisibility(View.GONE);
        holder.facebookContainer.setVisibility(View.GONE);
        holder.websiteContainer.setVisibility(View.GONE);
        holder.instagramContainer.setVisibility(View.GONE);

        if (descriptionCollapsed) {
            holder.aboutRoot.setVisibility(View.VISIBLE);
        }

        // Only the read-more container is routed to onClick, which toggles the bio.
        setClickListeners(this, modularNestedView, new int[]{AppResources.IdRes.artist_detail_about_read_container});

        setupBio(holder);
        addAboutView(modularNestedView);

        modularNestedView.invalidate();

        if (stage != null) {
            AnalyticsTracker.trackScreenWithDetail(getActivity(), getString(AppResources.StringRes.analytics_screen_stage_detail), stage.getName());

            // The load key changes with the filter: stage 42 loads under "Stage42" when
            // unfiltered, and the filter's id string is appended when a filter is active. Without
            // a stage, no load starts and the dialog stays up.
            if (!filter.isActive()) {
                ModelCore.getInstance().loadAsync("Stage" + stage.getId(), this);
            } else {
                ModelCore.getInstance().loadAsync("Stage" + stage.getId() + filter.getIdsString(), this);
            }
        }
    }

    @Override
    public final boolean hasHeaderHidden() {
        return false;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (headerDetails != null) {
            headerDetails.setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            boolean hasProfestMaps = false;
            // Any exception here, such as a null stage, is logged and only the map item is
            // skipped. The spinner menu below is still inflated.
            Stage.Coordinates coordinates = stage.coordinatesFor(stageInfo);
            if (coordinates.isSet()) {
                for (MapConfiguration config : MapConfiguration.dao.getAll()) {
                    if (MapConfiguration.MapType.fromTypeCode(config.typeKey) == MapConfiguration.MapType.ProFest) {
                        hasProfestMaps = true;
                        break;
                    }
                }

                // The map menu item appears only when the stage has set coordinates and a ProFest
                // map configuration exists.
                if (hasProfestMaps) {
                    inflater.inflate(AppResources.MenuRes.poi_detail_menu, menu);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "NPE at setupMapOptions", e);
        }

        inflater.inflate(AppResources.MenuRes.spinner_menu, menu);

        if (stage != null) {
            // The days come from the stage's schedule and are null without a stage. The null list
            // is still handed to DayAdapter.
            scheduleDays = ScheduleDay.getScheduleDaysForStage(stage.getId());
        } else {
            scheduleDays = null;
        }

        final DayAdapter dayAdapter = new DayAdapter(getActivity(), scheduleDays);

        // Don't include all days if we have only one day
        if (dayAdapter.days != null && dayAdapter.days.size() == 1) {
            dayAdapter.includeAllDays = false;
        } else {
            dayAdapter.includeAllDays = true;
        }

        MenuItem spinnerItem = menu.findItem(AppResources.IdRes.menu_spinner);

        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);
        SpinnerStyler.style(spinner, getResources());
        spinner.setAdapter(dayAdapter);

        // The selection listener is attached in a posted runnable. It is therefore registered
        // after menu creation finishes and not while the adapter is being set.
        spinner.post(new Runnable() {

            public void run() {

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        dayAdapter.selectedIndex = position;

                        // Check if we have all days chosen
                        if (dayAdapter.includeAllDays && position == 0 && stage != null && adapter != null) {
                            adapter.reloadEvents(stage.getId(), null, null);
                            populateEvents();
                        } else {
                            ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);

                            if (adapter != null && stage != null) {
                                adapter.reloadEvents(stage.getId(), day, day);
                                populateEvents();
                            } else {
                                Log.e(TAG, "Stage or mAdapter is null!");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do Nothing
                    }
                });

            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool;

        // The map item goes through onClickMap, and so through the activity's openMap. Other items
        // fall back to the parent.
        if (item.getItemId() == AppResources.IdRes.menu_map) {
            onClickMap();

            bool = true;
        } else {
            bool = super.onOptionsItemSelected(item);
        }

        return bool;
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public final boolean canShare() {
        return AppSettings.getGlobalConfig().isShareEnabled();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.IdRes.artist_detail_about_read_container) {
            // The current collapsed state is passed to toggleBio, which decides which way to
            // switch.
            toggleBio(descriptionCollapsed);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onClickMap() {
        String streetAddress = "";
        if (stageInfo != null) {
            // The listener gets a single address string, such as "Main St 1, Town", and an empty
            // one when no address record exists.
            streetAddress = stageInfo.getStreetAddress() + ", " + stageInfo.getCityLine();
        }

        if (stage != null) {
            // Coordinates are worked out from the stage together with its address record. Nothing
            // happens when there is no stage.
            listener.openMap(stage.getName(), streetAddress, stage.coordinatesFor(stageInfo));
        }
    }

    @Override
    public final LoadResult loadData() {
        Database db = DatabaseProvider.getActiveAppDatabase();

        List<Long> eventIds = null;

        if (stage != null) {
            // Without an active filter, every event of the stage is listed. An inclusive filter
            // keeps only the listed event types, and an exclusive filter drops them.
            if (!filter.isActive()) {
                eventIds = ModelQueries.getEventIdsByStage(db, stage.getId());
            } else {
                eventIds = filter.isInclusive() ?
                            ModelQueries.getEventIdsByStageAndTypeIn(db, stage.getId(), filter.getIdsString()) :
                            ModelQueries.getEventIdsByStageAndTypeNotIn(db, stage.getId(), filter.getIdsString());
            }
        }

        // A null id list, when there is no stage, is passed through unchanged.
        return EventCollection.loadEvents(eventIds, db, true);
    }

    @Override
    public final LoadResult refreshData(LoadResult loadResult) {
        // An existing result is returned as is, and only a null one triggers a new database load.
        if (loadResult == null) {
            return loadData();
        }
        return loadResult;
    }

    @Override
    public final void onDataLoaded(LoadResult loadResult) {
        // The callback can arrive after the fragment has left its activity. In that case the
        // result is dropped.
        if (getActivity() == null) {
            return;
        }

        EventCollection collection = (EventCollection) loadResult;

        this.adapter = new EventListAdapter(collection);
        this.adapter.listener = new EventListAdapter.OnEventSelectedListener() {
            @Override
            public final void onEventSelected(long eventId, long artistId) {
                if (AppSettings.getAppConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
                    Intent intent = TourEventDetailActivity.newIntent(getActivity(), artistId, eventId);
                    startActivity(intent);
                } else {
                    // Tour festivals open the tour event screen. Otherwise the filter's type ids
                    // and type name are passed on, so artist details keep the same filter.
                    Intent intent = ArtistDetailActivity.intentForSpecificEventFiltered(getActivity(), artistId, eventId, filter.typeIds, filter.type.name());
                    startActivity(intent);
                }
            }
        };
        adapter.notifyDataSetChanged();

        // Setup event tabs
        if (stage != null) {
            ArrayList<SortItem> sortOrders = new ArrayList<SortItem>();

            // The Schedule tab is always added. About is added only for a description that is not
            // empty, and sortByOrder then sets the tab order before the labels are taken from it.
            sortOrders.add(new SortItem(scheduleLabel, getSortLabelRes(ProfileTabConfig.StageTabType.SCHEDULE)));

            String description = stage.description;

            if (description != null && !description.equalsIgnoreCase("")) {
                String aboutName = getResources().getString(AppResources.StringRes.stage_about);
                sortOrders.add(new SortItem(aboutName, getSortLabelRes(ProfileTabConfig.StageTabType.ABOUT)));
            }

            sortByOrder(sortOrders);

            ArrayList<String> sortLabels = new ArrayList<String>();

            for (SortItem source : sortOrders) {
                sortLabels.add(source.label);
            }

            setupTabs(sortLabels);
        }

        // The opening tab is chosen by its label from a string resource.
        switchTab(getString(AppResources.StringRes.stage_detail_opening_tab));

        populateEvents();
    }

    final void populateEvents() {
        // The container is cleared first, so a day change from the spinner replaces the list
        // instead of adding to it.
        scheduleContainer.removeAllViews();
        DaySeparatorAdapter separatorAdapter = new DaySeparatorAdapter(getActivity());
        EventTimeSeparatorAdapter timeSeparatorAdapter = new EventTimeSeparatorAdapter(getActivity());

        int count = adapter.getData().events.size();

        if (count != 0) {
            Event current = null;
            Event previous = null;

            for (int i = 0; i < count; i++) {
                // On the first pass, previous is null, and both separator checks receive it.
                previous = current;
                current = adapter.getEvent(i);

                View eventView = adapter.getView(i, null, scheduleContainer);
                // The tag holds the event id. The artist id is looked up from the database only
                // when the event is clicked.
                eventView.setTag(adapter.getItemId(i));
                eventView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long eventId = (Long) v.getTag();
                        long artistId = ModelQueries.getArtistIdForEvent(DatabaseProvider.getActiveAppDatabase(), eventId);

                        listener.openDetail(artistId, eventId);
                    }
                });

                // When isSameSection is true for the pair, the section view is added, followed by
                // a time separator if isDifferentEvent is also true. Otherwise only the time
                // separator can be added. Every separator goes in before its event view.
                if (separatorAdapter.isSameSection(previous, current)) {
                    View monthView = separatorAdapter.bindView(current, (View) null);
                    addScheduleView(monthView);

                    if (EventTimeSeparatorAdapter.isDifferentEvent(previous, current)) {
                        View dayView = timeSeparatorAdapter.bindEvent(current, (View) null);
                        addScheduleView(dayView);
                    }
                } else if (EventTimeSeparatorAdapter.isDifferentEvent(previous, current)) {
                    View dayView = timeSeparatorAdapter.bindEvent(current, (View) null);
                    addScheduleView(dayView);
                }

                addScheduleView(eventView);
            }
        } else if (scheduleContainer.getChildCount() == 0) {
            // When the adapter has no events, a single empty-state view is shown.
            View emptyView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_empty, null);
            addScheduleView(emptyView);
        }

        // The loading dialog shown in onViewCreated closes here, after the first fill and after
        // each spinner reload.
        loadingDialog.dismiss();
    }

    @Override
    public void onClickShare() {
        ShareHelper helper = new ShareHelper(getActivity());
        // The share call and the tracked label both read the stage directly.
        helper.shareItem(stage);

        AnalyticsTracker.trackEventWithLabel(getActivity(),
                getString(AppResources.StringRes.analytics_category_stage_sharing),
                getString(AppResources.StringRes.analytics_action_native_share),
                stage.getName());
    }
}
