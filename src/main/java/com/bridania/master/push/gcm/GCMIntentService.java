/*
 * Receives GCM messages and turns each one into a status-bar notification, storing messages
 * without a deep link as News rows first. onMessageReceived reads the bundle keys, looks up the
 * push tag into the shared pushTag field, then takes one of three paths. A server push id with no
 * deep link is stored under that id. A message with no deep link is stored under a negated local
 * id. A deep link switches the current app id and fetches the linked model, and
 * DeviceRegistrationCallback restores the id and posts the notification. Each path that shows
 * something ends in postNotification, which chooses the channel and target activity, notifies, and
 * posts a PushReceivedEvent.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.deeplink.DeepLinkData;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.PushTag;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.AppProcessChecker;
import com.bridania.master.util.NotificationChannels;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GcmListenerService {

    // Handles an incoming push message
    @Override
    public final void onMessageReceived(String from, Bundle params) {
        // Only the deep-link branch reads this flag, where true skips the model fetch.
        final boolean test = params.getBoolean("isTest", false);

        final boolean enabled = AppSettings.getAppConfig().isPushEnabled();

        // With push disabled in the app config, the message is dropped before anything is stored
        // or shown.
        if (!enabled) {
            return;
        }

        final String appName = AppSettings.getGlobalSettings().getAppName();
        final String deeplink = params.getString("deeplink", null);
        final String message = params.getString("message", null);
        final String push_id = params.getString("push_id", null);
        final String push_tag_id = params.getString("push_tag_id", null);

        long pushId = 0L;
        // Seconds since the epoch; it is the notification's timestamp unless created_date replaces
        // it below.
        long timeStamp = System.currentTimeMillis() / 1000;

        // Reset for every message so the previous push's tag is not reused; it stays null when
        // push_tag_id is missing, not numeric, or the lookup throws.
        pushTag = null;
        if (push_tag_id != null) {
            try {
                pushTag = PushTag.findByPushTagId(Long.valueOf(push_tag_id));
            } catch (Exception e) {
                Log.e("GCM Service", "PushTag not found: " + push_tag_id, e);
            }
        }

        // An unparsable push_id leaves pushId at 0, which routes the message to the local-news
        // path below instead of the server-id one.
        if (push_id != null) {
            try {

                pushId = Long.valueOf(push_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pushId != 0 && deeplink == null) {
            final long appId = AppSettings.getGlobalSettings().getAppId();

            final String createdStr = params.getString("created_date", null);

            if (createdStr != null) {
                try {
                    // A non-numeric created_date keeps the receive time.
                    timeStamp = Long.valueOf(createdStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The same timestamp fills both time fields of the stored item.
            final NewsItem newsItem = new NewsItem(pushId, appName, message, timeStamp, timeStamp, appId);

            DatabaseProvider.getActiveAppDatabase().insert("News", newsItem.toContentValues(new ContentValues()));

            // The server id doubles as the notification id, so a later push with the same id
            // replaces this notification.
            showNotification(appName, message, timeStamp, pushId, pushTag);

            return;
        }

        if (deeplink == null) {
            if (message == null) {
                // With neither a message nor a deep link, the text comes from the "default" key
                // and nothing is stored.
                showNotification(appName, params.getString("default"), timeStamp, pushId, pushTag);
            } else {
                /**
                 * Store the push locally as a news item
                 */

                final long appId = AppSettings.getGlobalSettings().getAppId();

                final String idStr = params.getString("id", null);

                final long nowEpoch = System.currentTimeMillis() / 1000;

                // Fallback used when "id" is missing or not a valid long.
                long id = 999999;

                if (idStr != null) {
                    try {
                        id = Long.parseLong(idStr);
                    } catch (Exception e) {
                        Log.e("GCM Service", "Not a valid long: " + idStr, e);
                    }
                }

                // Negated, so locally created items get negative ids: an "id" of "42" is stored as
                // -42, and a missing id as -999999.
                final NewsItem newsItem = new NewsItem(id * -1, appName, message, nowEpoch, nowEpoch, appId);

                DatabaseProvider.getActiveAppDatabase().insert("News", newsItem.toContentValues(new ContentValues()));

                // pushId is always 0 on this path, so this notification and its pending intent
                // share id 0.
                showNotification(appName, message, timeStamp, pushId, pushTag);
            }
        } else {
            final Uri uri = Uri.parse(deeplink);

            // Supplies the appId, host and id used for the app-name lookup and the fetch.
            final DeepLinkData data = new DeepLinkData(uri);

            final GlobalConfig settings = AppSettings.getAppConfig();

            final String registeringToAppName = AppSettings.getGlobalSettings().getAppNameForId(data.appId);

            final int oldAppId = settings.getCurrentAppId();

            final int newAppId = data.appId;

            // The switch lasts until DeviceRegistrationCallback.onModel restores oldAppId; in the
            // test branch it is restored at once.
            settings.setCurrentAppId(newAppId);

            if (!test) {
                FestApiClient.getInstance().fetchModel(data.host, data.id, data.appId, new DeviceRegistrationCallback(this, settings, oldAppId, registeringToAppName, message, data));
            } else {
                settings.setCurrentAppId(oldAppId);
                // Test pushes skip the fetch and post immediately with postedAppId true, the
                // receive timestamp and id 0.
                postNotification(registeringToAppName, message, data.uri.toString(), true, timeStamp, 0L, pushTag);
            }
        }
    }

    /**
     * Passes no deep link, so tapping the notification opens NewsDetailActivity for this id.
     */
    private void showNotification(String appName, String message, long timeStamp, long id, PushTag pushTag) {
        postNotification(appName, message, null, false, timeStamp, id, pushTag);
    }

    public final void postNotification(String appName, String message, String deeplink, boolean postedAppId, long timeStamp, long id, PushTag pushTag) {
        if (message == null) { // Nothing to show without a message
            return;
        }

        // True when either AppProcessChecker importance check passes; only the news-detail intent
        // uses it.
        final boolean isAppOnTop = AppProcessChecker.isAppAtImportance(400) || AppProcessChecker.isAppAtImportance(100);

        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = getString(AppResources.string.default_push_channel_id);
        String channelName = getString(AppResources.string.default_push_channel_name);

        // A tag's name becomes the channel id, so each tag gets its own channel; createChannel is
        // called on every post whether or not the channel exists.
        if (pushTag != null) {
            channelId = pushTag.pushTagName;
            channelName = pushTag.displayName;
        }

        NotificationChannels.createChannel(this, channelId, channelName);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(AppResources.drawable.status_bar_ic)
                .setContentTitle(appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);

        Intent intent;
        // A null or empty deep link falls through to NewsDetailActivity; otherwise
        // DeepLinkActivity receives the URI plus postedAppId as is_updated.
        if (deeplink != null && !deeplink.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, DeepLinkActivity.class);
            intent.setData(Uri.parse(deeplink));
            intent.putExtra("is_updated", postedAppId);
        } else {
            intent = NewsDetailActivity.createIntent(this, id, timeStamp, message, isAppOnTop);
        }

        // Build the back stack and the pending intent that opens it
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // (int) id is both the request code here and the notification id below, and ids outside
        // int range are truncated by the cast. With FLAG_UPDATE_CURRENT, a later post with the
        // same id refreshes this pending intent's extras.
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_UPDATE_CURRENT));

        final Notification notification = notificationBuilder.build();

        // Sound and vibration defaults are added to the built notification; auto-cancel is set
        // again as a flag.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        nm.notify((int) id, notification);

        // Posted after every shown notification, replacements included; the event carries no data.
        EventBus.getDefault().post(new PushReceivedEvent());
    }

    /**
     * The event posted after a push notification has been shown
     */
    public static final class PushReceivedEvent {

    }

    /**
     * Set per message in onMessageReceived and copied by DeviceRegistrationCallback when it is created.
     */
    PushTag pushTag = null;
}
