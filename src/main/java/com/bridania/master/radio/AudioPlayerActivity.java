/*
 * Drives one MediaPlayer behind a small layout built in code: a play button, a now-playing text
 * and a track list. onCreate picks the source from the intent. Resolved tracks go through
 * showTracks, and playTrack or play swap in a fresh player for each stream. The player calls back
 * onPrepared, onCompletion and onError, which start playback, advance to the next track or drop
 * the player. updatePlayButton mirrors player and prepared after each change, and subclasses can
 * call play directly with their own stream.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.soundcloud.SoundCloudClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an artist's music. Extra "type" 1 resolves "data" (a SoundCloud URL or user name) into its
 * tracks, lists them and plays them in turn with MediaPlayer; type 0 hands the Spotify link in
 * "data" on to whatever app opens it.
 */
public class AudioPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = AudioPlayerActivity.class.getSimpleName();

    /**
     * Null whenever nothing is loaded. The prepared flag tells whether the current player may be
     * started or paused.
     */
    protected MediaPlayer player;
    protected TextView nowPlayingText;
    private ImageButton playButton;
    private ListView trackList;
    private List<Track> tracks = new ArrayList<Track>();
    /**
     * Index of the playing entry in tracks. It stays -1 when play is called directly, as
     * RadioActivity does, so completion then does not advance.
     */
    private int currentTrack = -1;
    private boolean prepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(createPlayerView());

        // A missing extra reads as -1, which matches neither branch and leaves the empty player on
        // screen; so does type 1 without data.
        final int type = getIntent().getIntExtra("type", -1);
        final String data = getIntent().getStringExtra("data");

        if (type == 0) {
            setTitle(R.string.spotify);
            if (data != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
            }
            // Type 0 always closes this screen, whether or not a link was handed on.
            finish();
        } else if (type == 1 && data != null) {
            setTitle(R.string.soundcloud);
            SoundCloudClient.resolveTracks(data, new SoundCloudClient.TracksCallback() {
                @Override
                public void onTracks(ArrayList<Track> resolved) {
                    showTracks(resolved);
                }

                @Override
                public void onFailure() {
                    showTracks(new ArrayList<Track>());
                }
            });
        }
    }

    private View createPlayerView() {
        // 8 dp converted to pixels for this screen, for example 16 px at a density of 2.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        final LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(padding, padding, padding, padding);

        playButton = new ImageButton(this);
        playButton.setImageResource(R.drawable.play_btn);
        playButton.setBackgroundColor(0);
        // The button stays disabled until a player reports that it is prepared.
        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        controls.addView(playButton);

        nowPlayingText = new TextView(this);
        nowPlayingText.setPadding(padding, 0, 0, 0);
        nowPlayingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        controls.addView(nowPlayingText);

        trackList = new ListView(this);
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playTrack(position);
            }
        });

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(controls);
        // A height of 0 with weight 1 lets the list take all the height left under the controls.
        layout.addView(trackList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    /**
     * Lists the tracks and starts the first one. With none, the list's place says so.
     */
    final void showTracks(List<Track> resolved) {
        // The lookup can answer after the user has left, and the result is then dropped instead of
        // starting playback.
        if (isFinishing()) {
            return;
        }
        tracks = resolved;

        final List<String> labels = new ArrayList<String>();
        for (Track track : tracks) {
            // A track with an artist reads, for example, "Song - Band"; without one, only the
            // title is shown.
            labels.add(track.artistName == null ? track.title : track.title + " - " + track.artistName);
        }
        trackList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));

        if (tracks.isEmpty()) {
            nowPlayingText.setText(R.string.empty_list);
        } else {
            playTrack(0);
        }
    }

    /**
     * The position must be a valid index into the current tracks.
     */
    final void playTrack(int position) {
        currentTrack = position;
        final Track track = tracks.get(position);
        play(track.streamUrl, track.title);
    }

    /**
     * Starts streaming url from the beginning, in place of whatever played before.
     */
    protected final void play(String url, CharSequence title) {
        // Releasing first frees the old stream and clears prepared before the new player is built.
        releasePlayer();
        nowPlayingText.setText(title);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this, Uri.parse(url));
            // Preparation runs in the background, and onPrepared starts playback when it finishes.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + url, e);
            // A stream that cannot be set leaves no player, so the button turns disabled.
            releasePlayer();
        }
    }

    final void togglePlayback() {
        // Taps made before preparation, or with no player, are ignored.
        if (player == null || !prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayButton();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        updatePlayButton();
    }

    /**
     * A finished track is followed by the next one in the list; the last one stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // For example, with three tracks, finishing index 1 plays index 2, while finishing index 2
        // only updates the button.
        if (currentTrack >= 0 && currentTrack + 1 < tracks.size()) {
            playTrack(currentTrack + 1);
        } else {
            updatePlayButton();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra);
        releasePlayer();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards; the failed player has already been released.
        return true;
    }

    /**
     * Called after each state change, so the button is enabled only for a prepared player and
     * shows pause only while audio plays.
     */
    private void updatePlayButton() {
        playButton.setEnabled(player != null && prepared);
        playButton.setImageResource(player != null && player.isPlaying() ? R.drawable.pause_btn : R.drawable.play_btn);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        updatePlayButton();
    }

    @Override
    public void onDestroy() {
        // Releasing here frees the media resources when the screen goes away.
        releasePlayer();
        super.onDestroy();
    }
}
