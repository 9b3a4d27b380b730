package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.api.MasterApi;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.settings.AppSettings;

/**
 * My Schedule with sharing: the menu fetches the user's share code for their schedule and hands
 * it to the system share sheet, so friends can follow the schedule.
 */
public class ScheduleSharingFragment extends MyScheduleFragment {

    static final int MENU_SHARE = Menu.FIRST + 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (AppSettings.getAppConfig().isScheduleSyncEnabled()) {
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
