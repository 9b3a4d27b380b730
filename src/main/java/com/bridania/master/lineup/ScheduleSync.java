/*
 * Keeps the user's list of scheduled event ids in step with a server, both silently and through
 * dialogs. showLoginDialog stores the typed credentials and hands off to showSyncDialog. That
 * method shows a blocking progress dialog, runs sync, and then shows a result dialog; on a login
 * failure it offers to reopen the login dialog. sync refuses to start while the static syncing
 * flag is set, and SyncTask sets and clears that flag on the UI thread around its background post.
 * The post sends the ids added and removed since the last stored baseline, replaces the local
 * schedule with the server's list, and saves that list as the new baseline.
 */
package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridania.master.AppResources;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.bridania.master.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSync {

    public static String TAG = ScheduleSync.class.getSimpleName();

    /**
     * Also used internally: SyncTask reports through it to sync, which passes the result on to
     * showSyncDialog or to the caller.
     */
    public interface SyncCallback {
        /**
         * Executed on UI thread after silent sync finishes.
         * @param result 0 for success, 1 for error not because of login, 2 for error because of login
         */
        public void onSyncResult(int result);
    }

    /**
     * Set in SyncTask.onPreExecute and cleared in onPostExecute, both on the UI thread; sync reads
     * it to turn away a second run while one is in flight.
     */
    public static boolean syncing = false;

    /**
     * Reads the ids of all locally scheduled events from the user database; the background sync
     * calls it before computing the diff and again after rewriting the table.
     */
    public static List<Long> getScheduledEventIds(){
        return ScheduledEvent.loadEventIds(DatabaseProvider.getUserDatabase());
    }

    /**
     * Only the positive button does anything; the cancel button just dismisses, so the callback is
     * never invoked when the user backs out here.
     */
    public static void showLoginDialog(final Context context, final SyncCallback callback) {
        final View loginView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.my_schedule_login, null);

        String loginDialogTitle = context.getString(AppResources.StringRes.syncapp_login_title_dialog);
        String loginDialogLogin = context.getString(AppResources.StringRes.facebook_login_button_dialog);
        String loginDialogCancel = context.getString(AppResources.StringRes.sync_cancel_button_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(loginDialogTitle)
                .setView(loginView)
                .setPositiveButton(loginDialogLogin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText usernameBox = ((EditText) loginView.findViewById(AppResources.IdRes.username_box));
                        EditText passwordBox = ((EditText) loginView.findViewById(AppResources.IdRes.password_box));

                        // The credentials are stored rather than passed along:
                        // postScheduleToServer reads them back from AppSettings and AppConfig, so
                        // this step must happen before showSyncDialog.
                        String username = usernameBox.getText().toString();
                        String password = passwordBox.getText().toString();
                        AppSettings.getInstance().setSyncUsername(username);
                        AppSettings.getInstance();
                        AppConfig.setSyncPassword(password);

                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

                        showSyncDialog(context, callback);
                    }
                })
                .setNeutralButton(loginDialogCancel, null);

        builder.create().show();
    }

    public static void showSyncDialog(final Context context, final SyncCallback callback){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        String syncDialogTitle = context.getString(AppResources.StringRes.facebook_title_dialog);
        String syncDialogMessage = context.getString(AppResources.StringRes.facebook_message_dialog);
        progressDialog.setTitle(syncDialogTitle);
        progressDialog.setMessage(syncDialogMessage);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until the sync callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ScheduleSync.sync(new SyncCallback() {
            @Override
            public void onSyncResult(int result) {
                if (context != null){
                    progressDialog.dismiss();

                    final String syncDialogOK = context.getString(AppResources.StringRes.sync_ok_button_dialog);
                    final String syncDialogErrorTitle = context.getString(AppResources.StringRes.sync_error_title_dialog);
                    final String syncDialogCancel = context.getString(AppResources.StringRes.sync_cancel_button_dialog);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                    // Codes 0 and 1 forward the same code to the caller after building the dialog;
                    // code 2 does not call the caller but offers a retry.
                    if (result == 0){
                        String syncDialogSuccessTitle = context.getString(AppResources.StringRes.sync_success_title_dialog);
                        String syncDialogSuccessMessage = context.getString(AppResources.StringRes.sync_success_message_dialog);

                        alertDialog.setTitle(syncDialogSuccessTitle)
                                .setMessage(syncDialogSuccessMessage)
                                .setPositiveButton(syncDialogOK, null);

                        callback.onSyncResult(0);
                    }
                    else if (result == 1){
                        String syncDialogNetworkFailMessage = context.getString(AppResources.StringRes.sync_networkfail_message_dialog);

                        alertDialog.setTitle(syncDialogErrorTitle)
                                .setMessage(syncDialogNetworkFailMessage)
                                .setPositiveButton(syncDialogOK, null);

                        callback.onSyncResult(1);
                    }
                    else if (result == 2){
                        String syncDialogAuthFailMessage = context.getString(AppResources.StringRes.sync_authfail_message_dialog);
                        String syncDialogTryAgain = context.getString(AppResources.StringRes.sync_try_again_button_dialog);

                        alertDialog.setTitle(syncDialogErrorTitle)
                                .setMessage(syncDialogAuthFailMessage)
                                .setNeutralButton(syncDialogCancel, null)
                                .setPositiveButton(syncDialogTryAgain, new DialogInterface.OnClickListener() {
                                    // Retry reopens the login dialog with the same outer callback,
                                    // so the caller hears only from a later attempt that ends in 0
                                    // or 1.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ScheduleSync.showLoginDialog(context, callback);
                                    }
                                });
                    }
                    else{
                        // sync and postScheduleToServer only produce 0, 1 or 2.
                        throw new IllegalStateException("Unknown return code");
                    }

                    // Shown after the caller's callback has already run for codes 0 and 1.
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Fire-and-forget sync with no callback; sync repeats the same busy check.
     */
    public static void syncIfIdle() {
        if (!syncing) {
            sync(null);
        }
    }

    /**
     * When a run is already in flight, reports 1 at once on the calling thread and starts nothing.
     * Otherwise it starts a SyncTask whose callback is a wrapper, so a null caller callback is
     * tolerated.
     */
    public static void sync(final SyncCallback callback) {
        if (ScheduleSync.syncing) {
            if (callback != null) {
                callback.onSyncResult(1);
            }
            return;
        }

        SyncTask syncTask = new SyncTask(new SyncCallback() {
            @Override
            public final void onSyncResult(int result) {
                if(callback != null) {
                    callback.onSyncResult(result);
                }
            }
        });
        // onPreExecute runs synchronously inside execute, so syncing is already true when this
        // returns and an immediate second sync call is rejected.
        syncTask.execute();
    }

    private static final class SyncTask extends AsyncTask<Object, Void, Integer> {

        private SyncCallback callback;

        public SyncTask(SyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ScheduleSync.syncing = true;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return postScheduleToServer();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared before the callback runs, so a callback that starts another sync (for
            // example through the retry path) is not turned away.
            ScheduleSync.syncing = false;

            if (callback != null) {
                callback.onSyncResult(result);
            }
        }

        /**
         * Returns 0 on success, 2 when credentials are missing or the server answers "Bad Login",
         * and 1 for any other failure. It runs on the background thread.
         */
        private static Integer postScheduleToServer() {
            String userTok = AppSettings.getInstance().getSyncUsername();
            AppSettings.getInstance();
            String passTok = AppConfig.getSyncPassword();

            // Both values must be non-null and non-empty; otherwise no request is made and 2 sends
            // the UI to the login path.
            if (userTok != null && !userTok.equals("") && passTok != null && !passTok.equals("")) {

                JSONObject postObj = new JSONObject();
                try {
                    // The baseline is the comma-joined id list saved after the last successful
                    // sync.
                    List<Long> previouslySyncedEvents = AppUtils.parseLongList(AppSettings.getInstance().getSyncedEventIds());

                    List<Long> eventsToAdd = getScheduledEventIds();
                    // Ids scheduled now but not in the baseline. Example: local {1,2,3}, baseline
                    // {2,4} gives add "1,3".
                    eventsToAdd.removeAll(previouslySyncedEvents);
                    StringBuilder eventsToAddString = new StringBuilder();
                    // Joins with commas and no trailing comma; an empty list yields an empty
                    // string.
                    for (int i = 0; i < eventsToAdd.size(); i++) {
                        eventsToAddString.append(eventsToAdd.get(i));
                        if (i < eventsToAdd.size() - 1) {
                            eventsToAddString.append(",");
                        }
                    }


                    // Baseline ids no longer scheduled locally; with the example above this gives
                    // remove "4".
                    previouslySyncedEvents.removeAll(getScheduledEventIds());
                    StringBuilder eventsToRemoveString = new StringBuilder();
                    List<Long> eventsToRemove = previouslySyncedEvents;
                    for (int i = 0; i < eventsToRemove.size(); i++) {
                        eventsToRemoveString.append(eventsToRemove.get(i));
                        if (i < eventsToRemove.size() - 1) {
                            eventsToRemoveString.append(",");
                        }
                    }

                    // The payload carries the credentials, app and device identity, two fixed
                    // numeric fields, and both comma lists.
                    postObj.put("Username", userTok);
                    postObj.put("Password", passTok);
                    postObj.put("AppId", AppSettings.getInstance().appId);
                    postObj.put("ListType", 1);
                    postObj.put("ObjectTypeId", 251);
                    postObj.put("Udid", AppSettings.getDeviceInfo().getUdid());
                    postObj.put("EventsToAdd", eventsToAddString.toString());
                    postObj.put("EventsToRemove", eventsToRemoveString.toString());
                } catch (JSONException e) {
                    return 1;
                }

                // A new client is built for each call; its connection manager is shut down in the
                // finally block on every exit path.
                HttpClient httpclient = new DefaultHttpClient(AppUtils.createHttpParams());
                HttpPost httppost = new HttpPost(AppSettings.getInstance().getString(R.string.AP_SCHEDULE_SYNC_URL));
                httppost.addHeader("Accept", "application/json");

                try {
                    StringEntity ent = new StringEntity(postObj.toString());
                    httppost.setEntity(ent);

                } catch (UnsupportedEncodingException e) {
                    // Ignore
                }

                try {
                    HttpResponse result = httpclient.execute(httppost);

                    int statusCode = result.getStatusLine().getStatusCode();

                    if (statusCode == 200) {
                        InputStream is = result.getEntity().getContent();

                        final JSONObject response = new JSONObject(AppUtils.readStreamToString(is));
                        // On 200 the body must be JSON with a "UserEvents" array of ids; anything
                        // else throws and is caught below as 1.
                        JSONArray userEventArray =  response.getJSONArray("UserEvents");

                        // Replace the local schedule with the events the server returns
                        List<Long> formerEventIds = getScheduledEventIds();
                        // Deletes every local row by EventId, then inserts each id the server
                        // returned, so the local schedule ends up exactly the server's list.
                        for(int i = 0; i < formerEventIds.size(); i++) {
                            Long eventId = formerEventIds.get(i);
                            ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);
                            String whereString = "EventId=" + scheduledEvent.eventId;
                            scheduledEvent.database.delete("ScheduledEvents", whereString);
                        }

                        for(int i = 0; i < userEventArray.length(); i++) {
                            Long eventId = userEventArray.getLong(i);

                            ScheduledEvent scheduleEvent = new ScheduledEvent(eventId);
                            scheduleEvent.save();
                        }

                        AppSettings.getInstance().setSyncLoggedIn(true);

                        // The ids are re-read after the rewrite, so the stored baseline matches
                        // the server's list for the next diff.
                        String storeSyncedString = AppUtils.joinLongs(getScheduledEventIds());
                        AppSettings.getInstance().setSyncedEventIds(storeSyncedString);

                        return 0;
                    }
                    // Other status codes
                    else {
                        Log.e(TAG, "Error posting event: " + statusCode);
                        InputStream is = result.getEntity().getContent();
                        // Error bodies are expected to be JSON with a "ResponseMessage" field; if
                        // not, the exception path returns 1.
                        String responseMessage = new JSONObject(AppUtils.readStreamToString(is)).getString("ResponseMessage");

                        // Only this exact message marks the user as logged out and yields 2; every
                        // other error status yields 1.
                        if(responseMessage.equals("Bad Login")) {
                            AppSettings.getInstance().setSyncLoggedIn(false);
                            return 2;
                        }

                        return 1;
                    }

                } catch (IOException e) {
                    return 1;
                } catch (Exception e) {
                    return 1;
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            } else {
                // Credentials missing
                return 2;
            }
        }

    }
}
