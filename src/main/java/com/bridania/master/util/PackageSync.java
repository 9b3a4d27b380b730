/*
 * Loads the app's content package into the model core and sends the user's local state to the
 * server. Constructing the class queues two background tasks. The first fetches the package JSON
 * through the API and imports it into the app database, then fires a completion callback. When the
 * download is missing or empty and the app config uses bundled packages, it imports a bundled
 * asset instead. The second caches tab-activity asset files for every configured app id. The
 * upload task collects likes, menu tries, schedules, social ids and device info into one JSON
 * post, and clears IsDirty on the rows it sent once the server answers HTTP 200.
 */
package com.bridania.master.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.alarm.AlarmScheduler;
import com.bridania.master.AppResources;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.ResponseConsumer;
import com.bridania.master.api.StringErrorEmitter;
import com.bridania.master.assets.AssetInfo;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.POI;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.push.gcm.GcmHelper;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ArtistLike;
import com.bridania.master.userdata.MapPinMenuState;
import com.bridania.master.userdata.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSync {

    final static String logTag = PackageSync.class.getSimpleName();
    /**
     * Asset folder prefix for bundled packages; joined with an app id and packageJsonSuffix it
     * gives, for app id 12, pkgs/12/package.json.
     */
    public static final String packageDirPath = "pkgs" + File.separator;
    public static final String packageJsonSuffix = File.separator + "package.json";

    /**
     * The callback belongs only to the package task; the tab-asset task reports nothing back to
     * the caller.
     */
    public PackageSync(Context context, CompletionCallback callback) {

        AppUtils.executeAsyncTask(new PackageInitTask(context, callback));
        AppUtils.executeAsyncTask(new TabActivitiesUpdateTask());
    }

    /**
     * Startup load of the content package; keeps the context for the connectivity check and the
     * callback to fire in onPostExecute.
     */
    final class PackageInitTask extends AsyncTask {

        Context context;
        CompletionCallback callback;

        public PackageInitTask(Context context, CompletionCallback callback) {

            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ModelCore modelCore = ModelCore.getInstance();
            // Caches are emptied before any package is imported, so models loaded afterwards are
            // read again from the database.
            ModelCore.clearCaches();

            // Receives the package text from the network path, from the error path through
            // StringErrorEmitter, or null when offline; null and empty are handled alike as no
            // downloaded package.
            final PackageCallback packageCallback = new PackageCallback(){
                @Override
                public void onPackageReady(String response) {
                    InputStream stream = null;
                    InputStream assetStream;

                    final int appId = AppSettings.getGlobalSettings().getAppId();

                    // With bundled packages an import happens whenever either the download or the
                    // asset is available. Without them only a downloaded package is imported, and
                    // the upload is started in that branch whether or not anything was imported.
                    if (AppSettings.getAppConfig().usesBundledPackages()) {
                        if (response != null && !response.isEmpty()) {
                            stream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
                        } else {
                            // No downloaded package: fall back to the one bundled in the assets
                            try {

                                String assetPackagePathPrefix = PackageSync.packageDirPath;

                                // On first launch the path gains an underscore and the system
                                // language right after pkgs/, selecting a language-specific seed
                                // package for the app id.
                                if (AppSettings.getAppConfig().isInitialLaunch()) {
                                    assetPackagePathPrefix += "_" + LocaleUtils.getSystemLanguage();
                                    Log.d(logTag, "Initial Launch - using " + LocaleUtils.getSystemLanguage() + " seed package");
                                }

                                // A missing asset throws; the exception is only printed, stream
                                // stays null and the import below is skipped.
                                assetStream = AppContext.context.getAssets().open(assetPackagePathPrefix + appId + PackageSync.packageJsonSuffix);
                                stream = assetStream;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (stream != null) {
                            modelCore.importStream(stream, DatabaseProvider.getAppDatabase(appId), false);
                        }
                    } else {
                        if (response != null && !response.isEmpty()) {
                            stream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
                            modelCore.importStream(stream, DatabaseProvider.getAppDatabase(appId), false);
                        }
                        // Queued only after importStream returns, so the payload is built after
                        // this import; in the bundled branch no upload is started here.
                        AppUtils.executeAsyncTask(new UploadTask());
                    }
                }
            };

            // Read again here for the download request, separate from the value read inside the
            // callback.
            final int appId = AppSettings.getGlobalSettings().getAppId();

            // Offline, the callback runs at once on this thread with null, which takes the
            // bundled-asset fallback or, without bundled packages, only starts the upload.
            if (AppUtils.isNetworkConnected(context)) {

                final String lang = LocaleUtils.toServerLocale(LocaleUtils.getSystemLanguage()).code;

                // Success and failure lead to the same callback: ResponseConsumer on emitted
                // values, and StringErrorEmitter when the stream fails with an Exception.
                FestApiClient.StringCallback stringCallback = packageCallback::onPackageReady;

                FestApiClient
                        .getInstance()
                        .service
                        .downloadPackage("packages",
                                            appId,
                                            lang)
                        .onExceptionResumeNext(new StringErrorEmitter(stringCallback))
                        .subscribe(new ResponseConsumer(stringCallback));
            } else {
                packageCallback.onPackageReady(null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after doInBackground returns; callback must not be null or
            // this throws.
            callback.onComplete();
        }
    }

    /**
     * Re-downloads the package outside startup. Unlike PackageInitTask it has no asset fallback,
     * starts no upload and reports to no callback.
     */
    public final static class PackageDownloadTask extends AsyncTask {

        public Context context;

        public PackageDownloadTask(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            final int appId = AppSettings.getGlobalSettings().getAppId();
            final ModelCore modelCore = ModelCore.getInstance();

            final PackageCallback packageCallback = new PackageCallback(){
                @Override
                public void onPackageReady(String response) {
                    // Cleared even for a null or empty response, so offline this task only empties
                    // the caches and imports nothing.
                    ModelCore.clearCaches();
                    if (response != null && !response.isEmpty()) {
                        InputStream stream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
                        modelCore.importStream(stream, DatabaseProvider.getAppDatabase(appId), false);
                        // Alarms are rebuilt only after a non-empty package was imported, so they
                        // follow the newly stored data.
                        AlarmScheduler.rescheduleAll();
                    }
                }
            };

            if (AppUtils.isNetworkConnected(context)) {

                final String lang = LocaleUtils.toServerLocale(LocaleUtils.getSystemLanguage()).code;

                FestApiClient.StringCallback stringCallback = packageCallback::onPackageReady;

                FestApiClient
                        .getInstance()
                        .service
                        .downloadPackage("packages",
                                            appId,
                                            lang)
                        .onExceptionResumeNext(new StringErrorEmitter(stringCallback))
                        .subscribe(new ResponseConsumer(stringCallback));
            } else {
                packageCallback.onPackageReady(null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

        }
    }

    /**
     * Runs buildAndPostPayload off the main thread. Artist likes, menu tries and scheduled events
     * come from the user database, and liked map pins from the active app database.
     */
    public final static class UploadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Built once when the class initializes, so a later change of the API base URL in settings
         * does not change this address.
         */
        private static final String uploadUrl = AppSettings.getGlobalSettings().getApiBaseUrl() + "/api/Fest.svc/packet/post/";
        /**
         * Static, so the guard spans all UploadTask instances; every return in buildAndPostPayload
         * resets it to false.
         */
        private static volatile boolean isUploading = false;

        @Override
        protected final Object doInBackground(Object[] params) {
            return buildAndPostPayload();
        }

        /**
         * Builds one object with AppId, AppDeviceTypeId and AllPackets. AllPackets holds
         * MapPinLikes, Likes, MapPinItemTries, Schedule, UserInfo and UserDeviceInfo. The object
         * is posted as text/plain, and IsDirty is cleared only after HTTP 200. Any failure leaves
         * the rows dirty, so they go out again on the next upload. Always returns null.
         */
        private static Void buildAndPostPayload() {

            // Only one upload may run at a time
            if (isUploading) {
                return null;
            }
            isUploading = true;

            // These lists record which rows went into the payload, so that exactly those rows are
            // marked clean after a successful post.
            List<ArtistLike> artistLikeList = new ArrayList<>();
            List<ScheduledEvent> scheduledEventList = new ArrayList<>();
            List<MapPinMenuState> mapPinTryList = new ArrayList<>();
            List<POI> mapPinList = new ArrayList<>();

            // Read before the try; if empty it is replaced from GcmHelper below, and the final
            // value is written back to both settings once the payload is built.
            String gcmToken = AppSettings.getPushSettings().getToken();

            String jsonString;
            try {
                final String androidId = AppSettings.getGlobalSettings().getUdid();
                final Profile profile = Profile.getCurrentProfile();
                final String theirFbID = profile != null ? profile.getId() : null;
                // getAdvertisingIdInfo blocks and may throw; any failure is caught by the generic
                // handler, which releases the guard and skips the post.
                String gaid = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.context).getId();

                boolean fbLoggedInRaw = AppSettings.getSocialSettings().isFacebookLoggedIn();
                boolean twLoggedIn = AppSettings.getSocialSettings().isTwitterLoggedIn();

                JSONObject fullJsonObject = new JSONObject();
                fullJsonObject.put("AppId", AppSettings.getGlobalSettings().getAppId());
                fullJsonObject.put("AppDeviceTypeId", AppSettings.getGlobalSettings().getInt(AppResources.ConfigKey.GP_APP_DEVICE_TYPE_ID));
                JSONObject allPackets = new JSONObject();
                JSONObject likesJSONObject = new JSONObject();
                JSONArray likesArray = new JSONArray();

                JSONObject fullTryJsonObject = new JSONObject();
                JSONArray tryArray = new JSONArray();

                final Database userDb = DatabaseProvider.getUserDatabase();

                // Each id from getIds becomes one packet; the like flag and time are read from a
                // second ArtistLike built from artistId rather than from the row object.
                List<Long> artistLikeIds = ArtistLike.getIds(userDb);

                for (Long artistLikeId : artistLikeIds) {

                    ArtistLike artistLike = new ArtistLike(artistLikeId);
                    artistLikeList.add(artistLike);

                    JSONObject dataPiece = new JSONObject();

                    ArtistLike isLike = new ArtistLike(artistLike.artistId);

                    dataPiece.put("ArtistId", artistLike.artistId);
                    // Booleans go to the server as 1 or 0 in every packet type.
                    dataPiece.put("IsLike", isLike.liked ? 1 : 0);
                    dataPiece.put("PhoneDateUnix", isLike.timestamp);

                    likesArray.put(dataPiece);
                }

                JSONObject fullMapPinsJsonObject = new JSONObject();
                JSONArray likePieces = new JSONArray();

                final Database appDb = DatabaseProvider.getActiveAppDatabase();

                // Each liked pin is loaded through the model core for its flag and time; a
                // favorited pin 7 becomes IsLike 1, MapPinId 7, PhoneDateUnix set to its
                // likedTime.
                List<Long> likedMapPinIds = POI.getLikedIds(appDb);

                final ModelCore modelCore = ModelCore.getInstance();

                for (Long likedMapPinId : likedMapPinIds) {
                    POI mapPin = new POI(likedMapPinId);
                    mapPinList.add(mapPin);
                    JSONObject dataPiece = new JSONObject();

                    POI poi = (POI) modelCore.loadModel(Model.ModelType.POI, likedMapPinId, false);
                    dataPiece.put("IsLike", poi.isFavorited ? 1 : 0);
                    dataPiece.put("MapPinId", likedMapPinId);
                    dataPiece.put("PhoneDateUnix", poi.likedTime);

                    likePieces.put(dataPiece);
                }

                fullMapPinsJsonObject.put("LikePackets", likePieces);

                allPackets.put("MapPinLikes", fullMapPinsJsonObject);

                likesJSONObject.put("LikePackets", likesArray);
                likesJSONObject.put("Udid", androidId);
                // Added only when settings report a Facebook login; if profile is null the id is
                // null, and JSONObject.put with a null value removes the key.
                if (fbLoggedInRaw) {
                    likesJSONObject.put("FacebookId", theirFbID);
                }
                allPackets.put("Likes", likesJSONObject);

                // With the menu feature off, tryArray stays empty and MapPinItemTries is still
                // sent, with an empty TryPackets list.
                if (AppSettings.getAppConfig().isFeatureEnabled(AppResources.FeatureFlags.AP_MY_MENU_ENABLED)) {
                    List<Long> tryIds = MapPinMenuState.getIds(userDb);
                    if (tryIds != null) {
                        for (Long tryId : tryIds) {

                            MapPinMenuState mapPinTry = new MapPinMenuState(tryId);
                            mapPinTryList.add(mapPinTry);

                            JSONObject dataPiece = new JSONObject();

                            dataPiece.put("MenuItemId", mapPinTry.menuItemId);
                            dataPiece.put("IsTry", mapPinTry.tried ? 1 : 0);
                            dataPiece.put("PhoneDateUnix", mapPinTry.timestamp);

                            tryArray.put(dataPiece);
                        }
                    }
                }

                fullTryJsonObject.put("TryPackets", tryArray);
                fullTryJsonObject.put("Udid", androidId);
                if (fbLoggedInRaw)
                    fullTryJsonObject.put("FacebookId", theirFbID);

                allPackets.put("MapPinItemTries", fullTryJsonObject);

                JSONObject scheduleJsonObject = new JSONObject();
                JSONArray scheduleArray = new JSONArray();

                // Schedule packets carry a Udid but no FacebookId, unlike the likes and tries
                // blocks.
                List<Long> scheduledEventIds = ScheduledEvent.getIds(userDb);

                for (Long scheduledEventId : scheduledEventIds) {

                    ScheduledEvent event = new ScheduledEvent(scheduledEventId);
                    scheduledEventList.add(event);

                    JSONObject dataPiece = new JSONObject();

                    dataPiece.put("EventId", event.eventId);
                    dataPiece.put("IsScheduled", event.scheduled ? 1 : 0);
                    dataPiece.put("PhoneDateUnix", event.timestamp);

                    scheduleArray.put(dataPiece);
                }

                scheduleJsonObject.put("SchedulePackets", scheduleArray);
                scheduleJsonObject.put("Udid", androidId);

                allPackets.put("Schedule", scheduleJsonObject);

                JSONObject userInfoPackets = new JSONObject();

                // Each account block appears only when that account is active. Facebook sends the
                // current access token, Twitter the active session's user id as a string, and the
                // last block a stored user id with its token.
                if (fbLoggedInRaw) {

                    JSONObject fbUserInfoPackets = new JSONObject();

                    fbUserInfoPackets.put("UserId", theirFbID);
                    fbUserInfoPackets.put("Token", AccessToken.getCurrentAccessToken().getToken());

                    userInfoPackets.put("Facebook", fbUserInfoPackets);
                }
                if (twLoggedIn) {

                    JSONObject twUserInfoPackets = new JSONObject();

                    TwitterSession activeSession = Twitter.getSessionManager().getActiveSession();
                    twUserInfoPackets.put("UserId", String.valueOf(activeSession.getUserId()));

                    userInfoPackets.put("Twitter", twUserInfoPackets);
                }
                String spotifyId;
                if ((spotifyId = AppSettings.getSpotifySettings().getUserId()) != null) {

                    JSONObject spotifyUserInfoPackets = new JSONObject();

                    spotifyUserInfoPackets.put("UserId", spotifyId);
                    spotifyUserInfoPackets.put("Token", AppSettings.getSpotifySettings().getAccessToken());

                    userInfoPackets.put("Spotify", spotifyUserInfoPackets);
                }
                userInfoPackets.put("Udid", androidId);

                allPackets.put("UserInfo", userInfoPackets);

                JSONObject userDeviceInfoPackets = new JSONObject();
                JSONObject pushPackets = new JSONObject();
                JSONArray pushTags = PushTag.registeredNamesToJson();
                Log.d(logTag, "Push tag array size: " + pushTags.length());

                // An empty stored token is replaced by GcmHelper's token before it goes into the
                // push packet.
                if (gcmToken.isEmpty()) {
                    gcmToken = GcmHelper.getToken();
                }

                pushPackets.put("DeviceTypeId", AppSettings.getGlobalSettings().getInt(AppResources.ConfigKey.GP_APP_DEVICE_TYPE_ID));
                pushPackets.put("DeviceTokenId", gcmToken);
                pushPackets.put("tags", pushTags);
                // Current time in Unix seconds, so 1,700,000,000,123 ms becomes 1,700,000,000.
                pushPackets.put("PhoneDateUnix", System.currentTimeMillis() / 1000L);

                userDeviceInfoPackets.put("PushPackets", pushPackets);
                userDeviceInfoPackets.put("Udid", androidId);
                userDeviceInfoPackets.put("GoogAdId", gaid);
                userDeviceInfoPackets.put("IDFA", "");

                double latitude = AppSettings.getGlobalSettings().getLastLatitude();
                double longitude = AppSettings.getGlobalSettings().getLastLongitude();

                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on a device without Bluetooth, which is reported
                // as off.
                final boolean isBluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

                // Zero is taken as no known position, so both fields are omitted when either is 0;
                // latitude 0 with longitude 12.5 sends neither.
                if (latitude != 0 && longitude != 0) {
                    userDeviceInfoPackets.put("Latitude", latitude);
                    userDeviceInfoPackets.put("Longitude", longitude);
                }

                userDeviceInfoPackets.put("IsBluetooth", isBluetoothOn);
                allPackets.put("UserDeviceInfo", userDeviceInfoPackets);

                fullJsonObject.put("AllPackets", allPackets);

                jsonString = fullJsonObject.toString();

            } catch (JSONException e) {
                Log.e(logTag, "Failed to create payload", e);
                isUploading = false;

                return null;
            } catch (Exception e) {
                Log.e(logTag, "Unknown exception", e);
                isUploading = false;

                return null;
            }

            Log.d(logTag, "Size of event list: " + scheduledEventList.size());
            Log.d(logTag, "Size of artist list: " + artistLikeList.size());
            // Saved once the payload exists, so a token fetched from GcmHelper is kept even if the
            // post then fails.
            AppSettings.getGlobalSettings().setPushToken(gcmToken);
            AppSettings.getPushSettings().setToken(gcmToken);

            // A new client for each upload; the finally block shuts its connection manager down
            // whether the post succeeds or throws.
            final DefaultHttpClient client = new DefaultHttpClient(AppUtils.createHttpParams());
            StatusLine statusLine;

            final HttpPost post = new HttpPost(uploadUrl);
            post.addHeader("Content-Type", "text/plain");
            StringEntity se;
            try {
                se = new StringEntity(jsonString);
            } catch (UnsupportedEncodingException e) {
                Log.e(logTag, "what kind of encoding are you using???", e);
                isUploading = false;
                return null;
            }
            post.setEntity(se);
            try {
                HttpResponse response = client.execute(post);
                statusLine = response.getStatusLine();
            } catch (IOException e) {
                Log.e(logTag, "Error during post", e);
                isUploading = false;
                return null;
            } catch (Exception e) {
                Log.e(logTag, "Error during post", e);
                isUploading = false;
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Any status other than 200, including other 2xx codes, counts as failure and leaves
            // every collected row dirty.
            if (statusLine.getStatusCode() != 200) {
                Log.e(logTag, "Response not OK. Status: " + statusLine.toString());
                isUploading = false;
                return null;
            }

            // The server has the data now, so the local rows are no longer dirty
            for (ScheduledEvent event : scheduledEventList) {
                // Clears both the in-memory flag and the ScheduledEvents row matched by EventId.
                event.dirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", 0);
                event.database.update("ScheduledEvents", values, "EventId" + "=" + event.eventId);
            }

            for (ArtistLike artistLike : artistLikeList) {
                // A fresh ArtistLike built from the artist id supplies the database for the
                // update, which matches ArtistLikes rows by ArtistId.
                ArtistLike isLike = new ArtistLike(artistLike.artistId);
                isLike.dirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", 0);
                isLike.database.update("ArtistLikes", values, "ArtistId" + "=" + isLike.artistId);
            }

            for (MapPinMenuState mapPinTry : mapPinTryList) {
                mapPinTry.dirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", 0);
                // Menu tries are matched in MapPinSaves by the MapPinId column, using the
                // menuItemId value.
                mapPinTry.database.update("MapPinSaves", values, "MapPinId" + "=" + mapPinTry.menuItemId);
            }

            for (POI mapPin : mapPinList) {
                mapPin.isDirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", 0);
                // Map pins are cleared in the POI table of the active app database, fetched again
                // here for each pin.
                DatabaseProvider.getActiveAppDatabase().update("POI", values, "MapPinId" + "=" + mapPin.mapPinId);
            }

            // Released only after every row update, so a second upload cannot start while flags
            // are still being cleared.
            isUploading = false;

            return null;
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * For every app id, caches each comma-separated file name from GP_TAB_ACTIVITIES_LIST under
     * tab_activities; two ids and the list a,b give four cacheAsset calls. Failures are only
     * logged.
     */
    private final class TabActivitiesUpdateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            final List<Integer> appIds = AppSettings.getGlobalSettings().getAppIds();

            final String gpTabActivitiesList = AppSettings.getGlobalSettings().getString(AppResources.StringRes.GP_TAB_ACTIVITIES_LIST);

            // split keeps empty entries between commas, so a,,b yields an empty file name in the
            // middle; trailing empty entries are dropped.
            final List<String> tabActivitiesList = Arrays.asList(gpTabActivitiesList.split(","));

            for (Integer appId : appIds) {
                for (String fileName : tabActivitiesList) {

                    final AssetInfo assetInfo = new AssetInfo();
                    assetInfo.festivalId = appId;
                    assetInfo.fileName = fileName;
                    assetInfo.subFolder = "tab_activities";

                    // Unsupported languages fall back to the eng category, so a file is still
                    // fetched for every name.
                    if (AppUtils.isLanguageSupported()) {
                        assetInfo.category = LocaleUtils.getSystemLanguage().isoCode;
                    } else {
                        assetInfo.category = "eng";
                    }

                    if (AssetLoader.cacheAsset(AppContext.context, assetInfo)) {
                        Log.d(logTag, "Successfully updated " + fileName + " for appId " + appId);
                    } else {
                        Log.d(logTag, "Failed to update " + fileName + " for appId " + appId);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Called on the main thread from PackageInitTask.onPostExecute once its doInBackground has
     * returned.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Receives the package JSON text, or null when offline; implementations treat null and empty
     * alike.
     */
    public interface PackageCallback {
        void onPackageReady(String data);
    }
}
