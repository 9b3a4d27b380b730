/*
 * Loads every event type through ModelCore and keeps the list sorted by name; the class is
 * abstract, so a subclass supplies the rest of the listener. registerListener queues an
 * asynchronous load under the key "EventTypes". loadData builds the list and caches it in
 * eventTypes. refreshData hands back a fresh copy of that cached list, and loads it first when
 * nothing is cached yet.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class EventTypeLineupLoader implements LoadResult.LoadListener {

    protected EventTypeResult eventTypes;

    public void registerListener() {
        final ModelCore core = ModelCore.getInstance();
        core.loadAsync("EventTypes", this);
    }

    @Override
    public LoadResult loadData() {
        final EventTypeResult result = new EventTypeResult();

        final Database db = DatabaseProvider.getActiveAppDatabase();
        final ModelCore core = ModelCore.getInstance();

        // An event type that fails to load is logged and skipped, so the list can be shorter than
        // the id list.
        for (Long eventTypeId : ModelQueries.getSortedEventTypeIds(db)) {
            try {
                EventType eventType = (EventType) core.loadModel(Model.ModelType.EVENT_TYPE, eventTypeId, true);
                result.eventTypes.add(eventType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The name order, compared in lower case with the US locale, replaces the order the
        // database query returned.
        Collections.sort(result.eventTypes, new Comparator<EventType>() {
            @Override
            public int compare(final EventType object1, final EventType object2) {
                return object1.name.toLowerCase(Locale.US).compareTo(object2.name.toLowerCase(Locale.US));
            }
        });

        eventTypes = result;
        return result;
    }

    @Override
    public final LoadResult refreshData(LoadResult previousValue) {
        // A new result object is returned on each call, so callers never hold the cached list
        // itself; the previous value passed in is not consulted.
        EventTypeResult result = new EventTypeResult();
        if (eventTypes == null) {
            loadData();
        }

        for (EventType eventType : eventTypes.eventTypes) {
            result.eventTypes.add(eventType);
        }

        return result;
    }

    public static final class EventTypeResult implements LoadResult {
        final List<EventType> eventTypes = new ArrayList<EventType>();
    }
}
