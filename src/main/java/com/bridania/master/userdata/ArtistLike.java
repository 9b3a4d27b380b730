package com.bridania.master.userdata;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;

import java.util.List;

/**
 * The user's like of one artist, from the ArtistLikes table of the user database. The callers
 * write the row themselves. liked/isLiked, dirty/isDirty and likedTime/timestamp hold the same
 * values.
 */
public final class ArtistLike {

    public final Database database;
    public final long artistId;
    public boolean isLiked;
    public boolean liked;
    public boolean isDirty;
    public boolean dirty;
    /**
     * When the like last changed, in seconds.
     */
    public long likedTime;
    public long timestamp;

    /**
     * Reads the stored like; an artist without a row is not liked.
     */
    public ArtistLike(long artistId) {
        this.artistId = artistId;
        this.database = DatabaseProvider.getUserDatabase();
        Cursor c = database.rawQuery("SELECT IsLiked, IsDirty, LikedTime FROM ArtistLikes WHERE ArtistId=?", new String[]{String.valueOf(artistId)});
        try {
            if (c.moveToFirst()) {
                isLiked = liked = c.getInt(0) == 1;
                isDirty = dirty = c.getInt(1) == 1;
                likedTime = timestamp = c.getLong(2);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Artists whose like change is not uploaded yet.
     */
    public static List<Long> getIds(Database db) {
        return ModelQueries.readIdList(db.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsDirty=1"));
    }

    /**
     * Every artist that has a row, liked or not, so a caller knows whether to update or insert.
     */
    public static List<Long> getLikedArtistIds(Database db) {
        return ModelQueries.readIdList(db.rawQuery("SELECT ArtistId FROM ArtistLikes"));
    }
}
