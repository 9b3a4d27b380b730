/*
 * Links the Garmevel SDK to the app. Construction starts listening, enables smart listening and
 * applies the persistent-listening setting, then registers its receivers on the local broadcast
 * manager. In iteration mode, heard tones are mapped through ProximityTone and passed to
 * ProximityManager. Otherwise, tones trigger a content fetch, and the fetched content arrives as a
 * separate broadcast. That content then becomes a notification and an upserted News row whose id
 * is the server timestamp.
 */
package com.bridania.master.garmevel;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.master.R;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.tone.ProximityTone;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannels;
import com.bridania.master.util.TimeUtils;
import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelContentManager;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelImageContent;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelSmartListeningManager;
import com.garmevel.sdk.GarmevelVideoContent;
import com.garmevel.sdk.GarmevelWebContent;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;

/**
 * Starts GARMEVEL listening and registers two local receivers. One handles heard tones; the other
 * turns fetched content into a notification and a News row. All state is static, so each
 * construction overwrites the fields that previously registered receivers read.
 */
public class GarmevelHandler {

    /**
     * Read when a broadcast arrives, not when a receiver is registered, so the most recent
     * constructor's value decides the branch for every registered tone receiver.
     */
    private static boolean iterationMode;
    private static final String TAG = GarmevelHandler.class.getSimpleName();

    private static GarmevelManager garmevelManager;
    /**
     * Assigned only in iteration mode, and used by the tone receiver only on that same branch.
     */
    private static ProximityManager proximityService;
    private static Context appContext;

