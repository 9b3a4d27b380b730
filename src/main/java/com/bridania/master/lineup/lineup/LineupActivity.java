/*
 * Hosts a LineupFragment in the content frame and passes it a Bundle as its arguments. An optional
 * "default_extra" string from the launching intent is read as an event type id and checked against
 * every event type id in the active database. Only when it parses and matches are the filter keys
 * written into that bundle.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.BundleHelper;

import java.util.List;

public class LineupActivity extends BaseActivity {
	private static final String logTag = LineupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = new Bundle();

		// Default extra passed by the caller.
		String defaultExtra = BundleHelper.getOrDefault("default_extra", null, getIntent().getExtras());

		long[] eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
		String filterType = extras.getString("event_filter_type");

		if (!TextUtils.isEmpty(defaultExtra)) {
			try {
				// Non-numeric text makes Long.valueOf throw a NumberFormatException, which the
				// catch below absorbs, so the fragment still opens.
				long eventTypeId = Long.valueOf(defaultExtra);

				List<Long> eventTypeIds = ModelQueries.getAllEventTypeIds(DatabaseProvider.getActiveAppDatabase());

				if (eventTypeIds.contains(eventTypeId)) {
					extras.putLongArray("event_type_filter_ids", eventTypeFilterIds);
					extras.putString("event_filter_type", filterType);
				} else {
					String msg = String.format("A default value existed but a matching eventType was not found:%s", defaultExtra);
				}
			} catch (Exception e) {
				String msg = String.format("A default value existed but it was not what was expected:%s", defaultExtra);
			}
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever fragment the content frame held, so only one lineup is shown.
		transaction.replace(AppResources.IdRes.content_frame, Fragment.instantiate(this, LineupFragment.class.getName(), extras));
		transaction.commit();
	}
}
