/*
 * Fetches track lists from the SoundCloud API for a full soundcloud.com URL or a bare user name.
 * Each request goes through UrlFetchTask on the AsyncTask thread pool. The task returns the
 * response body, or null on failure, to a StringCallback on the main thread. The callback parses
 * the body with parseTracks and reports through TracksCallback or BooleanCallback.
 */
package com.bridania.master.soundcloud;

import android.net.Uri;
import android.os.AsyncTask;

import com.bridania.master.AppResources.StringRes;
import com.bridania.master.radio.Track;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundCloudClient {
	public static final String TAG = SoundCloudClient.class.getSimpleName();
	
	/**
	 * Both strings are built once, when the class loads, from global preferences. The "?" form is
	 * for URLs that have no query yet, such as stream_url; the "&" form extends the resolve URL's
	 * existing query.
	 */
	public static final String clientIdQuery = "?client_id="+AppSettings.getGlobalPreferences().getString(StringRes.GP_KEYS_SOUNDCLOUD_CLIENT_ID);
	public static final String clientIdParam = "&client_id="+AppSettings.getGlobalPreferences().getString(StringRes.GP_KEYS_SOUNDCLOUD_CLIENT_ID);

	/**
	 * A value containing "soundcloud.com" is treated as a full URL: it is encoded and resolved,
	 * and the response must be an object with a "tracks" array. Any other value is used as a user
	 * path whose /tracks resolve returns a bare array. A null value fails at the contains check.
	 */
	public static void resolveTracks(final String soundcloudUrl, final TracksCallback callback) {
		
		if(soundcloudUrl.contains("soundcloud.com")) {
			String url = AppSettings.getAppConfig().getSoundCloudApiUrl() + "/resolve.json?url=" + Uri.encode(soundcloudUrl) + clientIdParam;
	    	UrlFetchTask task = new UrlFetchTask( url, new UrlFetchTask.StringCallback() {
		    	@Override
		        public final void onResult(String result) {
		    		boolean success = false;
		    		if( result != null ) {
		    			try {
		    				JSONObject playlist = new JSONObject( result );
			    			JSONArray jsonTracks = playlist.getJSONArray("tracks");
			    			ArrayList<Track> tracks = parseTracks(jsonTracks);
			    			callback.onTracks(tracks);
			    			success = true;
		    			}
		    			catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    		// onFailure fires for a null body or any exception during parsing; an
		    		// exception thrown by onTracks itself also ends here, after onTracks has
		    		// already been called.
		    		if( success == false )
		    			callback.onFailure();
		        }
		    });
			task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		}
		else {
			String url = AppSettings.getAppConfig().getSoundCloudApiUrl() + "/resolve.json?url=http://soundcloud.com/" + soundcloudUrl + "/tracks" + clientIdParam;
	    	UrlFetchTask task = new UrlFetchTask( url, new UrlFetchTask.StringCallback() {
		    	@Override
		        public final void onResult(String result) {
		    		boolean success = false;
		    		if( result != null ) {
		    			try {
			    			JSONArray jsonTracks = new JSONArray( result );
			    			ArrayList<Track> tracks = parseTracks(jsonTracks);
			    			callback.onTracks(tracks);
			    			success = true;
		    			}
		    			catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    		if( success == false )
		    			callback.onFailure();
		        }
		    });
			task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		}


	}
	
	/**
	 * Keeps only tracks whose "streamable" flag is true and appends the client id to each stream
	 * URL. Because one try surrounds the whole loop, a track missing a required key ends parsing,
	 * and only the tracks gathered before it are returned. Both artwork fields come from
	 * artwork_url.
	 */
	private static ArrayList<Track> parseTracks(JSONArray jsonTracks) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		
		try {
			for( int i = 0; i < jsonTracks.length(); i++ ) {
				JSONObject jsonTrack = jsonTracks.getJSONObject(i);
				boolean streamable = jsonTrack.getBoolean("streamable");
				if( streamable ) {
					Track track = new Track();
					track.duration = jsonTrack.getLong("duration");
					track.title = jsonTrack.getString("title");
					track.streamUrl =  jsonTrack.getString("stream_url") + clientIdQuery;
					track.artworkUrl = jsonTrack.getString("artwork_url");
					track.thumbnailUrl = jsonTrack.getString("artwork_url");
					track.artistName = jsonTrack.getJSONObject("user").getString("username");
					tracks.add(track);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return tracks;
	}

	/**
	 * Reports true only when the user's /tracks response parses to at least one streamable track;
	 * a null body or a parse error gives false. onCheck is called exactly once either way.
	 */
	public static void hasTracks(final String username, final BooleanCallback callback) {
		String url = AppSettings.getAppConfig().getSoundCloudApiUrl() + "/resolve.json?url=http://soundcloud.com/" + username + "/tracks" + clientIdParam;
    	UrlFetchTask task = new UrlFetchTask( url, new UrlFetchTask.StringCallback() {
	    	@Override
	        public final void onResult(String result) {
	    		boolean success = false;
	    		if( result != null ) {
	    			try {
		    			JSONArray jsonTracks = new JSONArray( result );
		    			ArrayList<Track> tracks = parseTracks(jsonTracks);
		    			if( tracks.size() > 0 ) success = true;
	    			}
	    			catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		callback.onCheck(success);
	        }
	    });
		task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}
	
	private static final class UrlFetchTask extends AsyncTask<Void, Void, String> {
	    interface StringCallback {
	    	public void onResult(String result);
	    }
	    
	    private String url;
	    private StringCallback callback;
	    
	    UrlFetchTask(String url, StringCallback callback) {
	    	this.url = url;
	    	this.callback = callback;
	    }
	    
	    /**
	     * Returns null when no stream is opened or reading fails, so callers treat null as the
	     * sole failure signal.
	     */
	    @Override
	    protected final String doInBackground(Void... params) {
	    	try {
	    		InputStream in = AppUtils.openConnectionStream( url );
	    		if( in != null )
	    			return AppUtils.readStreamToString( in );
	    		else
	    			return null;
	    	} catch (IOException e) {
	    		return null;
	    	}
	    }
	    
	    @Override
	    protected final void onPostExecute(String result) {
	    	callback.onResult(result);
	    }
	}

	public interface TracksCallback {
		public void onTracks(ArrayList<Track> tracks);
		public void onFailure();
	}
	
	public interface BooleanCallback {
		public void onCheck(boolean check);
	}
}
