/*
 * Lists lineup artists, filtered by event type and by a search box. onCreate builds a LineupFilter
 * from the arguments. Each resume asks ModelCore to run loadData, which rebuilds the static
 * eventFilterStates map, loads every lineup artist, keeps those matchesFilter accepts and sorts
 * them. onDataLoaded shows them through a sectioned ArtistListAdapter and wires the search box to
 * narrow that list by name. A nested EventTypeLoader separately loads the event types; once it
 * delivers, the options menu is rebuilt with an event type spinner, and any change there triggers
 * another load.
 */
package com.bridania.master.lineup.lineup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.adapter.SelectableAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistSectionAdapter;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Sponsor;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements LoadResult.LoadListener {
	private static final String logTag = LineupFragment.class.getSimpleName();

	protected static String getKey() {
		return logTag;
	}

	/**
	 * Maps each event type id to whether it is enabled. It is static and shared by all instances:
	 * loadData rewrites it, and the static matchesFilter reads it as its only filter input.
	 */
	protected static Map<Long, Boolean> eventFilterStates = new HashMap<Long, Boolean>();

	protected ArtistResult artistResult;
	/**
	 * Stays null until EventTypeLoader delivers. The spinner is only built once it is set, and
	 * onActivityCreated starts the loader only while it is null.
	 */
	protected EventTypeLineupLoader.EventTypeResult eventTypeResult;

	protected ArtistListAdapter artistAdapter;
	private EventTypeLoader eventTypeLoader;
	protected boolean hideFilterSpinner;

	/**
	 * Build a new instance of the {@link com.bridania.master.lineup.lineup.LineupFragment} for the given eventTypeIds.
	 *
	 * The hide menu spinner flag will also be set on returned LineupFragment
	 *
	 * @param eventTypeIds A list of EventType pks used to filter the lineup.
	 * @return A new instance of the LineupFragment
	 */
	public static LineupFragment newInstance(long[] eventTypeIds) {
		// A fragment built here always hides the spinner. It puts no "event_filter_type", so
		// onCreate passes null for it to LineupFilter.
		Bundle args = new Bundle();
		args.putBoolean("hide_filter_spinner", true);
		args.putLongArray("event_type_filter_ids", eventTypeIds);
		LineupFragment fragment = new LineupFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private SearchView searchView = null;
	private LinearLayout emptyLayout;
	private Sponsor sponsorAd;
	private ImageView sponsorBanner;
	private View bannerView;
	private LineupFilter filter;
	/**
	 * Lets a view recreated after a completed load keep the progress bar hidden.
	 */
	private boolean dataLoaded = false;
	private ProgressBar loadingBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must have been set, as newInstance and LineupActivity do, or this is null.
		Bundle args = this.getArguments();
		long[] eventTypeIds = args.getLongArray("event_type_filter_ids");
		String filterType = args.getString("event_filter_type");

		filter = new LineupFilter(eventTypeIds, filterType);

		// The options menu, and with it the spinner, is requested only when the arguments define
		// no active filter.
		setHasOptionsMenu(!filter.isActive());

		hideFilterSpinner = BundleHelper.getOrDefault("hide_filter_spinner", false, args);
	}

	@Override
	public View onCreateView(LayoutInflater l, ViewGroup c, Bundle s) {
		return l.inflate(AppResources.LayoutIds.lineup_activity, c, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.empty_layout);
		loadingBar = (ProgressBar) view.findViewById(AppResources.IdRes.lineup_bar);
		searchView = (SearchView) view.findViewById(AppResources.IdRes.search_view);

		if (!dataLoaded) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		// From Lollipop on, the list scrolls nested inside the coordinator layout. Earlier
		// versions instead wait for a layout pass that gives the search view a nonzero height, set
		// the list's bottom margin to that height, and remove the listener so this runs once.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getListView().setNestedScrollingEnabled(true);
		} else {

			searchView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onGlobalLayout() {
							ViewTreeObserver obs = view.getViewTreeObserver();

							if (searchView.getHeight() != 0) {

								int height = searchView.getHeight();
								// Before Jelly Bean only the older removeGlobalOnLayoutListener
								// name exists.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									obs.removeGlobalOnLayoutListener(this);
								} else {
									obs.removeOnGlobalLayoutListener(this);
								}

								// The cast requires the list's parent to be a CoordinatorLayout.
								CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView()
										.getLayoutParams();
								params.bottomMargin = height;
								getListView().setLayoutParams(params);
							}
						}
					});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateSponsorBanner();

		// The loader is created lazily, reused on later calls and only started while event types
		// are still unknown.
		if (eventTypeResult == null) {
			if (eventTypeLoader == null)
				eventTypeLoader = new EventTypeLoader();
			eventTypeLoader.registerListener();
		}
	}

	/**
	 * Detaches any current adapter, adds the banner as a non-selectable header, then reattaches
	 * the adapter, since older ListView versions accept headers only before an adapter is set. The
	 * search listener calls this again to restore the banner when the query is cleared.
	 */
	private void updateSponsorBanner(){
		if (SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
			ListAdapter source = null;
			if (listAdapter != null) {
				source = listAdapter;
				setListAdapter((ListAdapter) null);
			}

			bannerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.sponsor_banner, null);
			ImageView sponsorBanner = (ImageView) bannerView.findViewById(AppResources.IdRes.sponsor_banner);
			SponsorRotator.showNextSponsor(sponsorBanner, getActivity());
			getListView().addHeaderView(bannerView, null, false);

			if (source != null) {
				setListAdapter(source);
			}
		}
	}

	@Override
    public void onPause() {
    	super.onPause();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds the event type filter spinner when more than one event type exists.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		if (eventTypeResult != null) {
			// The spinner needs at least two event types, no hide flag and the feature flag off.
			// With a single event type, size is 1, so hasEventTypes is false and no menu is
			// inflated.
			List<Long> sortedEventTypeIds = ModelQueries.getSortedEventTypeIds(DatabaseProvider.getActiveAppDatabase());
			boolean hasEventTypes = !(sortedEventTypeIds.size() <= 1);

			if (hasEventTypes && !hideFilterSpinner && !AppSettings.getInstance()
					.getBoolean(AppResources.FeatureFlags.AP_HIDE_LINEUP_FILTER)) {

				inflater.inflate(AppResources.MenuRes.spinner_menu, menu);

				Spinner filter = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.IdRes.menu_spinner));

				SpinnerStyler.style(filter, getResources());

				EventTypeAdapter adapter = new EventTypeAdapter(getActivity(), eventTypeResult);
				if (filter != null)
					filter.setAdapter(adapter);
				// Every selection change posts to the main thread a reload under getKey(), the
				// same key onResume uses, and clears the search text so the new list is shown
				// unfiltered.
				adapter.selectionListener = new SelectableAdapter.OnSelectionChangedListener() {
					@Override
					public void onSelectionChanged(int id, boolean checked) {

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ModelCore.getInstance().loadAsync(LineupFragment.getKey(), LineupFragment.this);
								if (searchView != null) {
									searchView.setQuery("", false);
								}
							}
						});


					}
				};
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rotates the sponsor image in an existing banner header, if one was added, and keeps the
		// sponsor that was shown.
		if (SponsorRotator.hasSponsors() && AppSettings.getInstance().isSponsorBannerEnabled()) {
			sponsorBanner = (ImageView) getView().findViewById(AppResources.IdRes.sponsor_banner);
			if (sponsorBanner != null) {
				sponsorAd = SponsorRotator.showNextSponsor(sponsorBanner, getActivity());
			}
		}

		// Every resume reloads the artists and clears the search query.
		ModelCore.getInstance().loadAsync(logTag, this);

		if (searchView != null) {
			searchView.setQuery("", false);
		}
	}

	@Override
	 public final void onListItemClick(ListView l, View v, int position, final long id) {
		 long artistId = id;
		
		// Rows with id -1 carry no artist and are ignored. Otherwise the current filter ids and
		// type name are passed on so the detail screen can apply the same filter.
		if (artistId != -1) {
			startActivity(ArtistDetailActivity
					.intentForArtistFiltered(getActivity(), artistId, filter.eventTypeIds,
							filter.filterType.name()));
			}
		}
	 
	@Override
	public LoadResult loadData() {
		ArtistResult result = new ArtistResult();
		Database database = DatabaseProvider.getActiveAppDatabase();
		ModelCore modelCore = ModelCore.getInstance();

        // Populate the event type filter states map.
        eventFilterStates = buildEventFilterStates();

		// Populate the artistLists
		for (long artistId : ModelQueries.getLineupArtistIds(database)) {
			try {
				Artist artist = (Artist) modelCore.loadModel(Model.ModelType.ARTIST, artistId, true);
				// An artist whose load fails is printed and left out.
				if (matchesFilter(artist)) result.artists.add(artist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Save a copy of the eventStates that was used to load artists data.
		result.eventStates.putAll(eventFilterStates);
		sortArtists(result.artists);

		artistResult = result;

		return result;
	}

	/**
	 * Sorts in place by lowercased name, ignoring a leading "the ", with null names last. For
	 * example, "The Zombies" compares as "zombies" and so sorts after "Yes".
	 */
	public final void sortArtists(List<Artist> artists) {
		Collections.sort(artists, new Comparator<Artist>() {
			@Override
			public int compare(Artist lhs, Artist rhs) {
				String lname = null;
				String rname = null;

				lname = lhs.getName();
				rname = rhs.getName();

				// Artists without a sort name go last
				if (lname == null && rname == null) {
					return 0;
				} else if (lname == null) {
					return 1;
				} else if (rname == null) {
					return -1;
				}

				// The check runs on a lowercased copy, so "THE " matches too. substring(4) drops
				// exactly those four characters, and "Theory" is untouched because the space is
				// required.
				if (lname.toLowerCase().startsWith("the ")) {
					lname = lname.substring(4);
				}

				if (rname.toLowerCase().startsWith("the ")) {
					rname = rname.substring(4);
				}

				return lname.toLowerCase().compareTo(rname.toLowerCase());
			}

		});
	}
    
    /**
     * Gives every sorted event type id a state. With no active filter the state comes from the
     * saved lineup filter settings; otherwise it comes from filter.isIncluded.
     */
    private Map<Long, Boolean> buildEventFilterStates() {
        List<Long> sortedEventTypeIds = ModelQueries.getSortedEventTypeIds(DatabaseProvider.getActiveAppDatabase());

        Map<Long, Boolean> eventFilterStates = new HashMap<Long, Boolean>();

        for (long eventTypeId : sortedEventTypeIds) {
            if (!filter.isActive()){
            eventFilterStates.put(eventTypeId, AppSettings.getLineupFilterSettings().isEventTypeEnabled(eventTypeId));
            } else {
                eventFilterStates.put(eventTypeId, filter.isIncluded(eventTypeId));
            }
        }

        return eventFilterStates;
    }

	@Override
	public LoadResult refreshData(LoadResult loadResult) {
		ArtistResult result = (ArtistResult) loadResult;

		// Reuses the earlier result unless it is missing or its saved states differ from freshly
		// built ones. For example, if a type has been switched off since that load, the maps
		// differ and everything is reloaded.
		if (result == null || result.artists == null || result.eventStates == null || !result.eventStates.equals(
				buildEventFilterStates())) {
			loadResult = loadData();
		}

		return loadResult;
	}

    /**
     * An artist matches when no type is enabled, including an empty map, or when any of its events
     * that loads has an enabled type. With states {1: true, 2: false}, an artist with only type-2
     * events fails and one with a type-1 event passes. An artist with no events fails unless
     * nothing is enabled.
     */
    private static boolean matchesFilter(Artist artist) {
        // With no event type selected every artist matches.
        boolean noEventTypeSelected = true;
        for (Boolean state : eventFilterStates.values()) {
            if (state.booleanValue()) {
                noEventTypeSelected = false;
                break;
            }
        }

        if (noEventTypeSelected) {
            return true;
        }

		Database db = DatabaseProvider.getActiveAppDatabase();
        List<Long> eventIds = ModelQueries.getEventIdsForArtist(db, artist.getId());
        if (!eventIds.isEmpty()) {
            for (Long eventId : eventIds) {
                Event event;
                try {
                    event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                long eventTypeId = event.getEventTypeId();

                // Types missing from the map give null here and count as disabled.
                if (eventFilterStates.get(eventTypeId) != null && eventFilterStates.get(eventTypeId)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }
	
	@Override
	public void onDataLoaded(LoadResult loadResult) {
		// A null activity means the fragment is detached, so the result is dropped.
		if (getActivity() == null || loadResult == null) return;

		loadingBar.setVisibility(View.GONE);
		dataLoaded = true;

		final ArtistResult result = (ArtistResult) loadResult;

		// The search view is only made visible once some artists exist; an empty result shows the
		// empty layout instead.
		if (result.artists.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		}else {
			searchView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		// The adapter is created and wrapped in a sectioned adapter once; later loads swap its
		// artist list in place.
		if (artistAdapter == null && result.artists != null) {
			artistAdapter = new ArtistListAdapter(getActivity(), result.artists);

			setListAdapter(createArtistAdapter(artistAdapter));

		} else {
			if (result.artists != null)
				artistAdapter.artists = result.artists;
		}

		artistAdapter.notifyDataSetChanged();

		// The listeners are set again on each load, so the query listener always filters the
		// latest result.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.onActionViewExpanded();
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// A non-empty query removes the banner header, and clearing the query re-adds it.
				// Typing "a" hides the banner, and deleting back to "" restores it.
				if (bannerView != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
					getListView().removeHeaderView(bannerView);
				}
				if (bannerView != null && getListView().getHeaderViewsCount() == 0 && query.isEmpty()){
					updateSponsorBanner();
				}

				// Each change filters the full loaded list, not the previous matches, using a
				// case-insensitive substring test. "ab" matches both "Abba" and "Cabaret", and
				// artists with null names never match.
				List<Artist> filteredArtists = new ArrayList<Artist>();
				for (Artist artist : result.artists) {
					if (artist.getName() != null && artist.getName().toLowerCase().contains(query.toLowerCase())) {
						filteredArtists.add(artist);
					}
				}

				if (artistAdapter == null) {
					artistAdapter = new ArtistListAdapter(getActivity(), filteredArtists);
					List rules = new ArrayList();
					rules.add(new ArtistSectionAdapter(getActivity()));
					setListAdapter(new SectionedAdapter(artistAdapter, rules));
				}else {
					artistAdapter.artists = filteredArtists;
				}

				artistAdapter.notifyDataSetChanged();

				// The empty layout is hidden while searching, even when nothing matches.
				emptyLayout.setVisibility(View.GONE);

				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

		});
	}

	/**
	 * Holds the artists from one load together with the filter states that load used.
	 */
	public static final class ArtistResult implements LoadResult {
		public final List<Artist> artists = new ArrayList<Artist>();
		public final Map<Long, Boolean> eventStates = new HashMap<Long, Boolean>();
	}
	
	protected final class EventTypeLoader extends EventTypeLineupLoader {
        private String filterKey; 
		private List<Long> selectedTypeIds = null;
		private boolean excludeSelected = false;

        public EventTypeLoader() {
        }
        
        @Override
        public void registerListener() {
          ModelCore.getInstance().loadAsync("EventTypes" + filterKey, this);
        }

		/**
		 * Keeps only event types with at least one artist. If selectedTypeIds is set, it keeps
		 * only those ids, or drops them when excludeSelected is true; for example, with selection
		 * [3] and excludeSelected, type 3 is left out. The result is sorted by lowercased name in
		 * the US locale.
		 */
		@Override
		public LoadResult loadData() {
			EventTypeResult result = new EventTypeResult();
			Database database = DatabaseProvider.getActiveAppDatabase();
			ModelCore modelCore = ModelCore.getInstance();
			for( long eventTypeId : ModelQueries.getSortedEventTypeIds( database ) ) {
				EventType type;
				try {
					type = (EventType) modelCore.loadModel(Model.ModelType.EVENT_TYPE, eventTypeId, true);
				} catch ( Exception e ) {
					e.printStackTrace();
					continue;
				}
				List<Long> artistIds = ModelQueries.getArtistIdsForEventType(database, eventTypeId);
				if(artistIds.size() > 0) {
					if(selectedTypeIds != null) {
						if(excludeSelected) {
							if(!selectedTypeIds.contains(type.getId())) {
								result.eventTypes.add(type);
							}
						} else {
							if(selectedTypeIds.contains(type.getId())) {
								result.eventTypes.add(type);
							}
						}
					} else {
						result.eventTypes.add(type);
					}
				}
			}
			Collections.sort(result.eventTypes, new Comparator<EventType>(){
		        @Override
		        public int compare(EventType first, EventType second) {
		            return first.name.toLowerCase(Locale.US).compareTo(second.name.toLowerCase(Locale.US));
		        }
		    });
			// Stores the result in the inherited eventTypes field as well as returning it.
			this.eventTypes = result;
			return result;
		}

		@Override
		public void onDataLoaded(LoadResult loadResult) {
			if(getActivity() == null ) return;
			eventTypeResult = (EventTypeResult) loadResult;
			// Rebuilds the options menu so onCreateOptionsMenu runs again now that eventTypeResult
			// is set and can add the spinner.
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Wraps the given artist adapter in a sectioned adapter.
	 */
	public SectionedAdapter<Artist> createArtistAdapter(ArtistListAdapter adapter) {
		// Uses the same single ArtistSectionAdapter rule that the search listener builds when no
		// adapter exists yet.
		List rules = new ArrayList();
		rules.add(new ArtistSectionAdapter(getActivity()));
		return new SectionedAdapter<Artist>(adapter, rules);
	}

}
