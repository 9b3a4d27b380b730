/*
 * Shows the lineup either sorted by name or grouped by event type, chosen with a spinner in the
 * action bar. The spinner sets sortByName and queues an async reload on the main thread. loadData
 * then either defers to the parent's loading or builds a list of active artists grouped by event
 * type. onDataLoaded swaps that list into the adapter, and createArtistAdapter matches the mode:
 * in type mode ArtistSeparatorAdapter puts a header wherever the event type changes.
 */
package com.bridania.master.lineup.lineup;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ResourceSpinnerAdapter;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.List;

public class SortedLineupFragment extends LineupFragment {

	private Spinner sortSpinner;
	private boolean sortByName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideFilterSpinner = true;
		// Starts with sortByName false, so the first load groups by event type.
		sortByName = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// inflate the spinner menu layout and add it to the menu
		inflater.inflate(AppResources.MenuRes.spinner_menu, menu);

		// retrieve the spinner and style it
		sortSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.IdRes.menu_spinner));
		SpinnerStyler.style(sortSpinner, getResources());

		// fill the spinner with data
		String[] sortEntries = getResources().getStringArray(AppResources.ArrayIds.sorted_lineup_entries);
		// The values are read from a typed array as resource ids, and an entry that is not a
		// resource becomes 0. The array is recycled once copied, because a TypedArray must be
		// returned to the system after use.
		TypedArray ta = getResources().obtainTypedArray(AppResources.ArrayIds.sorted_lineup_values);
		int[] sortValues = new int[ta.length()];
		for (int i = 0; i < sortValues.length; i++) {
			sortValues[i] = ta.getResourceId(i, 0);
		}
		ta.recycle();
		ResourceSpinnerAdapter adapter = new ResourceSpinnerAdapter(sortEntries, sortValues);
		sortSpinner.setAdapter(adapter);

		// add a listener to the spinner
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected item id is compared with the two sort resource ids; any other id
				// changes neither the mode nor the data.
				if (id == AppResources.IdRes.sort_by_name) {
					sortByName = true;
					updateSponsorBanner();
				} else if (id == AppResources.IdRes.sort_by_type) {
					sortByName = false;
					updateSponsorBanner();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public final void updateSponsorBanner() {
		// Posting to the main looper runs the reload after the selection callback has returned;
		// the load uses the key from getKey, with this fragment as the listener.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final String key = SortedLineupFragment.getKey();
				final ModelCore core = ModelCore.getInstance();
				core.loadAsync(key, SortedLineupFragment.this);
			}
		});
	}

	@Override
	public final LoadResult refreshData(LoadResult previous) {
		// Previous results are never reused, because the sort mode may have changed since they
		// were built.
		return loadData();
	}

	@Override
	public final LoadResult loadData() {
		if (sortByName) {
			return super.loadData();
		}

		ArtistResult result = new ArtistResult();

		final Database db = DatabaseProvider.getActiveAppDatabase();
		ModelCore core = ModelCore.getInstance();

		List<Long> eventTypeIds = ModelQueries.getSortedEventTypeIds(db);

		// Event types are walked in the order getSortedEventTypeIds returns, so the groups appear
		// in that order, and sortArtists sorts each group on its own.
		for (int i = 0; i < eventTypeIds.size(); i++) {
			List<Long> artistIds = ModelQueries.getArtistIdsForEventType(db, eventTypeIds.get(i));

			List<Artist> artists = new ArrayList<Artist>();
			for (int j = 0; j < artistIds.size(); j++) {
				try {
					Artist artist = (Artist) core.loadModel(Model.ModelType.ARTIST, artistIds.get(j), true);
					// Only active artists are kept. Each kept artist gets the current event type
					// assigned, so the separator rows can read its name.
					if (artist.active) {
						artist.eventType = (EventType) core.loadModel(Model.ModelType.EVENT_TYPE, eventTypeIds.get(i), true);
						artists.add(artist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			sortArtists(artists);

			result.artists.addAll(artists);
		}

		return result;
	}

	@Override
	public final void onDataLoaded(LoadResult loadResult) {
		if (getActivity() == null || loadResult == null) {
			return;
		}

		ArtistResult result = (ArtistResult) loadResult;
		// The first result that has artists creates the list adapter, and later results only
		// replace its artist list. The sectioned wrapper is rebuilt every time, so it follows the
		// current sort mode.
		if (artistAdapter == null && result.artists != null) {
			artistAdapter = new ArtistListAdapter(getActivity(), result.artists);
		} else {
			if (result.artists != null) {
				artistAdapter.artists = result.artists;
			}
		}

		setListAdapter(createArtistAdapter(artistAdapter));
	}

	@Override
	public final SectionedAdapter<Artist> createArtistAdapter(final ArtistListAdapter artists) {
		if (sortByName) {
			return super.createArtistAdapter(artists);
		}

		final List sections = new ArrayList<>();
		sections.add(new ArtistSeparatorAdapter(getActivity()));
		return new SectionedAdapter<Artist>(artists, sections);
	}
}
