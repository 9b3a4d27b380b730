/*
 * Tests the DBFlow queries over recorded proximity rules and the developer screen that lists them.
 * The first test inserts rows through the model adapter and relies on ids being handed out 1, 2, 3
 * in the order of insertion, with timestamps 100, 200 and 300 setting the newest-first order. The
 * second starts the app, has ProximityManager handle a tone, and reads the row that appears in the
 * developer screen's list.
 */
package com.bridania.master.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.proximity.ProximityManager;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordedRuleQueriesTest {

    private ModelAdapter<RecordedRuleObject> adapter;

    @Before
    public void setUp() {
        // As MyApplication.onCreate sets DBFlow up.
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).openDatabasesOnInit(true).build());
        adapter = FlowManager.getModelAdapter(RecordedRuleObject.class);
    }

    @Test
    public void recordedRulesComeBackNewestFirstByTypeAndByRule() {
        // Rows get ids 1, 2 and 3 in the order they are inserted here.
        RecordedRuleObject first = record(7, "Gate beacon", RecordedRuleObject.RecordType.BEACON, 100);
        record(8, "Stage tone", RecordedRuleObject.RecordType.TONE, 200);
        record(7, "Gate beacon", RecordedRuleObject.RecordType.BEACON, 300);

        // BEACON gives rows 3 and 1; timestamp 300 comes before 100 because newest is first.
        assertEquals(Arrays.asList(3L, 1L), idsOf(RecordedRuleQueries.getRecordedRulesByType(RecordedRuleObject.RecordType.BEACON)));
        // Rule ids 8 and 7 match all three rows, ordered by timestamp (300, 200, 100) and not by
        // the order of the ids asked for.
        assertEquals(Arrays.asList(3L, 2L, 1L), idsOf(RecordedRuleQueries.getRecordedRulesByIds(new long[]{8, 7})));
        RecordedRuleObject loaded = RecordedRuleQueries.getRecordedRulesByType(RecordedRuleObject.RecordType.TONE).get(0);
        assertEquals("Stage tone", loaded.name);
        assertEquals(200, loaded.timestamp);

        assertTrue(adapter.exists(first, FlowManager.getWritableDatabaseForTable(RecordedRuleObject.class)));
        // A new object that was never inserted has no row, so exists is false.
        assertFalse(adapter.exists(new RecordedRuleObject(), FlowManager.getWritableDatabaseForTable(RecordedRuleObject.class)));
    }

    @Test
    public void theDeveloperScreenListsTheRecordedRulesWhenItsLogsAreAskedFor() throws Exception {
        // Runs the full app setup on fresh databases and then stops the server, so the launch goes
        // ahead without one answering.
        Backend.start(FreshDatabases.start()).stop();
        final Activity landing = AppStart.launch();
        ProximityManager.init(landing);
        // Handling tone 42 records a TONE rule, which is what the developer list shows.
        ProximityManager.getInstance().handleTone("42", true, 1);

        final Activity developer = AppStart.start(new Intent(landing, DeveloperViewActivity.class));
        // The recorded rules are only loaded into the list once the logs button is pressed.
        developer.findViewById(R.id.presence_details_beacon_logs_button).performClick();

        final ListView rules = (ListView) developer.findViewById(R.id.developer_recorded_rules_list);
        // Each entry reads as the rule's name followed by its type in brackets.
        assertEquals("tone 42 (TONE)", rules.getAdapter().getItem(0));
    }

    private RecordedRuleObject record(long ruleId, String name, RecordedRuleObject.RecordType type, long timestamp) {
        RecordedRuleObject rule = new RecordedRuleObject();
        rule.ruleId = ruleId;
        rule.name = name;
        rule.type = type;
        rule.timestamp = timestamp;
        // The adapter fills in id on insert; idsOf reads it back from these same objects.
        adapter.insert(rule);
        return rule;
    }

    private static List<Long> idsOf(List<RecordedRuleObject> rules) {
        List<Long> ids = new ArrayList<Long>();
        for (RecordedRuleObject rule : rules) {
            ids.add(rule.id);
        }
        return ids;
    }
}
