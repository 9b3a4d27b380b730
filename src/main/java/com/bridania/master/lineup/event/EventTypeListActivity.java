/*
 * Lists the events of a single event type on a screen of its own. newIntent stores the type id in
 * the extras; onCreate reads it back, sets the type's name as the title, and shows either a
 * schedule-style WhenFragment or a LineupFragment filtered to that type, depending on a feature
 * flag.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.settings.AppSettings;

public class EventTypeListActivity extends BaseActivity {

    public static Intent newIntent(Context context, long eventTypeId) {
        Intent i = new Intent(context, EventTypeListActivity.class);
        Bundle b = new Bundle();
        b.putLong("extra_event_type_id", eventTypeId);
        // Written as false here; onCreate itself never reads this flag.
        b.putBoolean("extra_use_when_spinner", false);
        i.putExtras(b);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersVisible(false);

        Database database = DatabaseProvider.getActiveAppDatabase();

        Bundle bundle = getIntent().getExtras();
        // If the extra is missing, -1 is used, which is then passed to the name query and the
        // filter as it is.
        long eventTypeId = bundle.getLong("extra_event_type_id", -1);
        // The fragments take an array of filter ids, so the single type id is wrapped in an array
        // of one.
        long[] eventTypeFilterIds = new long[] {
            eventTypeId
        };

        setTitle(ModelQueries.getEventTypeName(database, Long.valueOf(eventTypeId)));


        BaseListFragment fragment;

        // With AP_FILTER_TO_SCHEDULE_VIEW on, the filtered events are shown as a schedule;
        // otherwise they are shown as a lineup. Both are created with the same filter array.
        if (AppSettings.getInstance().isEnabled(AppResources.FeatureFlags.AP_FILTER_TO_SCHEDULE_VIEW)) {
            fragment = WhenFragment.newInstance(eventTypeFilterIds);
        }
        else {
            fragment = LineupFragment.newInstance(eventTypeFilterIds);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(AppResources.IdRes.content_frame, fragment);

        // commit queues the transaction, so the fragment is attached after onCreate returns.
        fragmentTransaction.commit();
    }


}
