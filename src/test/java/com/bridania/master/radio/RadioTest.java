/*
 * Covers the radio and audio player screens. The radio test registers media info for the
 * configured stream URL, because Robolectric's media player shadow only prepares sources it knows.
 * The AudioPlayerActivity intent carries "type" and "data": type 0 with a Spotify link is handed
 * on as ACTION_VIEW, and type 1 is a SoundCloud user name. The SoundCloud tests use a local
 * backend that serves tracks, a set and a package with a replaced artist link, and poll until the
 * player is playing or an empty text shows.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Before
    public void setUp() throws Exception {
        // Only fresh databases are needed here; the SoundCloud tests start their own backend.
        FreshDatabases.start();
    }

    @Test
    public void radioPlaysTheStreamOfTheSettings() {
        final String stream = "http://radio.example/live.mp3";
        AppSettings.getAppConfig().store("RadioStreamUrl", stream);
        // The shadow player can only prepare a known source; this one reports 60000 ms of audio
        // and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(stream)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        final RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        // Runs the posted prepare and start work so the player is playing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.player.isPlaying());
        // The now-playing line for the radio stream shows the configured app name.
        assertEquals(AppSettings.getAppConfig().getAppName(), activity.nowPlayingText.getText().toString());
    }

    @Test
    public void spotifyMusicIsHandedToTheAppThatOpensIt() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                .putExtra("type", 0).putExtra("data", "https://open.spotify.com/artist/1");
        final AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();

        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://open.spotify.com/artist/1", opened.getDataString());
        // The activity forwards the link to whichever app handles ACTION_VIEW and finishes itself
        // instead of playing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundCloudPlaysTheFestivalsStreamableTracksAndAnArtistsSet() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final BackendServer server = Backend.start(app);
        try {
            // The two festival-account tracks differ in the streamable flag; only the track passed
            // true is expected in the list.
            server.putSoundCloudTrack("harbourlights", "Pier Session", 180000, true, "", new byte[1]);
            server.putSoundCloudTrack("harbourlights", "Soundcheck", 60000, false, "", new byte[1]);
            // The set is built from the track that putSoundCloudTrack returns, so playing the set
            // starts "Last Crossing".
            server.putSoundCloudSet("https://soundcloud.com/nightferry/sets/late-slot",
                    server.putSoundCloudTrack("nightferry", "Last Crossing", 240000, true, "", new byte[1]));
            // The bundled package is served with the artist's SoundCloud link replaced by the set
            // URL, so artist 103's detail screen points at the set.
            server.putPackage(Backend.APP_ID, "en", Backend.bundledPackage(app)
                    .replace("http://soundcloud.example/nightferry", "https://soundcloud.com/nightferry/sets/late-slot"));
            // Accepts any data source, since track stream URLs come from the server and are not
            // known in advance.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

            final Activity landing = AppStart.launch();
            // The festival list labels each track as "title - user", and the non-streamable track
            // is left out.
            final AudioPlayerActivity festival = playing(AppStart.tap(landing, "SoundCloud"));
            assertTrue(AppStart.visibleTexts(festival).contains("Pier Session - harbourlights"));
            assertFalse(AppStart.visibleTexts(festival).contains("Soundcheck - harbourlights"));

            final Activity artist = AppStart.start(ArtistDetailActivity.intentForArtist(landing, 103));
            // The SoundCloud container only appears once the artist detail has loaded, so the test
            // polls for it before clicking.
            Backend.waitFor(() -> artist.findViewById(R.id.artist_detail_about_soundcloud_container) != null);
            artist.findViewById(R.id.artist_detail_about_soundcloud_container).performClick();
            // The click starts another activity, which is launched so that the set plays.
            final AudioPlayerActivity set = playing(AppStart.start(AppStart.awaitNextActivity(artist, 50)));
            assertEquals("Last Crossing", set.nowPlayingText.getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Casts the activity, then waits until its player exists and reports playing.
     */
    private static AudioPlayerActivity playing(Activity activity) throws Exception {
        final AudioPlayerActivity player = (AudioPlayerActivity) activity;
        Backend.waitFor(() -> player.player != null && player.player.isPlaying());
        return player;
    }

    @Test
    public void soundCloudArtistWithoutTracksSaysSo() throws Exception {
        final BackendServer server = Backend.start(RuntimeEnvironment.getApplication());
        try {
            // no tracks are put for the user, so the lookup fails
            AppSettings.getAppConfig().store("GP_SOUNDCLOUD_API_URL", server.getUrl());
            final Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                    .putExtra("type", 1).putExtra("data", "harbourlights");
            final AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();

            final String none = activity.getString(R.string.empty_list);
            // Polls for up to 100 rounds of 50 ms, about five seconds, idling the main looper each
            // time so the background result reaches the text view.
            for (int i = 0; i < 100 && !none.contentEquals(activity.nowPlayingText.getText()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(none, activity.nowPlayingText.getText().toString());
        } finally {
            server.stop();
        }
    }
}
