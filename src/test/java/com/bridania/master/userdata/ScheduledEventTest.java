/*
 * Tests the user-data rows behind scheduled events and artist likes, run against fresh databases
 * with the bundled package imported. Scheduling goes through ScheduledEvent.toggle and is checked
 * on the Event model, while a synced schedule and a like are written directly and read back.
 */
package com.bridania.master.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScheduledEventTest {

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        // The bundled package supplies event 1004 and artist 101, which the tests load as models.
        FreshDatabases.importBundledPackage();
    }

    @Test
    public void unschedulingKeepsTheChangeForUpload() throws Exception {
        Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, 1004, false);
        ScheduledEvent scheduled = new ScheduledEvent(1004);

        scheduled.toggle();
        assertTrue(event.isScheduled());

        scheduled.toggle();
        assertFalse(event.isScheduled());
        // After scheduling and unscheduling, the event is no longer listed as scheduled, yet
        // getIds still returns 1004, so the unscheduled row stays behind to be uploaded.
        assertEquals(Collections.emptyList(), ScheduledEvent.loadEventIds(DatabaseProvider.getUserDatabase()));
        assertEquals(Collections.singletonList(1004L), ScheduledEvent.getIds(DatabaseProvider.getUserDatabase()));
    }

    @Test
    public void syncedEventIsScheduledWithoutAnUpload() {
        // save without a toggle stores the event as scheduled, as a schedule that came from the
        // server would be.
        new ScheduledEvent(1005).save();

        assertTrue(new ScheduledEvent(1005).scheduled);
        // Nothing is listed by getIds, so a saved schedule does not wait for an upload.
        assertEquals(Collections.emptyList(), ScheduledEvent.getIds(DatabaseProvider.getUserDatabase()));
    }

    @Test
    public void likeOnThisDeviceCountsInTheArtistsLikes() throws Exception {
        Artist artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, 101, false);
        ContentValues values = new ContentValues();
        values.put("ArtistId", 101);
        values.put("IsLiked", 1);
        // The like row is written through the ArtistLike's own database, as a like made on this
        // device would be.
        new ArtistLike(101).database.insert("ArtistLikes", values);

        artist.refreshLikes();

        // The expected count includes the row just inserted, and the new ArtistLike reads it back
        // as liked.
        assertEquals(121, artist.getLikeCount());
        assertTrue(new ArtistLike(101).liked);
    }
}
