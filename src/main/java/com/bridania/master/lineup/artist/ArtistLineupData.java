/*
 * Holds the loaded data for one artist as plain public fields: the artist, its events as a list
 * and keyed by id, and Stage objects keyed by id.
 */
package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.loader.LoadResult;

import java.util.List;
import java.util.Map;

public final class ArtistLineupData
        implements LoadResult
{
    public Artist artist;
    public List<Event> events;
    public Map<Long, Event> eventsById;
    public Map<Long, Stage> performancesById;
}
