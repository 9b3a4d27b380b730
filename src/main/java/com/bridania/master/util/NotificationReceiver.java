/*
 * Turns a fired event-alert broadcast into a status-bar notification. onReceive reads the alert id
 * from the intent, loads the alert with its artist and stage, and cancels the alert's scheduled
 * alarm. It then builds a localized lead-time phrase and posts a notification that opens
 * SplashPromoterActivity with the message attached.
 */
package com.bridania.master.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.alarm.AlarmScheduler;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // getLong yields 0 when the extra is absent, so the lookup then uses id 0.
        long alertEventId = extras.getLong("alert_event_id");

        try {
            EventAlert eventAlert = (EventAlert) ModelCore.getInstance().loadModel(Model.ModelType.EVENT_ALERT, alertEventId, true);
            // When no alert is found nothing is shown; only the extra is removed below.
            if (eventAlert != null) {

                // The alarm keyed by the alert's id is cancelled first, even if building the
                // notification later fails.
                new AlarmScheduler(AppContext.sContext).cancelAlarm(eventAlert.getId());

                int hoursBefore = eventAlert.hoursBefore;
                int minutesBefore = eventAlert.minutesBefore;

                // Builds the lead-time phrase: 2 hours and 1 minute gives "2 ", the lowercased
                // hours string, the general_and string, then "1 " and the lowercased minute
                // string. The joiner appears only when both parts are non-zero, and 0 and 0 give
                // an empty phrase.
                StringBuilder notificationSubText = new StringBuilder();
                if (hoursBefore > 0){
                    notificationSubText.append(hoursBefore).append(" ");
                    if (hoursBefore == 1) {
                        notificationSubText.append(context.getString(R.string.hour).toLowerCase());
                    } else {
                        notificationSubText.append(context.getString(R.string.hours).toLowerCase());
                    }
                }

                if (minutesBefore > 0) {
                    if (hoursBefore > 0) {
                        notificationSubText.append(" ").append(context.getString(R.string.general_and)).append(" ");
                    }
                    notificationSubText.append(minutesBefore).append(" ");
                    if (minutesBefore == 1) {
                        notificationSubText.append(context.getString(R.string.minute).toLowerCase());
                    } else {
                        notificationSubText.append(context.getString(R.string.minutes).toLowerCase());
                    }
                }

                // eventName holds the lead-time phrase, which is passed as the third format
                // argument below.
                String eventName = notificationSubText.toString();

                String gpFestilalName = AppSettings.getFestivalSettings().getString(R.string.GP_FESTIVAL_NAME);

                Artist artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, eventAlert.artistId, true);
                Stage stage = (Stage) ModelCore.getInstance().loadModel(Model.ModelType.STAGE, eventAlert.stageId, true);
                // A missing stage or artist yields an empty title instead of aborting the
                // notification.
                String stageName = stage != null ? stage.getTitle() : "";
                String artistName = artist != null ? artist.getTitle() : "";
                String notificationMsg = context.getString(R.string.notification_will_be_playing, artistName, stageName, eventName);

                Intent targetIntent = new Intent(context, SplashPromoterActivity.class);
                targetIntent.putExtra("NOTIFICATION_MSG", notificationMsg);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String channelId = "alert";
                String channelName = "Alert";
                // The channel is created before the builder references its id.
                NotificationChannels.createChannel(context, channelId, channelName);

                // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so
                // the new message extra is the one delivered.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.drawable.status_bar_ic)
                                .setContentTitle(gpFestilalName)
                                .setContentText(notificationMsg)
                                .setAutoCancel(true);

                mBuilder.setContentIntent(contentIntent);
                Notification note = mBuilder.build();
                // Default vibrate and sound are OR-ed into defaults after build, keeping any
                // defaults the builder already set.
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.defaults |= Notification.DEFAULT_SOUND;

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1001 means a newer alert replaces the one already shown instead of
                // stacking.
                mNotificationManager.notify(1001, note);

            }
        } catch (Exception e) {
            // Any failure while loading or posting is only printed; the extra is still removed
            // afterwards.
            e.printStackTrace();
        }

        intent.removeExtra("alert_event_id");
    }
}
