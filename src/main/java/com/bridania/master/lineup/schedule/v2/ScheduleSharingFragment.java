/*
 * Keeps MyScheduleFragment's own list and adds an unselectable footer with the schedules friends
 * share, each under the friend's name. loadData first resolves every friend share's event ids into
 * events and stores them in friendSchedules, then lets the parent load the user's schedule.
 * onDataLoaded binds the parent list first and rebuilds the footer afterwards. The menu always has
 * a share entry; the share entry fetches the share code and, on success, sends it as text through
 * the system chooser.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.api.MasterApi;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookShareScheduleModel;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.sharing.SharingManager;
import com.bridania.master.util.AppUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * My Schedule with sharing: below the user's schedule, the schedules that the user's Facebook
 * friends share, under each friend's name. The menu fetches the user's share code for their
 * schedule and hands it to the system share sheet, so friends can follow the schedule.
 */
public class ScheduleSharingFragment extends MyScheduleFragment {

    /**
     * One above the parent's sync item id, so both entries can sit in the same menu.
     */
    static final int MENU_SHARE = Menu.FIRST + 1;

    /**
     * Holds the friend's name and events under the key of SharingManager's share map, and the
     * TreeMap orders the footer by that key. It is volatile because loadData swaps in a whole new
     * map that onDataLoaded reads later.
     */
    private volatile Map<String, Pair<String, List<Event>>> friendSchedules = new TreeMap<String, Pair<String, List<Event>>>();
    private LinearLayout friendsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the parent's choice: the share entry needs a menu even when sync is disabled.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendsView = new LinearLayout(getActivity());
        friendsView.setOrientation(LinearLayout.VERTICAL);
        ((ListView) view.findViewById(android.R.id.list)).addFooterView(friendsView, null, false);
    }

    /**
     * Reads the friends' shared schedules, each with the friend's name, along with the user's
     * schedule.
     */
    @Override
    public LoadResult loadData() {
        final Map<String, Pair<String, List<Event>>> schedules = new TreeMap<String, Pair<String, List<Event>>>();
        for (Map.Entry<String, Pair<String, FacebookShareScheduleModel>> share : SharingManager.loadFriendShares(new FacebookShareScheduleModel()).entrySet()) {
            schedules.put(share.getKey(), Pair.create(share.getValue().first, AppUtils.getEventsByIds(share.getValue().second.eventIds, true)));
        }
        // A whole new map is assigned rather than the old one being filled in place, so
        // onDataLoaded never sees a half-built map.
        friendSchedules = schedules;
        return super.loadData();
    }

    @Override
    public void onDataLoaded(LoadResult result) {
        // The parent binds the user's list and sets the empty message first; the code below can
        // then hide that message again.
        super.onDataLoaded(result);
        if (getActivity() == null || friendsView == null) {
            return;
        }

        // The footer is rebuilt from scratch on every load, so friends don't pile up across
        // resumes.
        friendsView.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Pair<String, List<Event>> schedule : friendSchedules.values()) {
            final View header = inflater.inflate(R.layout.list_separator_default, friendsView, false);
            ((TextView) header.findViewById(R.id.text)).setText(schedule.first);
            friendsView.addView(header);
            final EventListAdapter events = new EventListAdapter(EventCollection.ofEvents(schedule.second, DatabaseProvider.getActiveAppDatabase()));
            // Each row is inflated once from the adapter with no view to recycle, since a
            // LinearLayout does no recycling of its own; friends' events are not run through the
            // filter.
            for (int i = 0; i < events.getCount(); i++) {
                friendsView.addView(events.getView(i, null, friendsView));
            }
        }
        // When any friend shares a schedule, the empty message stays hidden even if the user's own
        // schedule is empty, since the footer then has content.
        if (!friendSchedules.isEmpty()) {
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (AppSettings.getAppConfig().isScheduleSyncEnabled()) {
            // The sync entry is added only when sync is enabled, because this class always turns
            // the menu on.
            super.onCreateOptionsMenu(menu, inflater);
        }
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_SHARE) {
            return super.onOptionsItemSelected(item);
        }

        MasterApi.fetchShareCode(getActivity(), new MasterApi.ResultCallback() {
            @Override
            public void onSuccess() {
                final String shareCode = AppSettings.getSessionStore().getShareCode();
                // The code is read from the session store after fetchShareCode succeeds; if the
                // activity is gone or the code is missing, nothing is shared.
                if (getActivity() == null || shareCode == null) {
                    return;
                }
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nav_my_schedule));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.nav_my_schedule) + ": " + shareCode);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }

            @Override
            public void onFailure() {
            }
        });
        return true;
    }
}
