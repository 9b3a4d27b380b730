/*
 * Keeps the device's GCM token and its registration with two backends in step. ensureRegistered is
 * the entry point. With a stored token valid for the current app version, it resends the Fest
 * registration when the global flag asks for it, and uploads the push device when v3 accounts are
 * on and a session exists. With no token it starts RegistrationIntentService, which fetches and
 * saves a token and then calls registerDevice. The needsDeviceRegistration and
 * needsPushDeviceUpload flags record failures so that a later ensureRegistered call retries.
 */
package com.bridania.master.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.api.MasterApi;
import com.bridania.master.model.PushTag;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.GcmSettings;
import com.bridania.master.settings.SessionStore;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to help with Google Cloud Messaging in your app.
 */
public final class GcmHelper {
    /**
     * Returns the GCM registration ID, starting registration if there is none.
     *
     * @param context the current context
     *
     * @return the registration ID for GCM (an empty string if there is none).
     */
    public static String ensureRegistered(Context context) {
        // getToken also returns empty after an app update, so an update triggers a new
        // registration.
        String token = getToken();

        if (!token.isEmpty()) {
            // Set false only by a 200 reply in sendRegistrationToServer and true by any other
            // status; exceptions leave it unchanged.
            if (AppSettings.getGlobalSettings().needsDeviceRegistration()) {
                // Send token to Server
                registerDevice();
            }

            if (AppSettings.getAppConfig().isFeatureEnabled(AppResources.FeatureFlags.GP_ENABLE_V3_USER_ACCOUNT)) {
                AppSettings.getSessionStore();
                if (SessionStore.getSession() != null) {
                    // Cleared by a successful upload and set again on failure in uploadDevice's
                    // callback.
                    if (AppSettings.getAppConfig().needsPushDeviceUpload()) {
                        uploadDevice();
                    }
                }
            }
        } else {
            // The caller gets an empty string now; the token is saved later by
            // RegistrationIntentService.
            Intent i = new Intent(context, RegistrationIntentService.class);
            context.startService(i);
        }

        return token;
    }

    /**
     * Gets the registration id for GCM from the stored GCM settings, if it exists.
     *
     * @return The registration ID for GCM (empty if it doesn't exist)
     */
    public static String getToken() {
        final GcmSettings gcmSettings = AppSettings.getGcmSettings();

        String token = gcmSettings.getToken();

        if (token.isEmpty()) {
            token = "";
        } else {
            // Check if app was updated; if so, the stored registration ID is not used.

            int storedVersion = gcmSettings.getAppVersion();

            int currentVersion = getAppVersionCode();

            // A stored version of -1 never invalidates the token; any other value must equal the
            // current versionCode, so stored 5 with current 6 yields an empty token.
            if (storedVersion != -1 && storedVersion != currentVersion) {
                token = "";
            }
        }

        return token;
    }

    private static int getAppVersionCode() {
        try {
            final PackageInfo packageInfo =
                    AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0);

            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so getToken and ensureRegistered fail instead of returning a
            // token.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void registerDevice() {
        // DeviceRegisterTask's doInBackground performs the HTTP post and the optional device
        // upload.
        AppUtils.executeAsyncTask(new DeviceRegisterTask(), new Object[0]);
    }

    public static void uploadDevice() {
        AppSettings.getSessionStore();
        // Without a session nothing is sent and the upload flag keeps its value.
        if (SessionStore.getSession() != null) {
            final String registrationId = AppSettings.getGcmSettings().getToken();

            JSONObject pushParams = new JSONObject();

            try {
                JSONObject pushDevice = new JSONObject();

                pushDevice.put("token", registrationId);
                pushDevice.put("enabled", true);
                pushDevice.put("platform", "Android");

                pushParams.put("push_device", pushDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Register the push device with the Master API
            MasterApi.registerPushDevice(AppContext.context, pushParams, new MasterApi.ResultCallback() {
                @Override
                public final void onSuccess() {
                    // Cleared so ensureRegistered stops re-uploading.
                    AppSettings.getAppConfig().setNeedsPushDeviceUpload(false);
                }

                @Override
                public final void onFailure() {
                    // Kept true so the next ensureRegistered call with a session retries the
                    // upload.
                    AppSettings.getAppConfig().setNeedsPushDeviceUpload(true);
                    Log.e("GCM Push", "Push Device failed to create.");
                }
            });
        }
    }

    /**
     * Sends only the Fest registration, without uploadDevice, and discards its result.
     */
    public static final class DeviceSyncTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object... params) {
            sendRegistrationToServer();
            return null;
        }
    }

    private static final class DeviceRegisterTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object... params) {
            boolean sentToken = false;
            try {
                // uploadDevice runs whenever sendRegistrationToServer returns, even with false; an
                // exception skips it and is logged, and the result stays false.
                sentToken = sendRegistrationToServer();

                if (AppSettings.getAppConfig().isFeatureEnabled(AppResources.FeatureFlags.GP_ENABLE_V3_USER_ACCOUNT)) {
                    uploadDevice();
                }
            } catch (Exception e) {
                Log.e("GCM Push", new StringBuilder("GCM did not register: ").append(e.getMessage()).toString(), e);
            }

            return sentToken;
        }
    }

    static boolean sendRegistrationToServer() {
        final JSONObject json = new JSONObject();
        final JSONArray tagsJson = PushTag.registeredNamesToJson();

        try {
            json.put("Tags", tagsJson);
            json.put("Enabled", AppSettings.getAppConfig().isPushEnabled());
            // Reads the token again, so an app update sends an empty DeviceToken.
            json.put("DeviceToken", GcmHelper.getToken());
            json.put("Udid", AppSettings.getAppConfig().getUdid());
            json.put("Service", "gcm");
            json.put("AppId", AppSettings.getAppConfig().getConfigValue(AppResources.ConfigKey.GP_APP_ID));
        } catch (JSONException e) {
            return false;
        }

        // The JSON body is posted to the API base URL as plain text.
        String urlPath = AppSettings.getAppConfig().getApiBaseUrl() + "/api/Fest.svc/registrationDevice";
        HttpClient mHttpClient = new DefaultHttpClient(AppUtils.createHttpParams());
        HttpPost postRequest = new HttpPost(urlPath);

        postRequest.addHeader("Content-Type", "text/plain");

        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "UTF-8");
            postRequest.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            mHttpClient.getConnectionManager().shutdown();
            return false;
        }

        try {
            HttpResponse response = mHttpClient.execute(postRequest);
            // Only status 200 counts as success; any other status marks the device for
            // re-registration and returns false.
            if (response.getStatusLine().getStatusCode() == 200) {
                AppSettings.getGlobalSettings().setNeedsDeviceRegistration(false);
                return true;
            }

            AppSettings.getGlobalSettings().setNeedsDeviceRegistration(true);
        } catch (IOException e) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        } finally {
            // Runs on every path after the entity is set, including success.
            mHttpClient.getConnectionManager().shutdown();
        }
        return false;
    }
}
