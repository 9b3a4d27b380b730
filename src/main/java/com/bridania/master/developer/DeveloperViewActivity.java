/*
 * Hosts the developer screens: on first creation it adds the presence-details and social-details
 * fragments to their frames, and when the presence fragment calls back it fills a list with the
 * recorded rules of every type.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The developer views: presence and social details, and the recorded rules once the presence
 * view asks for its logs. Opened by an explicit intent.
 */
public class DeveloperViewActivity extends AppCompatActivity implements DeveloperViewPresenceDetailsFragment.OnClickPresenceLogsCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_view_activity);

        // After a restore the fragment manager brings the fragments back itself, and adding them
        // again would show each one twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.developer_presence_details_frame, new DeveloperViewPresenceDetailsFragment())
                    .add(R.id.developer_social_details_frame, new DeveloperViewSocialDetailsFragment())
                    .commit();
        }
    }

    @Override
    public void onPresenceLogsRequested() {
        final List<String> rows = new ArrayList<String>();
        // Rows are grouped by record type in enum order, BEACON first, and each reads "name
        // (TYPE)".
        for (RecordedRuleObject.RecordType type : RecordedRuleObject.RecordType.values()) {
            for (RecordedRuleObject rule : RecordedRuleQueries.getRecordedRulesByType(type)) {
                rows.add(rule.name + " (" + type + ")");
            }
        }
        ((ListView) findViewById(R.id.developer_recorded_rules_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity instead of navigating to a parent screen.
        finish();
        return true;
    }
}
