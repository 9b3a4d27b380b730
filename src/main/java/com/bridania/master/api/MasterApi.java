/*
 * Wraps the app's backend calls as static methods that build Volley JSON requests and add them to
 * one shared request queue, reporting results through the small callback interfaces below. Session
 * state lives in the SessionStore: storeSession writes the user id and tokens from sign-in
 * responses, and ensureLoggedIn first creates an anonymous session when the device is online but
 * holds no access token. Facebook sign-up falls back to sign-in when the server answers with no
 * body. refreshSession waits synchronously on a future and, on failure, tries Facebook re-login or
 * clears the token. Fetched push notifications are copied into the local News table.
 */
package com.bridania.master.api;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;
import com.bridania.master.model.NewsItem;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterApi<T> {
	public static final String TAG = MasterApi.class.getSimpleName();
	/**
	 * Used by postJsonForMessage; onFailure receives the server's ResponseMessage text, or null
	 * when there is no response body or it cannot be parsed.
	 */
	public interface MessageCallback{
		void onSuccess();
		void onFailure(String msg);
	}

	/**
	 * Reports only success or failure with no payload; results such as tokens or share codes are
	 * written to the SessionStore before onSuccess fires.
	 */
	public interface ResultCallback{
		void onSuccess();
		void onFailure();
	}

	/**
	 * Signals that the session check in ensureLoggedIn has finished, whether or not an anonymous
	 * session was actually obtained.
	 */
	public interface ReadyCallback {
		void onReady();
	}

	/**
	 * Appends a trailing slash when missing so relative paths like "users/sign_in" join onto the
	 * configured API URL without losing a separator.
	 */
	private static String getBaseUrl() {
		String baseUrl = AppSettings.getInstance().getApiUrl();
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		return baseUrl;
	}

	/**
	 * Posting here with an empty body returns a new user id and tokens, which postToUrl stores;
	 * ensureLoggedIn relies on this.
	 */
	public static String getAnonymousUserUrl() {
		return getBaseUrl() + "users/anonymous";
	}

	private static String getSignInUrl() {
		return getBaseUrl() + "users/sign_in";
	}

	/***
	 * Builds the url required to access versioned app data
	 * @return URL to app API for versioned data, of the form:
	 * &lt;app url&gt;/&lt;app id&gt;/1/
	 */
	public static String getVersionedUrl(){

		String baseUrl=AppSettings.getInstance().getAppUrl();
		String appId = String.valueOf(AppSettings.getInstance().getAppId());
		// Each call also calls touch() on the session store as a side effect, before the URL is
		// built.
		AppSettings.getSessionStore().touch();
		if(!baseUrl.endsWith("/")) baseUrl=baseUrl+"/";
		// For example an app URL of ".../apps" and app id 7 produce ".../apps/7/1/"; the slash is
		// added first so the id is never glued to the base.
		return baseUrl + appId + "/" + "1" + "/";
	}

	/**
	 * Posts an empty JSON object and, on success, stores the session from the response before
	 * calling back. When offline it fails at once without queuing anything.
	 */
	public static void postToUrl(final Context context, String url, final ResultCallback callback){

		BaseJsonRequest jsonReq = new BaseJsonRequest(Request.Method.POST, url,
				new JSONObject(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				storeSession(response);

				callback.onSuccess();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		});

		jsonReq.setRetryPolicy(new BackoffRetryPolicy());

		if(AppUtils.isNetworkConnected(context.getApplicationContext())) {
			RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);
		}
		else {
			callback.onFailure();
		}
	}

	/**
	 * Requests an anonymous session only when online and no access token is held; in every other
	 * case, and even when that request fails, onReady runs so the caller's request is still
	 * queued.
	 */
	private static void ensureLoggedIn(final ReadyCallback callback){

		if(AppUtils.isNetworkConnected(AppContext.context) && AppSettings.getSessionStore().getAccessToken() == null){
			postToUrl(AppContext.context, getAnonymousUserUrl(), new ResultCallback() {
				@Override
				public void onSuccess() {
					callback.onReady();
				}

				@Override
				public void onFailure() {
					callback.onReady();
				}
			});
		}else{
			callback.onReady();
		}
	}

	/**
	 * Sends {"user":{"facebook_token":token}} to the users endpoint; a JSONException while
	 * building it is only printed, so the body may be incomplete.
	 */
	public static void registerWithFacebook(final Context context, final String token, final ResultCallback callback){

		JSONObject jsonUser = new JSONObject();
		final JSONObject jsonData = new JSONObject();

		try {
			jsonUser.put("facebook_token", token);
			jsonData.put("user", jsonUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final BaseJsonRequest jsonReq = new BaseJsonRequest(Request.Method.POST, getBaseUrl() + "users",
				jsonData, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonResponse) {

				// A null body means no user was created here, so the same token and callback are
				// passed to loginWithFacebook to sign in instead.
				if(jsonResponse == null) {
					loginWithFacebook(context, token, callback);
				}
				else {
					storeSession(jsonResponse);
					// The session is stored before marking the user logged in, so the tokens are
					// present by the time callback.onSuccess runs.
					AppSettings.getSessionStore().markLoggedIn();
					callback.onSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		});

		jsonReq.setRetryPolicy(new BackoffRetryPolicy());

		// There is no network check here; offline, ensureLoggedIn calls onReady directly and the
		// request is still queued.
		ensureLoggedIn(new ReadyCallback() {
			@Override
			public void onReady() {
				RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);
			}
		});
	}

	/**
	 * Signs in by sending {"facebook_token":token} to the sign-in URL; on success the returned
	 * session is stored and the user marked logged in.
	 */
	public static void loginWithFacebook(final Context context, String token, final ResultCallback callback) {
		final JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("facebook_token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final GzipJsonRequest jsonReq = new GzipJsonRequest(getSignInUrl(), jsonData,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonResponse) {

						storeSession(jsonResponse);
						AppSettings.getSessionStore().markLoggedIn();
						callback.onSuccess();

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		});

		jsonReq.setRetryPolicy(new BackoffRetryPolicy());

		ensureLoggedIn(new ReadyCallback() {
			@Override
			public void onReady() {
				RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);
			}
		});

	}

	/**
	 * Expects an "id" number and a "token" object holding "body" and "refresh". A missing key
	 * throws and is caught, so fields after it stay unchanged: without "token", the user id is
	 * saved but both tokens keep their old values.
	 */
	private static void storeSession(JSONObject jsonResponse){
		try {
			SessionStore sessionStore = AppSettings.getSessionStore();

			long userId = jsonResponse.getLong("id");
			AppSettings.getSessionStore().setUserId(userId);

			JSONObject tokenJson = jsonResponse.getJSONObject("token");

			if(tokenJson != null){
				String accessToken = tokenJson.getString("body");
				String refreshToken = tokenJson.getString("refresh");

				SessionStore.setAccessToken(accessToken);
				sessionStore.setRefreshToken(refreshToken);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Runs synchronously: it sends the stored refresh token to the sign-in URL and blocks the
	 * calling thread for up to 30 seconds waiting for the response.
	 */
	public static void refreshSession() {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();

		final JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("refresh_token", AppSettings.getSessionStore().getRefreshToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GzipJsonRequest jsonReq = new GzipJsonRequest(getSignInUrl(), jsonData,
				future, future);
		RequestQueue queue=RequestQueueHolder.getInstance(AppContext.context).getRequestQueue();
		queue.add(jsonReq);

		try {
			JSONObject jsonResponse = future.get(30, TimeUnit.SECONDS);// Blocks for at most 30 seconds.
			if (jsonResponse != null) {
				try {
					storeSession(jsonResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			//we failed to use the refresh token. now try re-logging in with Facebook.
			e.printStackTrace();

			// Reached on timeout, interruption or error response. Re-login is tried only when the
			// store allows re-authentication and a current Facebook token exists; otherwise the
			// access token is cleared, and ensureLoggedIn requests an anonymous session whenever
			// getAccessToken() returns null.
			AccessToken at= AccessToken.getCurrentAccessToken();
			String fbToken= at != null ? at.getToken() : null;

			SessionStore sessionStore = AppSettings.getSessionStore();
			if(sessionStore.canReauthenticate() && fbToken !=null){
				// This login is asynchronous, so refreshSession returns before it finishes and the
				// caller is not told its outcome.
				loginWithFacebook(AppContext.context, fbToken, new ResultCallback() {
					@Override
					public void onSuccess() {
						// nothing to do once re-authenticated
					}

					@Override
					public void onFailure() {
						Log.e(TAG,"FACEBOOK RE-AUTH FAILED!");
					}
				});
			} else {
				AppSettings.getSessionStore().setAccessToken(null);
			}
		}
	}

	/**
	 * PUTs the caller's request object unchanged to me/push_device, but only after the
	 * anonymous-session check; offline it fails without queuing.
	 */
	public static void registerPushDevice(final Context context, final JSONObject pushRequest, final ResultCallback callback){

		final BaseJsonRequest jsonReq = new BaseJsonRequest(Request.Method.PUT, getBaseUrl() + "me/push_device",
				pushRequest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				callback.onSuccess();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		});

		jsonReq.setRetryPolicy(new BackoffRetryPolicy());

		if(AppUtils.isNetworkConnected(context.getApplicationContext())) {
			ensureLoggedIn(new ReadyCallback() {
				@Override
				public void onReady() {
					RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);
				}
			});
		}
		else {
			callback.onFailure();
		}
	}

	/**
	 * Builds "<share url>/timelines/<app id>/1" and stores the returned share_code. onSuccess is
	 * called even when share_code is missing, in which case the stored code is left unchanged.
	 */
	public static void fetchShareCode(final Context context, final ResultCallback callback){

		String apiUrl = AppSettings.getInstance().getShareUrl();
		String appId = String.valueOf(AppSettings.getInstance().getAppId());
		if (!apiUrl.endsWith("/")) {
			apiUrl = apiUrl + "/";
		}
		String url = apiUrl + "timelines/" + appId + "/1";

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {

					AppSettings.getSessionStore().setShareCode(response.getString("share_code"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				callback.onSuccess();
			}
		};

		Response.ErrorListener fail = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		};

		BaseJsonRequest jsonReq = new BaseJsonRequest(Request.Method.GET, url, null, success, fail);

		RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);
	}

	/**
	 * Loads the user's push notifications and inserts each into the active app database's News
	 * table, filed under the global app id.
	 */
	public static void fetchPushNotifications(final Context context, final ResultCallback callback){

		BaseJsonRequest jsonReq = new BaseJsonRequest(Request.Method.GET, getBaseUrl() +
				"me/push_notifications", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {

					JSONArray pushNotifications = response.getJSONArray("push_notifications");

					for (int i = 0; i < pushNotifications.length(); i++) {
						JSONObject pushNotif = pushNotifications.getJSONObject(i);

						long id = pushNotif.getLong("id");
						String title = pushNotif.getString("subject");
						String message = pushNotif.getString("message");
						String publishedPost = pushNotif.getString("published_at");
						String createdPost = pushNotif.getString("created_at");

						// Both timestamps are divided by 1000, for example 1500000 becomes 1500,
						// before going into the NewsItem.
						long publishedAt = AppUtils.parseIsoDate(publishedPost) / 1000;
						long createdAt = AppUtils.parseIsoDate(createdPost) / 1000;

						// Filed under the app's id, as GCMIntentService files a received push.
						long appId = AppSettings.getGlobalSettings().getAppId();

						// The server id is negated, so notification 42 is stored as news id -42.
						final long mirrorId = id * -1;
						final NewsItem mirroredPushNotification = new NewsItem(mirrorId, title, message, publishedAt, createdAt, appId);

                        DatabaseProvider.getActiveAppDatabase().insert("News", mirroredPushNotification.toContentValues(new ContentValues()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// onSuccess runs even after a parse or insert failure; rows inserted before the
				// failing entry stay in the database.
				callback.onSuccess();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		});

		jsonReq.setRetryPolicy(new BackoffRetryPolicy());

		RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);

	}

	// Sends the body as text/plain without extra headers.
	public static void postJsonForMessage(Context context, String url, JSONObject jsonData, final MessageCallback callback){

		BaseJsonRequest jsonReq = new BaseJsonRequest(Request.Method.POST, url,
				jsonData, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				callback.onSuccess();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				String msg = null;
				// Only an HTTP error carries a response body; timeouts and connection errors have
				// none, so the callback receives null.
				if(error.networkResponse != null) {
					// Decodes the bytes with the platform default charset.
					String responseBody = new String(error.networkResponse.data);
					msg = parseResponseMessage(responseBody);
				}

				callback.onFailure(msg);
			}
		}){
			@Override
			public String getBodyContentType() {
				return "text/plain";
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();

				return headers;
			}
		};

		RequestQueueHolder.getInstance(context).getRequestQueue().add(jsonReq);
	}

	/**
	 * Returns null when the body is not JSON or has no "ResponseMessage" string.
	 */
	private static String parseResponseMessage(String responseBody){

		String msg = null;

		try {
			JSONObject obj = new JSONObject(responseBody);
			msg = obj.getString("ResponseMessage");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Sends a device-and-Facebook-id capture to exposition 1's analytics endpoint. With no
	 * Facebook id it returns immediately and leaves the pending flag untouched.
	 */
	public static void postAnalytics(final Context context){

		String fbId = AppSettings.getSessionStore().getFacebookId();

		if(fbId == null || fbId.isEmpty()){
			return;
		}

		JSONObject deviceIdWithFB = new JSONObject();

		JSONObject capture = new JSONObject();

		JSONObject analytic = new JSONObject();

		JSONObject root = new JSONObject();

		// The same id fills the "exposition_id" field and the URL path, giving
		// "<base>expositions/1/analytics".
		int EXPID = 1;

		try {
			analytic.put("exposition_id", EXPID);
			deviceIdWithFB.put("device_id", AppSettings.getDeviceInfo().getDeviceId());
			deviceIdWithFB.put("facebook_id", fbId);
			deviceIdWithFB.put("facebook_app_id",AppSettings.getSocialSettings().getFacebookAppId());
			capture.put("device_id_with_facebook_id", deviceIdWithFB);
			analytic.put("capture", capture);
			root.put("analytic", analytic);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = MasterApi.getBaseUrl() + "expositions/" + EXPID + "/analytics";

		final AuthenticatedJsonRequest jsonReq = new AuthenticatedJsonRequest(url, root,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Clearing the pending flag on success and setting it on error lets other
						// code see whether the capture still needs to be sent.
						AppSettings.getSessionStore().setAnalyticsPending(false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				AppSettings.getSessionStore().setAnalyticsPending(true);
			}
		});

		jsonReq.setRetryPolicy(new BackoffRetryPolicy());

		// Offline, nothing is queued and the pending flag keeps its previous value.
		if(AppUtils.isNetworkConnected(context.getApplicationContext())) {
			ensureLoggedIn(new ReadyCallback() {
				@Override
				public void onReady() {
					RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonReq);
				}
			});
		}
	}

}
