/*
 * Loads a list of events and builds the lookup maps a list needs to show them. Both factory
 * methods fill the same public fields in the same order: the events themselves, artists keyed by
 * artist id, each artist's full event list, stage names keyed by event id, and artist lists keyed
 * by event id. The eventsByArtist map is built from artistsById, not from the events, so
 * indexArtists must run before indexEventsByArtist. Every map is computed once at construction and
 * does not follow later changes to the events list.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.database.Database;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventCollection implements com.bridania.master.modelcore.loader.LoadResult {

    public List<Event> events;
    public Map<Long, Artist> artistsById;
    public Map<Long, List<Event>> eventsByArtist;
    public Map<Long, String> stageNames;
    public Map<Long, List<Artist>> artistsByEvent;

    public static EventCollection loadEvents(List<Long> events, Database db, boolean refresh) {
        EventCollection loadedEvents = new EventCollection();
        if (loadedEvents.events != null) {
            loadedEvents.events.clear();
        }

        // The refresh flag is passed straight to AppUtils.getEventsByIds; the two-argument
        // overload always passes true.
        loadedEvents.events = AppUtils.getEventsByIds(events, refresh);
        loadedEvents.artistsById = indexArtists(loadedEvents.events);
        // One entry per artist that loaded, so an artist with several events in this collection is
        // queried only once.
        loadedEvents.eventsByArtist = indexEventsByArtist(loadedEvents.artistsById, db);
        loadedEvents.stageNames = stageNamesOf(loadedEvents.events, db);
        loadedEvents.artistsByEvent = artistsForEvents(loadedEvents.events, db);

        return loadedEvents;
    }

    public static EventCollection loadEvents(List<Long> events, Database db) {
        return loadEvents(events, db, true);
    }

    public static EventCollection ofEvents(List<Event> events, Database db) {
        EventCollection eventCollection = new EventCollection();
        if (eventCollection.events != null) {
            eventCollection.events.clear();
        }
        eventCollection.events = events;
        eventCollection.artistsById = indexArtists(eventCollection.events);
        eventCollection.eventsByArtist = indexEventsByArtist(eventCollection.artistsById, db);
        eventCollection.stageNames = stageNamesOf(eventCollection.events, db);
        eventCollection.artistsByEvent = artistsForEvents(eventCollection.events, db);

        return eventCollection;
    }

    /**
     * Keyed by the loaded artist's own id, so events that share an artist give one entry. A failed
     * load is printed and skipped, which can leave the map smaller than the list; an empty list
     * gives an empty map.
     */
    public static HashMap<Long,Artist> indexArtists(final List<Event> events) {
        ModelCore core = ModelCore.getInstance();
        HashMap<Long,Artist> artists = new HashMap<Long,Artist>();

        for (Event e : events) {
            try {
                Artist a = (Artist) core.loadModel(Model.ModelType.ARTIST, e.getArtistId(), true);
                artists.put(a.getId(), a);

            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

        return artists;
    }

    public static HashMap<Long, List<Event>> indexEventsByArtist(final Map<Long, Artist> artists, final Database db) {
        HashMap<Long, List<Event>> eventsByArtist = new HashMap<Long, List<Event>>();

        for(Artist a:artists.values()){
            // Each artist's events are queried from the database by artist id and loaded with
            // refresh false, so a list can hold events that are not in this collection.
            List<Long> eventIds = ModelQueries.getEventIdsForArtist(db, a.getId());
            List<Event> events = AppUtils.getEventsByIds(eventIds, false);
            eventsByArtist.put(a.getId(), events);
        }

        return eventsByArtist;
    }

    private static HashMap<Long,String> stageNamesOf(final List<Event> events, final Database db) {
        HashMap<Long,String> stageNames = new HashMap<Long,String>();

        for (Event e : events) {
            String stageName = ModelQueries.getStageName(db, e.getStageId());

            // Keyed by event id. An event id that appears twice looks up the same stage and keeps
            // one entry, and a stage with no name stores whatever getStageName returned.
            stageNames.put(e.getId(), stageName);
        }

        return stageNames;
    }

    private static HashMap<Long,List<Artist>> artistsForEvents(final List<Event> events, final Database db) {
        HashMap<Long,List<Artist>> map = new HashMap<Long,List<Artist>>();

        for (Event e : events) {
            List<Artist> artistsForEvent = Event.ARTIST_LOOKUP.getArtistsForEvent(db, e);

            // One lookup per event, so artists that appear in several events are loaded again for
            // each of them.
            map.put(e.getId(), artistsForEvent);
        }

        return map;
    }
}