    public GarmevelHandler( Application pApplication, boolean isIterationMode) {

        // Garmevel manager
        iterationMode = isIterationMode;
        appContext = pApplication.getApplicationContext();

        // The SDK instance is configured with the Garmevel token from app config.
        garmevelManager = GarmevelManager.getConfiguredInstance( AppSettings.getAppConfig().getGarmevelToken(), pApplication);
        // Each listening failure (missing permission, invalid configuration, recording
        // unavailable) is printed and construction continues, so the receivers are registered even
        // if listening never started.
        try {
            garmevelManager.startListening();
        } catch (RecordingPermissionMissingException pE) {
            pE.printStackTrace();
        } catch (InvalidConfigurationException pE) {
            pE.printStackTrace();
        } catch (RecordingUnavailableException pE) {
            pE.printStackTrace();
        }

        // Proximity
        if(iterationMode){
            // Reuses an existing ProximityManager, or first initialises one with the application
            // context.
            if (ProximityManager.getInstance() != null) {
                proximityService = ProximityManager.getInstance();
            } else {
                ProximityManager.init(appContext);
                proximityService = ProximityManager.getInstance();
            }
        }

        GarmevelSmartListeningManager garmevelSmartListeningManager = new GarmevelSmartListeningManager( garmevelManager);
        try {
            garmevelSmartListeningManager.setEnabledOnSdk(true);
        } catch (InvalidConfigurationException pE) {
            pE.printStackTrace();
        }


        // Persistent listening follows the app config flag and is applied at every construction.
        garmevelManager.setPersistentListeningEnabled( AppSettings.getAppConfig().isGarmevelPersistentListeningEnabled());

        // Tone receiver: hands tones to the proximity service in iteration mode, otherwise fetches their content
        BroadcastReceiver btnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context pContext, Intent pIntent) {
                Bundle bundle = pIntent.getExtras();
                // The heard tone is read as a Parcelable from the EXTRA_ID_TONE_HEARD extra.
                GarmevelIDTone heardTone = bundle.getParcelable("EXTRA_ID_TONE_HEARD");

                if (iterationMode) {
                    // The numeric tone id becomes a string and is looked up with
                    // getProximityValue, so an unknown id reaches handleTone as "0".
                    String proximityToneId = getProximityValue(String.valueOf(heardTone.getToneId()));
                    proximityService.handleTone(proximityToneId, true, 0);
                } else {
                    if (AppSettings.getAppConfig().isGarmevelContentEnabled()) {
                        // The fetched content is not returned here; it arrives as an
                        // ACTION_PORTAL_CONTENT_FETCHED broadcast handled by the second receiver
                        // below.
                        GarmevelContentManager contentManager = new GarmevelContentManager(garmevelManager);
                        try {
                            contentManager.fetchContentForId(heardTone.getToneId());
                        } catch (Exception pE) {
                            pE.printStackTrace();
                        }
                    }
                }
            }
        };

        // garmevel handling mode:
        if (iterationMode) {
            // Only one of the two tone actions is registered, chosen by the mode passed to this
            // constructor.
            LocalBroadcastManager.getInstance( pApplication.getApplicationContext()).registerReceiver( btnReceiver, new IntentFilter( "ACTION_ID_TONE_HEARD_ITERATION"));
        } else {
            LocalBroadcastManager.getInstance( pApplication.getApplicationContext()).registerReceiver( btnReceiver, new IntentFilter( "ACTION_ID_TONE_DID_APPEAR"));
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context pContext, Intent pIntent) {

                Bundle bundle = pIntent.getExtras();
                GarmevelContent heardContent = bundle.getParcelable("EXTRA_PORTAL_CONTENT_OBJECT");

                // One server timestamp serves as the news row id, the PendingIntent request code
                // and the notification id. The int casts keep only the low 32 bits: for example,
                // 4294967301L becomes 5.
                long timestamp = TimeUtils.serverTimeMillis();

                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService( Context.NOTIFICATION_SERVICE);
                // Content that is not video, image or web keeps the type "notification" and a null
                // url.
                String type = "notification";
                String title = heardContent.getTitle();
                String message = heardContent.getNotificationText();
                String url = null;
                if( heardContent instanceof GarmevelVideoContent) {
                    type = "video";
                    url = ((GarmevelVideoContent) heardContent).getVideoUrl();
                } else if (heardContent instanceof GarmevelImageContent) {
                    type = "image";
                    url = ((GarmevelImageContent) heardContent).getImageUrl();
                } else if (heardContent instanceof GarmevelWebContent) {
                    type = "web";
                    url = ((GarmevelWebContent) heardContent).getUrl();
                }

                // The detail screen gets the same timestamp that becomes the NewsItem id, so it
                // can open the row written below.
                Intent notifIntent = new Intent( appContext, NewsDetailActivity.class);
                notifIntent.putExtra("OpenNewsItemById", timestamp);
                notifIntent.putExtra("showTitle", false);
                notifIntent.putExtra("from_notification", true);
                notifIntent.putExtra("garmevel_content_type", type);
                notifIntent.putExtra("garmevel_content_url", url);

                // The channel is created before the builder refers to the "garmevel" channel id.
                NotificationChannels.createChannel(appContext, "garmevel", "Garmevel");
                // Each request code is distinct, so each notification gets its own PendingIntent.
                // FLAG_ONE_SHOT lets that intent fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity( appContext, (int)timestamp, notifIntent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder( appContext, "garmevel")
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle( title);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText( message))
                        .setAutoCancel(true)
                        .build();
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Write news item to DB
                AppSettings.getAppConfig();
                AppConfig.getCurrent();
                // createdAt is in seconds from the device clock, while the row id uses server time
                // in milliseconds.
                long createdAt = System.currentTimeMillis() / 1000l;
                NewsItem newsItem = new NewsItem( timestamp, title, message, createdAt, createdAt, type, url);

                ModelCore.getInstance();
                Database database = DatabaseProvider.getDatabase();
                // The row is written before notify, so it is upserted before the user can tap the
                // notification.
                ModelCore.upsert( database, "News", "NewsId", newsItem.toContentValues( new ContentValues()));

                notificationManager.notify( (int)timestamp, notification);
            }
        };

        LocalBroadcastManager.getInstance( pApplication.getApplicationContext()).registerReceiver( receiver, new IntentFilter( "ACTION_PORTAL_CONTENT_FETCHED"));

    }

    /**
     * Returns the matching tone's value as a string, or "0" when fromId finds no tone for the id.
     */
    public static String getProximityValue(String pHeardTone) {
        ProximityTone tone = ProximityTone.fromId(pHeardTone);

        if (tone != null) {
            return String.valueOf(tone.value);
        }
        return "0";
    }

    /**
     * The instance is discarded, because all state is static and the registered receivers capture
     * what they need.
     */
    public static final void start(Application pApplication, boolean pIterationMode) {
        new GarmevelHandler( pApplication, pIterationMode);
    }

}
