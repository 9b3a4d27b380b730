/*
 * Turns a row of the Artists table into an Artist through ArtistTable.fromCursor. That method
 * copies columns into fields, picks an image, and derives the displayed like count from the stored
 * Likes plus the device-local ArtistLike state. refreshLikes repeats that last step after the user
 * changes a like. The has* checks let screens test whether a link field is non-empty.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.ProfileTitled;
import com.bridania.master.userdata.ArtistLike;

import java.util.Arrays;
import java.util.Collection;

/**
 * One row of the Artists table. Some screens name the same value differently, so bio, biography
 * and description hold the same text, as do the pairs soundcloud/soundcloudUrl,
 * website/websiteUrl and youtubeId/youtubeVideoId.
 */
public class Artist extends Model implements ProfileTitled, DiscoverItem {

    /**
     * The one table instance. DefaultModelLoader lists it first among its tables, so its load
     * sends ARTIST lookups here.
     */
    public static final ArtistTable TABLE = new ArtistTable();

    private long artistId;
    private String name;
    /**
     * The Likes column as stored; likeCount is derived from it and is written only by
     * refreshLikes.
     */
    private long likes;
    private long likeCount;

    /**
     * True for artists listed in the lineup (IsLineup).
     */
    public boolean active;
    public String imageUrl;
    public String bio;
    public String biography;
    public String description;
    public String twitterHandle;
    public String soundcloud;
    public String soundcloudUrl;
    public String spotifyUrl;
    public String instagramUrl;
    public String facebookUrl;
    public String website;
    public String websiteUrl;
    public String youtubeId;
    public String youtubeVideoId;

    /**
     * Set by the lineup screens that group artists by event type; not read from the row.
     */
    public EventType eventType;

    /**
     * Private, so instances come only from ArtistTable.fromCursor.
     */
    private Artist() {
    }

    @Override
    public long getId() {
        return artistId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.ARTIST;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getTitle2() {
        return getTitle();
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The stored like count plus one when the user likes the artist on this device.
     */
    public long getLikeCount() {
        return likeCount;
    }

    /**
     * Reads the user's like again, after it was changed.
     */
    public void refreshLikes() {
        // A new ArtistLike is read on each call, so the current like state is used. Likes of 41
        // gives 42 when the user likes the artist and 41 otherwise.
        likeCount = likes + (new ArtistLike(artistId).isLiked ? 1 : 0);
    }

    public boolean hasTwitter() {
        return !TextUtils.isEmpty(twitterHandle);
    }

    public boolean hasSoundcloud() {
        // Only soundcloudUrl is checked. fromCursor gives it the same value as soundcloud, and the
        // same holds for websiteUrl and youtubeId in the checks below, so both fields must be kept
        // in step if a screen reassigns one.
        return !TextUtils.isEmpty(soundcloudUrl);
    }

    public boolean hasSpotify() {
        return !TextUtils.isEmpty(spotifyUrl);
    }

    public boolean hasInstagram() {
        return !TextUtils.isEmpty(instagramUrl);
    }

    public boolean hasFacebook() {
        return !TextUtils.isEmpty(facebookUrl);
    }

    public boolean hasWebsite() {
        return !TextUtils.isEmpty(websiteUrl);
    }

    public boolean hasYoutube() {
        return !TextUtils.isEmpty(youtubeId);
    }

    /**
     * The Artists table itself is created by AppDatabase.
     */
    public static final class ArtistTable extends ModelTable {

        private ArtistTable() {
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("ArtistName", new StringColumn("ArtistName"));
            addColumn("ArtistTitle", new StringColumn("ArtistTitle"));
            addColumn("ArtistCompany", new StringColumn("ArtistCompany"));
            addColumn("Likes", new IntegerColumn("Likes"));
            addColumn("IsFeatured", new BooleanColumn("IsFeatured"));
            addColumn("FeaturedSortOrder", new IntegerColumn("FeaturedSortOrder"));
            addColumn("ArtistBio", new StringColumn("ArtistBio"));
            addColumn("ShoutOut", new StringColumn("ShoutOut"));
            addColumn("Twitter", new StringColumn("Twitter"));
            addColumn("SoundCloud", new StringColumn("SoundCloud"));
            addColumn("SpotifyTrackUri", new StringColumn("SpotifyTrackUri"));
            addColumn("InstagramUrl", new StringColumn("InstagramUrl"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("Video", new StringColumn("Video"));
            addColumn("Website", new StringColumn("Website"));
            addColumn("OriginalImage", new StringColumn("OriginalImage"));
            addColumn("MasterImage", new StringColumn("MasterImage"));
            addColumn("ListViewImage", new StringColumn("ListViewImage"));
            addColumn("SmallImage", new StringColumn("SmallImage"));
            addColumn("BigImage", new StringColumn("BigImage"));
            addColumn("IsLineup", new BooleanColumn("IsLineup"));
            addColumn("IsMultiArtist", new BooleanColumn("IsMultiArtist"));
            addColumn("Facebook", new StringColumn("Facebook"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.ARTIST;
        }

        @Override
        public String getTableName() {
            return "Artists";
        }

        @Override
        public String getPrimaryKey() {
            return "ArtistId";
        }

        @Override
        public Artist fromCursor(Cursor c) {
            // Column keys match the names registered in the constructor; changing one requires
            // changing both.
            Artist o = new Artist();
            o.artistId = getLong(c, "ArtistId");
            o.name = getString(c, "ArtistName");
            o.likes = getLong(c, "Likes");
            o.active = getBoolean(c, "IsLineup");
            String bigImage = getString(c, "BigImage");
            // BigImage is preferred and ListViewImage is used only when BigImage is null. An empty
            // BigImage string is not null, so it is kept.
            o.imageUrl = bigImage != null ? bigImage : getString(c, "ListViewImage");
            // The chained assignment gives all three fields the same string.
            o.bio = o.biography = o.description = getString(c, "ArtistBio");
            o.twitterHandle = getString(c, "Twitter");
            o.soundcloud = o.soundcloudUrl = getString(c, "SoundCloud");
            o.spotifyUrl = getString(c, "SpotifyTrackUri");
            o.instagramUrl = getString(c, "InstagramUrl");
            o.facebookUrl = getString(c, "Facebook");
            o.website = o.websiteUrl = getString(c, "Website");
            o.youtubeId = o.youtubeVideoId = getString(c, "Video");
            // This must come after artistId and likes are set, because refreshLikes reads both.
            o.refreshLikes();
            return o;
        }
    }
}
