/*
 * Hosts the lineup screen as swipeable tabs whose set and order come from feature flags and
 * configured tab positions. The static factories build intents for the class ActivityRouter
 * returns, carrying a title, event type filters or a tab to open. onCreate reads those extras,
 * builds the TabPagerAdapter through createTabAdapter, stores the pager in a static field for
 * selectTab and jumps to any requested tab. onResume and onPause register and unregister
 * SharingManager as a pair, and onNewIntent turns a search result into an artist detail screen.
 * Requested tabs are found through the adapter's tag names, because a tab's index depends on which
 * tabs were left out.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.AppConfig;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.schedule.LineupNavigationListener;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.sharing.SharingManager;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.view.SwipeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LineupTabActivity extends PagerActivity implements LineupNavigationListener {
    public static final String TAG = LineupTabActivity.class.getSimpleName();

    protected TabPagerAdapter tabAdapter;
    /**
     * This field is static, so selectTab acts on the pager of the most recently created instance.
     * It is null until some instance's onCreate runs, and again once that instance is destroyed.
     */
    protected static SwipeViewPager pager;
    protected boolean excludeMySchedule;
    protected boolean hideFilterSpinner;

    /**
     * This field is read once, when the activity object is created. Tab positions and titles come
     * from this reference, while the feature flags below are fetched from AppSettings each time.
     */
    private AppConfig config = AppSettings.getAppConfig();

    /**
     * The target class is whatever ActivityRouter returns for the context, not this class literal.
     */
    public static Intent createIntent(Context context, String title) {
        final Intent intent = new Intent(context, ActivityRouter.getActivityClass(context));
        intent.putExtra("lineup_title", title);
        return intent;
    }

    public static Intent createIntentWithEventTypes(Context context, long[] eventTypes, String lineupTitle) {
        final Intent intent = new Intent(context, ActivityRouter.getActivityClass(context));
        intent.putExtra("event_type_filter_ids", eventTypes);
        intent.putExtra("lineup_title", lineupTitle);
        return intent;
    }

    /**
     * Stores the enum name, which onCreate compares against TabType names to pick a page.
     */
    public static Intent createIntentForTab(Context context, AppConfig.TabType openTab) {
        final Intent intent = new Intent(context, ActivityRouter.getActivityClass(context));
        intent.putExtra("LineupOpenTabRequest", openTab.name());
        return intent;
    }

    /**
     * Returns null when the intent has no event_type_filter_ids extra. getExtras itself must not
     * be null; each factory above adds at least one extra, so their intents meet this.
     */
    public final long[] getEventTypeFilterIds() {
        return getIntent().getExtras().getLongArray("event_type_filter_ids");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the lineup_title string resource when no title extra was given.
        setTitle(getIntent().getExtras().getString("lineup_title", getString(AppResources.StringRes.lineup_title)));

        // debug message, built but never logged
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getEventTypeFilterIds());

        final Bundle intentBundle = getIntent().getExtras();
        // Both flags must be read before createTabAdapter, which uses them to build the tab list.
        excludeMySchedule = BundleHelper.getOrDefault("exclude_my_schedule", false, intentBundle);
        hideFilterSpinner = BundleHelper.getOrDefault("hide_filter_spinner", false, intentBundle);

        tabAdapter = createTabAdapter();
        setPagerAdapter(tabAdapter);

        // A newer instance overwrites the pager stored by any older instance that is still alive.
        pager = (SwipeViewPager) findViewById(AppResources.IdRes.pager);
        setupPageLimit();

        // The tab request is honored only here at creation; onNewIntent does not read it.
        final String openTabName = BundleHelper.getOrDefault("LineupOpenTabRequest", null, getIntent().getExtras());
        if (openTabName != null) {
            // Only these seven names are recognized, and any other name, including TIMES or
            // STAGES, opens page 0. The index comes from the adapter, not from the config.
            final int openPageIndex = openTabName.equals(AppConfig.TabType.LINEUP.name()) ?
                    tabAdapter.getPositionForTag(AppConfig.TabType.LINEUP.name()) :
                    openTabName.equals(AppConfig.TabType.MY_SCHEDULE.name()) ?
                            tabAdapter.getPositionForTag(AppConfig.TabType.MY_SCHEDULE.name()) :
                            openTabName.equals(AppConfig.TabType.WHEN.name()) ?
                                    tabAdapter.getPositionForTag(AppConfig.TabType.WHEN.name()) :
                                    openTabName.equals(AppConfig.TabType.WHERE.name()) ?
                                            tabAdapter.getPositionForTag(AppConfig.TabType.WHERE.name()) :
                                            openTabName.equals(AppConfig.TabType.WHATS_HOT.name()) ?
                                                    tabAdapter.getPositionForTag(AppConfig.TabType.WHATS_HOT.name()) :
                                                    openTabName.equals(AppConfig.TabType.PARTNERS.name()) ?
                                                            tabAdapter.getPositionForTag(AppConfig.TabType.PARTNERS.name()) :
                                                            openTabName.equals(AppConfig.TabType.TYPES.name()) ?
                                                                    tabAdapter.getPositionForTag(AppConfig.TabType.TYPES.name()) :
                                                                    0;
            setCurrentPage(openPageIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.showPushDialog(getIntent(), this);
        AppUtils.handleSpecialLaunch(getIntent(), this);
        // The extra is removed from the activity's intent after use, so the drawer opens on the
        // first resume only and not on every later return.
        if(getIntent().getBooleanExtra("show_slide_menu", false)) {
            getIntent().removeExtra("show_slide_menu");
            openDrawer(BaseActivity.DrawerSide.LEFT);
        }

        // Paired with unregister in onPause, so this activity keeps its registration only while it
        // is resumed.
        SharingManager.register();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharingManager.unregister();
    }

    @Override
    public void onDestroy() {
        // The comparison is by identity, so destroying an older instance leaves alone the pager a
        // newer instance stored.
        if (pager == findViewById(AppResources.IdRes.pager)) {
            pager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final String action = intent.getAction();
        if(Intent.ACTION_SEARCH.equals(action)) {
            // The search data string is parsed as the artist id. Long.valueOf throws
            // NumberFormatException when it is not a decimal number, and ids of 0 or below do
            // nothing.
            final Long id = Long.valueOf(intent.getDataString());
            if (id > 0) {
                // The lineup tab is selected first, so it is showing when the user comes back from
                // the artist screen.
                setCurrentPage(tabAdapter.getPositionForTag(AppConfig.TabType.LINEUP.name()));
                startActivity(ArtistDetailActivity.intentForArtist(this, id));
            }
        }

        super.onNewIntent(intent);
    }

    private TabPagerAdapter createTabAdapter() {
        final List<TabPagerAdapter.TabEntry> tabEntries = new ArrayList<>();
        // The Partners tab needs both this list and the second query below to be non-empty.
        final List<Long> partnerIds = ModelQueries.getPartnerIds(DatabaseProvider.getActiveAppDatabase());

        Bundle eventTypeBundle = new Bundle();
        // A missing or empty filter array is stored as null, so fragments see null whenever no
        // event type filter applies. This same Bundle object is passed to every entry except My
        // Schedule.
        if (getEventTypeFilterIds() != null && getEventTypeFilterIds().length > 0) {
            eventTypeBundle.putLongArray("event_type_filter_ids", getEventTypeFilterIds());
        } else {
            eventTypeBundle.putLongArray("event_type_filter_ids", null);
        }
        eventTypeBundle.putBoolean("hide_filter_spinner", hideFilterSpinner);

        // Keyed by each tab's configured index. When two tab types share an index, the later put
        // replaces the earlier one, in the order lineup, times, stages, what's hot, my schedule,
        // partners, types.
        Map<Integer, TabPagerAdapter.TabEntry> positionMap = new HashMap<>();

        // The lineup tab is left out when AP_REMOVE_LINEUP is on, and tour fests use
        // TourLineupFragment instead of LineupFragment.
        if (! AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_REMOVE_LINEUP)) {
            if (AppSettings.getFestConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
                positionMap.put(getTabPosition(AppConfig.TabType.LINEUP),
                        new TabPagerAdapter.TabEntry(TourLineupFragment.class,
                                getTabTitle(AppConfig.TabType.LINEUP),
                                AppConfig.TabType.LINEUP.name(),
                                eventTypeBundle));
            } else {
                positionMap.put(getTabPosition(AppConfig.TabType.LINEUP),
                        new TabPagerAdapter.TabEntry(LineupFragment.class,
                                getTabTitle(AppConfig.TabType.LINEUP),
                                AppConfig.TabType.LINEUP.name(),
                                eventTypeBundle));
            }
        }

        // The times tab is added in every configuration. It is positioned and titled as TIMES but
        // tagged with the WHEN name.
        if (AppSettings.getFestConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
            positionMap.put(getTabPosition(AppConfig.TabType.TIMES),
                    new TabPagerAdapter.TabEntry(TourWhenFragment.class,
                            getTabTitle(AppConfig.TabType.TIMES),
                            AppConfig.TabType.WHEN.name(),
                            eventTypeBundle));
        } else {
            positionMap.put(getTabPosition(AppConfig.TabType.TIMES),
                    new TabPagerAdapter.TabEntry(WhenFragment.class,
                            getTabTitle(AppConfig.TabType.TIMES),
                            AppConfig.TabType.WHEN.name(),
                            eventTypeBundle));
        }

        // Positioned and titled as STAGES but tagged WHERE, which is the tag that lookups use.
        if (!AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_REMOVE_WHERE)) {
            positionMap.put(getTabPosition(AppConfig.TabType.STAGES),
                    new TabPagerAdapter.TabEntry(WhereFragment.class,
                            getTabTitle(AppConfig.TabType.STAGES),
                            AppConfig.TabType.WHERE.name(),
                            eventTypeBundle));
        }

        if (!AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_REMOVE_WHATS_HOT)) {
            positionMap.put(getTabPosition(AppConfig.TabType.WHATS_HOT),
                    new TabPagerAdapter.TabEntry(WhatsHotFragment.class,
                            getTabTitle(AppConfig.TabType.WHATS_HOT),
                            AppConfig.TabType.WHATS_HOT.name(),
                            eventTypeBundle));
        }

        // My Schedule is left out if either the exclude_my_schedule extra or the
        // AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP flag is set.
        final boolean addMySchedule = !excludeMySchedule && !AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP);
        if (addMySchedule) {
            final Class myScheduleClass;
            final Bundle myScheduleBundle = new Bundle();
            // Unlike eventTypeBundle, this bundle gets the raw filter array, so an empty array
            // stays empty rather than becoming null. hide_filter_spinner is not set here.
            if (AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_SHOULD_FILTER_MY_SCHEDULE)) {
                myScheduleBundle.putLongArray("event_type_filter_ids", getEventTypeFilterIds());
            } else {
                myScheduleBundle.putLongArray("event_type_filter_ids", null);
            }

            // The sharing flag is read from the fest config, not the app config.
            if (AppSettings.getFestConfig().isEnabled(AppResources.FeatureFlags.GP_SHARING_SCHEDULE_ENABLED)) {
                myScheduleClass = ScheduleSharingFragment.class;
            } else {
                myScheduleClass = MyScheduleFragment.class;
            }
            positionMap.put(getTabPosition(AppConfig.TabType.MY_SCHEDULE),
                    new TabPagerAdapter.TabEntry(myScheduleClass,
                            getTabTitle(AppConfig.TabType.MY_SCHEDULE),
                            AppConfig.TabType.MY_SCHEDULE.name(),
                            myScheduleBundle));
        }


        final boolean anyPartnersExist = !ModelQueries.getPartnerIds(DatabaseProvider.getActiveAppDatabase()).isEmpty();
        // The tab is added only when partners exist in the active database and
        // AP_SPONSORS_TAB_ENABLED is on.
        final boolean shouldAddPartnersTab = anyPartnersExist && AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_SPONSORS_TAB_ENABLED);
        if (shouldAddPartnersTab && !partnerIds.isEmpty()) {
            positionMap.put(getTabPosition(AppConfig.TabType.PARTNERS),
                    new TabPagerAdapter.TabEntry(PartnersFragment.class,
                            getTabTitle(AppConfig.TabType.PARTNERS),
                            AppConfig.TabType.PARTNERS.name(),
                            eventTypeBundle));
        }


        if (AppSettings.getAppConfig().isEnabled(AppResources.FeatureFlags.AP_SHOW_TYPES)) {
            positionMap.put(getTabPosition(AppConfig.TabType.TYPES),
                    new TabPagerAdapter.TabEntry(EventTypesFragment.class,
                            getTabTitle(AppConfig.TabType.TYPES),
                            AppConfig.TabType.TYPES.name(),
                            eventTypeBundle));
        }

        // Entries are laid out in ascending order of their configured positions from 0 up, so gaps
        // in the configured positions are closed up.
        for (int i : new TreeMap<>(positionMap).keySet()) {
            // A negative position drops its tab. For example, LINEUP 0, TIMES 2, STAGES -1 and
            // MY_SCHEDULE 5 put lineup, times and my schedule on pages 0, 1 and 2, and stages is
            // left out.
            if (i >= 0 && positionMap.get(i) != null)
                tabEntries.add(positionMap.get(i));
        }

        // The tab strip is hidden only when there is exactly one entry; with zero entries it stays
        // visible.
        if (tabEntries.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        return new TabPagerAdapter(this, tabEntries);
    }

    private int getTabPosition(AppConfig.TabType tabType) {
        return config.getTabIndex(tabType);
    }

    /**
     * Tab types without a case, such as WHEN and WHERE, get an empty title.
     */
    private String getTabTitle(AppConfig.TabType tabType) {
        String ret = "";
        final AppConfig c = this.config;
        switch (tabType) {
            case LINEUP: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_LINEUP); break;
            case MY_SCHEDULE: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_MY_SCHEDULE); break;
            case TIMES: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_TIMES); break;
            case STAGES: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_STAGES); break;
            case WHATS_HOT: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_WHATS_HOT); break;
            case PARTNERS: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_PARTNERS); break;
            case TYPES: ret = c.getString(AppResources.StringRes.AP_LINEUP_TITLE_TYPES); break;
        }
        return ret;
    }

    @Override
    public void onClickLineup() {
        // Looked up by tag, because the lineup tab's page depends on which tabs were built.
        final int lineupIndex = tabAdapter.getPositionForTag(AppConfig.TabType.LINEUP.name());
        setCurrentPage(lineupIndex);
    }

    /**
     * Static, so it can be called without a reference to the activity, and it does nothing while
     * no instance holds a pager.
     */
    public static void selectTab(AppConfig.TabType tabType) {
        // Finds the page by tag, so it stays correct when earlier tabs were left out.
        if (pager != null) {
            pager.setCurrentItem(((TabPagerAdapter) pager.getAdapter()).getPositionForTag(tabType.name()));
        }
    }
}
