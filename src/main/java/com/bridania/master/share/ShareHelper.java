/*
 * Builds a text-and-link share for a profile item: the item's fields are packed into one string, a
 * short-link service is asked for a link to it, and the system share chooser is opened with a
 * message plus that link. shareItem shows the loading dialog, builds and URL-encodes the payload,
 * then runs ShortenUrlTask. The task calls shortenUrl off the main thread and passes the result to
 * a ShareCallback. Its success path formats the message with buildShareMessage. Each callback path
 * dismisses the dialog before anything else.
 */
package com.bridania.master.share;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapLocation;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.profile.ProfileTitled;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.ShareType;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.LoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	public static final String TAG = ShareHelper.class.getSimpleName();
	
	private Context context;

	private LoadingDialog progressDialog;
	
	/**
	 * With a null context, both context and progressDialog stay null, so shareItem and
	 * buildShareMessage can only be used on helpers built with a real context.
	 */
	public ShareHelper(Context context) {
		if( context != null ) {
			this.context = context;
			progressDialog = new LoadingDialog(context);
			// The dialog cannot be dismissed by the user; only the ShareCallback paths in
			// shareItem close it.
			progressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Runs the network call in doInBackground and hands the outcome to the callback on the main
	 * thread: a non-null link goes to onSuccess and null goes to onError.
	 */
	private final class ShortenUrlTask extends AsyncTask<String, Void, String> {
		private ShareCallback callback;

	    ShortenUrlTask(ShareCallback callback) {
	    	this.callback = callback;
	    }
	    
	    @Override
	    protected String doInBackground(String... urls) {
	    	return shortenUrl(urls);
	    }
	    
	    @Override
	    protected void onPostExecute(String url) {
	        // Exceptions thrown inside the callback are printed and swallowed here, so a failing
	        // share never reaches the task framework.
	        try {
				if( url != null ) {
					callback.onSuccess(url);
				}
				else {
					callback.onError();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null input becomes an empty string. Text longer than 1300 characters is cut to 1297
	 * characters plus "...", so a 1500-character description ends up exactly 1300 long.
	 */
	private static String htmlToText(String html) {
		String text = Html.fromHtml((html != null ? html : "")).toString(); 
		if( text.length() > 1300 )
			text = text.substring(0, 1297) + "...";
		return text;
	}

    /**
     * Only urls[0] is used, and it is appended as-is, so the caller must already have encoded it.
     * With the flag off, no request is sent and an empty link is returned.
     */
    private static String shortenUrl(String[] urls) {
    	if (!AppSettings.getAppPreferences().getBoolean(AppResources.FeatureFlags.AP_SHOW_SHORTLINK_IN_SHARE_MESSAGE)) {
    		return "";
    	}
    	HttpParams httpParams = AppUtils.createHttpParams();
    	HttpClient client = new DefaultHttpClient(httpParams);
    	HttpPost request;
    	String shortUrl = null;

    	// The response body is parsed as a JSON object whose "shorturl" field is the link.
    	request = new HttpPost(AppSettings.getInstance().getString(R.string.GP_SHORT_LINK_API_URL) + "?signature=YOUR_SIGNATURE&action=shorturl&format=json&url=http://share.example/?params=" + urls[0]);

    	try {
    		HttpResponse response = client.execute(request);
    		JSONObject jso = new JSONObject(EntityUtils.toString(response.getEntity()));

    		// With the flag off, the share message gets an empty short link
    		if (!AppSettings.getAppPreferences().getBoolean(AppResources.FeatureFlags.AP_SHOW_SHORTLINK_IN_SHARE_MESSAGE))
    		{
    			shortUrl = "";
    		}
    		else
    		{
    			// If any caught exception occurs, shortUrl stays null, and ShortenUrlTask turns
    			// that into onError.
    			shortUrl = jso.getString("shorturl");
    		}
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParseException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	} finally {
    		// Each call creates its own client, and the finally block shuts its connection manager
    		// down after both success and failure.
    		client.getConnectionManager().shutdown();
    	}

    	return shortUrl;
    }
    
    /**
     * Before encoding, '&' becomes "and", and spaces and newlines become "%25$"; URLEncoder then
     * percent-encodes those inserted characters too. For example, "A & B" becomes "A%25$and%25$B"
     * and then "A%2525%24and%2525%24B".
     */
    private static String urlEncode(String url) {
		url = url.replace("&", "and");
		url = url.replace(" ", "%25$");
		url = url.replace("\n", "%25$");
		
		try {
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The one-argument encode uses the platform default charset; it is only reached if
			// UTF-8 is reported as unsupported.
			url = URLEncoder.encode(url);
		}
		
		return url;
    }
    
	/**
	 * onSuccess receives the short link, which is empty when the short-link flag is off; onError
	 * is called when shortening produced no link.
	 */
	public interface ShareCallback {
		public void onSuccess(String url);
		public void onError();
	}

	/**
	 * Starts from the default share template and swaps it for the Facebook, Twitter or SMS
	 * template when that type is given; any other type keeps the default.
	 */
	private String buildShareMessage(ProfileTitled item, ShareType shareType) {
		String shareMsg;
		String shareText;

		Context context = this.context;
		shareMsg = context.getResources().getString(StringRes.profile_share_message);
		switch (shareType) {
		case FACEBOOK:
			shareMsg = context.getResources().getString(StringRes.profile_share_message_facebook);
			break;
		case TWITTER:
			shareMsg = context.getResources().getString(StringRes.profile_share_message_twitter);
			break;
		case SMS:
			shareMsg = context.getResources().getString(StringRes.profile_share_message_sms);
			break;
		default:
			break;
		}
		
		// 'ARTIST' is always replaced by the item title. For 'TWITTER_NAME', a non-empty
		// twitter_share_string wins over "@" plus the configured handle. If neither exists, the
		// placeholder is left in the text.
		shareText = shareMsg.replace("'ARTIST'", item.getTitle());
		if(shareText.contains("'TWITTER_NAME'")) {
			if(context.getString(StringRes.twitter_share_string).length()>0) {
				shareText = shareText.replace("'TWITTER_NAME'", context.getString(StringRes.twitter_share_string));
            } else if(AppSettings.getSocialSettings().hasTwitterHandle()) {
				shareText = shareText.replace("'TWITTER_NAME'", "@" + AppSettings.getSocialSettings().getTwitterHandle());
            }
		}

		if(shareText.contains("'TWITTER_HASH'")) {
            shareText = shareText.replace("'TWITTER_HASH'", "#" + AppSettings.getSocialSettings().getTwitterHashtag());
        }

		return shareText;
	}

	/**
	 * Needs a helper built with a non-null context, since it shows the dialog and later starts an
	 * activity through that context.
	 */
	public final void shareItem(final ProfileTitled item) {
		ShareCallback callback = new ShareCallback() {
			@Override
			public final void onSuccess(String shortUrl) {
				progressDialog.dismiss();

                //TODO: think about this, right now we bring up default share with no regard to type (facebook, twitter)
				String extraShareText;
				
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				
				// The message always uses the GENERIC template, whatever network the user later
				// picks, followed by a newline and the short link.
				extraShareText = buildShareMessage(item, ShareType.GENERIC) + "\n" + shortUrl;
				
				sendIntent.putExtra(Intent.EXTRA_TEXT, extraShareText);
				// The chooser is created with a null title, so the platform's default chooser
				// heading is used.
				context.startActivity( Intent.createChooser(sendIntent, null) );
			}
			
			@Override
			public final void onError() {
				progressDialog.dismiss();
				Log.e(TAG, "Error Shortening Pin.");
			}
		};
		ShortenUrlTask task = new ShortenUrlTask(callback);
		progressDialog.show();

		// Fields are written as key:value pairs joined by "$,$". For example, a POI with app id 5,
		// title Gate and id 12 gives "AppId:5$,$type:location$,$title:Gate$,$MapPinId:12",
		// followed by the optional fields.
		String positionData = "";

		if(item instanceof POI) {
			POI poi = (POI)item;
			
			String appid = String.valueOf(AppSettings.getGlobalPreferences().getAppId());
			String name = poi.getTitle();
			String mappinid = String.valueOf( poi.getId() );
			String image = poi.getBigImageUrl();
			String website = poi.website;
			String lat = String.valueOf(poi.lat);
			String lng = String.valueOf(poi.lng);
			String description = htmlToText(poi.description);
			
			if(appid!=null&&!"".equalsIgnoreCase(appid)) {
				positionData += "AppId:" + appid + "$,$";
			}
			String type = "location";
			if(!"".equalsIgnoreCase(type)) {
				positionData += "type:"+type+"$,$";
			}
			if(name!=null&&!"".equalsIgnoreCase(name)) {
				positionData += "title:" + name + "$,$";
			}
			if(mappinid!=null&&!"".equalsIgnoreCase(mappinid)) {
				// The id field has no trailing separator, so each later optional field starts with
				// "$,$"; keep that when adding fields.
				positionData += "MapPinId:" + mappinid;
			}
			if(website!=null&&!"".equalsIgnoreCase(website)) {
				positionData += "$,$website:" + website;
			}
			if(image!=null&&!"".equalsIgnoreCase(image)) {
				positionData += "$,$image:" + image;
			}
			if(description!=null&&!"".equalsIgnoreCase(description)) {
				positionData += "$,$description:" + description;
			}
			if(lat!=null&&!"".equalsIgnoreCase(lat)) {
				positionData += "$,$Lat:" + lat;
			}
			if(lng!=null&&!"".equalsIgnoreCase(lng)) {
				positionData += "$,$Lng:" + lng;
			}

		} else if (item instanceof Event){

			Event event = (Event) item;
			
			String appid = String.valueOf(AppSettings.getGlobalPreferences().getAppId());
			String name = event.getName();
			// An event's id is written under the ArtistId key.
			String artistid = String.valueOf(event.getId());
			String description = htmlToText(event.description);
			
			if(appid!=null&&!"".equalsIgnoreCase(appid)) {
				positionData += "AppId:" + appid + "$,$";
			}
			String type = "event";
			if(!"".equalsIgnoreCase(type)) {
				positionData += "type:"+type+"$,$";
			}
			if(name!=null&&!"".equalsIgnoreCase(name)) {
				positionData += "title:" + name + "$,$";
			}
			if(artistid!=null&&!"".equalsIgnoreCase(artistid)) {
				positionData += "ArtistId:" + artistid;
			}
			if(description!=null&&!"".equalsIgnoreCase(description)) {
				positionData += "$,$description:" + description;
			}
		} else if (item instanceof Artist){

			Artist artist = (Artist) item;
			
			String appid = String.valueOf(AppSettings.getGlobalPreferences().getAppId());
			String name = artist.getTitle();
			String artistid = String.valueOf(artist.getId());
			String image = artist.imageUrl;
			String website = artist.website;
			String description = htmlToText(artist.description);
			
			if(appid!=null&&!"".equalsIgnoreCase(appid)) {
				positionData += "AppId:" + appid + "$,$";
			}
			String type = "artist";
			if(!"".equalsIgnoreCase(type)) {
				positionData += "type:"+type+"$,$";
			}
			if(name!=null&&!"".equalsIgnoreCase(name)) {
				positionData += "title:" + name + "$,$";
			}
			if(artistid!=null&&!"".equalsIgnoreCase(artistid)) {
				positionData += "ArtistId:" + artistid;
			}
			if(website!=null&&!"".equalsIgnoreCase(website)) {
				positionData += "$,$website:" + website;
			}
			if(image!=null&&!"".equalsIgnoreCase(image)) {
				positionData += "$,$image:" + image;
			}
			if(description!=null&&!"".equalsIgnoreCase(description)) {
				positionData += "$,$description:" + description;
			}
		} else if (item instanceof Stage){

			Stage stage = (Stage) item;
			
			String appid = String.valueOf(AppSettings.getGlobalPreferences().getAppId());
			String name = stage.getTitle();
			String stageid = String.valueOf(stage.getId());
			String lat = String.valueOf(stage.latitude);
			String lng = String.valueOf(stage.longitude);
			String image = stage.bigImageUrl;
			
			if(appid!=null&&!"".equalsIgnoreCase(appid)) {
				positionData += "AppId:" + appid + "$,$";
			}
			String type = "stage";
			if(!"".equalsIgnoreCase(type)) {
				positionData += "type:"+type+"$,$";
			}
			if(name!=null&&!"".equalsIgnoreCase(name)) {
				positionData += "title:" + name + "$,$";
			}
			if(stageid!=null&&!"".equalsIgnoreCase(stageid)) {
				positionData += "StageId:" + stageid;
			}
			if(image!=null&&!"".equalsIgnoreCase(image)) {
				positionData += "$,$image:" + image;
			}
			if(lat!=null&&!"".equalsIgnoreCase(lat)) {
				positionData += "$,$Lat:" + lat;
			}
			if(lng!=null&&!"".equalsIgnoreCase(lng)) {
				positionData += "$,$Lng:" + lng;
			}
		} else if(item instanceof MapLocation) {
			MapLocation location = (MapLocation) item;

			String appid = String.valueOf(AppSettings.getGlobalPreferences().getAppId());
			String name = location.getTitle();
			String locationid = String.valueOf(location.getId());
			String lat = String.valueOf(location.latitude);
			String lng = String.valueOf(location.longitude);
			// A MapLocation supplies no website or image, so these start as empty literals.
			String website = "";
			String image = "";
			String description = htmlToText(location.description);
			
			if(appid!=null&&!"".equalsIgnoreCase(appid)) {
				positionData += "AppId:" + appid + "$,$";
			}
			String type = "location";
			if(!"".equalsIgnoreCase(type)) {
				positionData += "type:"+type+"$,$";
			}
			if(name!=null&&!"".equalsIgnoreCase(name)) {
				positionData += "title:" + name + "$,$";
			}
			if(locationid!=null&&!"".equalsIgnoreCase(locationid)) {
				positionData += "MapPinId:" + locationid;
			}
			if(website!="") {
				positionData += "$,$website:";
			}
			if(image!="") {
				positionData += "$,$image:";
			}
			if(description!=null&&!"".equalsIgnoreCase(description)) {
				positionData += "$,$description:" + description;
			}
			if(lat!=null&&!"".equalsIgnoreCase(lat)) {
				positionData += "$,$Lat:" + lat;
			}
			if(lng!=null&&!"".equalsIgnoreCase(lng)) {
				positionData += "$,$Lng:" + lng;
			}
		} else {
			// Item types other than the five handled ones produce a null payload.
			positionData = null;
		}
		
		// Only a non-null payload is encoded; shortenUrl appends the result directly to its
		// request URL.
		if (positionData != null) {
			positionData = urlEncode(positionData);
		}

		AppUtils.executeAsyncTask( task, positionData );
	}
}
