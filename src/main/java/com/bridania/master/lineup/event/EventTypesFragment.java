/*
 * Shows every event type that has at least one event, sorted by name, and opens
 * EventTypeListActivity for the type that is tapped. onViewCreated asks ModelCore to load
 * asynchronously with this fragment as the LoadListener. loadData fills the eventTypes field and
 * returns null, so onDataLoaded binds from that field and not from its argument. refreshData only
 * reloads while the field is still null.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.lineup.lineup.EventTypeAdapter;
import com.bridania.master.modelcore.loader.LoadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EventTypesFragment extends BaseListFragment implements LoadResult.LoadListener {

    private static final String TAG = EventTypesFragment.class.getSimpleName();
    /**
     * Set only in loadData, and read by refreshData and onDataLoaded.
     */
    private ArrayList<EventType> eventTypes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModelCore.getInstance().loadAsync(EventTypesFragment.class.getSimpleName(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The row id reported by the list adapter is passed on as the event type id.
        startActivity(EventTypeListActivity.newIntent(getActivity(), id));
    }

    @Override
    public final LoadResult loadData() {
        Database database = DatabaseProvider.getActiveAppDatabase();
        List<Long> eventTypeIds = ModelQueries.getAllEventTypeIds(database);

        ModelCore modelCore = ModelCore.getInstance();
        ArrayList<EventType> possibleEventTypes = new ArrayList<>();
        for (Long eventTypeId : eventTypeIds) {

            //Now we need to check if this event type has any events, if it doesn't then we shouldn't add it
            List<Long> eventIdsByType = ModelQueries.getEventIdsByType(database, eventTypeId.longValue());

            // Types with no events are left out; a type whose model fails to load is also skipped
            // after its stack trace is printed.
            if (eventIdsByType.size() > 0) {
                //This eventType does have at least one event, so we should go ahead and add it
                try {
                    EventType eventType = (EventType) modelCore.loadModel(Model.ModelType.EVENT_TYPE, eventTypeId.longValue(), true);
                    possibleEventTypes.add(eventType);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        eventTypes = possibleEventTypes;

        Collections.sort(
                eventTypes, new Comparator<EventType>() {
                    @Override
                    public int compare(final EventType eventType1, final EventType eventType2) {
                        // Case is ignored by lowercasing both names with Locale.US, which keeps
                        // the order the same whatever the device locale is.
                        return eventType1.name.toLowerCase(Locale.US)
                                           .compareTo(eventType2.name.toLowerCase(Locale.US));
                    }
                }
        );

        // The result travels through the eventTypes field rather than through the return value.
        return null;
    }

    @Override
    public final LoadResult refreshData(LoadResult loadResult) {
        if (eventTypes == null) {
            // Once eventTypes is set, a refresh keeps the cached list and does not query again.
            loadData();
        }
        return null;
    }

    @Override
    public final void onDataLoaded(final LoadResult loadResult) {
        try {
            // If eventTypes is still null here, the adapter receives null.
            EventTypeAdapter d = new EventTypeAdapter(eventTypes);
            getListView().setAdapter(d);
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
