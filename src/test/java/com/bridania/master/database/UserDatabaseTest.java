/*
 * Writes a scheduled event and a liked artist into the user database, closes that database and
 * opens its file again through FreshDatabases.reopenUserDatabase, then reads both back through the
 * two id queries of ScheduledEvent and of ArtistLike. Each query has to return exactly the one
 * stored id from the reopened database.
 */
package com.bridania.master.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.bridania.master.userdata.ArtistLike;
import com.bridania.master.userdata.ScheduledEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
    }

    @Test
    public void scheduledEventAndLikedArtistSurviveAReopen() {
        // Toggling an unscheduled event schedules it.
        new ScheduledEvent(1001).toggle();
        // The artist screen writes a like itself.
        ArtistLike like = new ArtistLike(101);
        // The row is written through the like's own database handle, so it lands in the same user
        // database file that is reopened below.
        ContentValues values = new ContentValues();
        values.put("ArtistId", 101);
        values.put("IsLiked", 1);
        values.put("IsDirty", 1);
        values.put("LikedTime", 1815700000L);
        like.database.insert("ArtistLikes", values);

        // Closes the old connection first, so the reads below come from the file and not from an
        // open connection.
        Database reopened = FreshDatabases.reopenUserDatabase();

        assertEquals(Collections.singletonList(1001L), ScheduledEvent.loadEventIds(reopened));
        assertEquals(Collections.singletonList(1001L), ScheduledEvent.getIds(reopened));
        assertEquals(Collections.singletonList(101L), ArtistLike.getLikedArtistIds(reopened));
        assertEquals(Collections.singletonList(101L), ArtistLike.getIds(reopened));
    }
}
