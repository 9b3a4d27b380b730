package com.bridania.master.model;

import static org.junit.Assert.assertEquals;

import com.bridania.master.database.Database;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The look-ups the screens run on the bundled festival, in the order the code sorts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelQueriesTest {

    private Database db;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        db = FreshDatabases.importBundledPackage();
    }

    @Test
    public void lineupLooksUpArtistsAndEventTypes() throws Exception {
        assertEquals(ids(101, 102, 103, 104, 105, 106), ModelQueries.getLineupArtistIds(db));
        // The filter lists the types by name: Comedy, Music, Talks.
        assertEquals(ids(2, 1, 3), ModelQueries.getSortedEventTypeIds(db));

        Artist artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, 101, true);
        assertEquals("The Tidewaters", artist.getName());
        assertEquals(120, artist.getLikeCount());
        assertEquals(ids(1001, 1007), ModelQueries.getEventIdsForArtist(db, 101));
    }

    @Test
    public void scheduleListsDaysAndEventsByStartTime() throws Exception {
        assertEquals(ids(1, 2, 3), ModelQueries.getScheduleDayIds(db));
        assertEquals(ids(1002, 1001, 1003, 1005, 1006, 1004, 1009, 1008, 1007), ModelQueries.getAllEventIds(db));

        ScheduleDay saturday = ScheduleDay.getAllScheduleDays().get(1);
        assertEquals("Saturday", saturday.name);
        assertEquals(ids(1005, 1006, 1004), ModelQueries.getEventIdsInTimeRange(db, saturday.begin, saturday.end));
    }

    @Test
    public void stagesComeInStageOrderWithTheirEvents() {
        List<String> names = new ArrayList<String>();
        for (Stage stage : Stage.getAll()) {
            names.add(stage.getName());
        }
        assertEquals(Arrays.asList("Main Stage", "Harbour Tent", "Lighthouse Lounge"), names);
        assertEquals(ids(1002, 1004, 1008), ModelQueries.getEventIdsByStage(db, 2));
        assertEquals("Slipway Road", ModelQueries.getStageAddress(db, 2).address1);
    }

    @Test
    public void eventParticipantsComeFromEventArtists() throws Exception {
        Event finale = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, 1007, true);
        List<String> names = new ArrayList<String>();
        for (Artist artist : Event.ARTIST_LOOKUP.getArtistsForEvent(db, finale)) {
            names.add(artist.getName());
        }
        assertEquals(Arrays.asList("Amara Quay", "Brass Anchors"), names);
        assertEquals(ids(1002, 1008, 1007), ModelQueries.getEventIdsForArtist(db, 102));
    }

    @Test
    public void poiListsFindPinsByCategoryWithTheirSubTypes() throws Exception {
        assertEquals(ids(1, 2, 3, 4), POICategories.CategoryQuery.getCategoryIds());
        assertEquals(ids(201, 202, 203), ModelQueries.getMapPinIdsForCategory(db, 1));
        assertEquals(13, ModelQueries.getMapPinTypeSummary(db, 3).getId());
        assertEquals(ids(221, 222), ModelQueries.getSortedMapPinIdsByType(db, 13));

        POI galley = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, 202, false);
        assertEquals("Vegetarian, Vegan", galley.getSubTypeNames());
        POI saltAndSmoke = (POI) ModelCore.getInstance().loadModel(Model.ModelType.POI, 201, false);
        assertEquals("4.5 (2)", saltAndSmoke.distanceText);
        assertEquals(2, ModelQueries.getVendorReviews(db, 201).size());
    }

    @Test
    public void newsIsNewestFirstAndReadingClearsTheUnreadCount() {
        assertEquals(ids(503, 502, 501), ModelQueries.getNewsIds());
        assertEquals(3, ModelQueries.getUnreadNewsCount());

        ModelQueries.markNewsAsRead();

        assertEquals(0, ModelQueries.getUnreadNewsCount());
    }

    private static List<Long> ids(long... ids) {
        List<Long> list = new ArrayList<Long>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }
}
