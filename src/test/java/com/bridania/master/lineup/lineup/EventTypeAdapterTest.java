/*
 * Checks the lineup's event type adapter. A drop-down row for a type starts checked, and tapping
 * it stores that type as disabled in the lineup filter settings, tells both listeners, and changes
 * what the rows and the closed spinner show.
 */
package com.bridania.master.lineup.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.adapter.AdapterListeners;
import com.bridania.master.adapter.SelectableAdapter;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lineup's filter spinner: its check boxes switch event types on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTypeAdapterTest {

    @Test
    public void tappingATypeSwitchesItOffAndReportsIt() throws Exception {
        FreshDatabases.start();
        // The event types are loaded from the bundled package, so it must be imported before
        // loadModel is called.
        FreshDatabases.importBundledPackage();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final EventTypeLineupLoader.EventTypeResult types = new EventTypeLineupLoader.EventTypeResult();
        // Types are added as 2 then 1, so position 0 is type 2, the one tapped below.
        types.eventTypes.add((EventType) ModelCore.getInstance().loadModel(Model.ModelType.EVENT_TYPE, 2, true));
        types.eventTypes.add((EventType) ModelCore.getInstance().loadModel(Model.ModelType.EVENT_TYPE, 1, true));

        final EventTypeAdapter adapter = new EventTypeAdapter(activity, types);
        // The slots hold the reported id, the checked flag as 1 or 0, and the item position; the
        // -1 starting values show whether a callback ran. An array is used because the anonymous
        // listeners can only capture final locals, while its contents can still change.
        final int[] reported = {0, -1, -1};
        adapter.selectionListener = new SelectableAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int id, boolean checked) {
                reported[0] = id;
                reported[1] = checked ? 1 : 0;
            }
        };
        adapter.itemSelectedListener = new AdapterListeners.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean isUserSelected) {
                reported[2] = position;
            }
        };

        final FrameLayout parent = new FrameLayout(activity);
        // A null convertView makes the adapter build a new row.
        final View row = adapter.getDropDownView(0, null, parent);
        assertTrue(((CheckedTextView) row.findViewById(android.R.id.text1)).isChecked());

        // After the tap, type 2 is off while type 1 stays on, the selection listener gets id 2
        // with checked false, and the item listener gets position 0.
        row.performClick();

        assertFalse(AppSettings.getLineupFilterSettings().isEventTypeEnabled(2));
        assertTrue(AppSettings.getLineupFilterSettings().isEventTypeEnabled(1));
        assertEquals(2, reported[0]);
        assertEquals(0, reported[1]);
        assertEquals(0, reported[2]);
        // A newly built row for position 0 reads the stored setting and now shows unchecked.
        assertFalse(((CheckedTextView) adapter.getDropDownView(0, null, parent).findViewById(android.R.id.text1)).isChecked());
        // The closed spinner names what is left switched on.
        assertEquals("Music", ((TextView) adapter.getView(0, null, parent).findViewById(android.R.id.text2)).getText().toString());
    }
}
