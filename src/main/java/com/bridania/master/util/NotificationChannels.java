package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Utility to create new Android Notification Channels easily
 */

public final class NotificationChannels {

    /**
     * Creates a new pre-configured Notification Channel
     * @param context Context for application
     * @param channelID ID of channel
     * @param name name of channel
     */
    public static void createChannel(Context context, String channelID, String name) {
        // Defaults are default importance with badges and vibration on.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        boolean shouldShowBadge = true;
        boolean enableVibration = true;
        createChannelWithOptions(context, channelID, name, shouldShowBadge, enableVibration, importance);
    }

    /**
     * Creates a configurable Notification Channel
     * @param context Context for application
     * @param channelID ID of channel
     * @param name name of channel
     * @param shouldShowBadge useful for badging
     * @param enableVibration whether notifications on the channel vibrate
     * @param importance importance level of the channel
     */
    public static void createChannelWithOptions(Context context, String channelID, String name, boolean shouldShowBadge, boolean enableVibration, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 (O); below that this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setShowBadge(shouldShowBadge);
            channel.enableVibration(enableVibration);
            // If a channel with this ID already exists, its importance and vibration stay as they
            // were, so changing these options will not update a channel already created on a
            // device.
            notificationManager.createNotificationChannel(channel);
        }
    }

}
