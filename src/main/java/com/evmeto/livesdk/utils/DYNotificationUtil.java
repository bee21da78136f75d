/*
 * Creates NotificationCompat builders that work on both sides of Android 8.0. From API 26 it
 * registers a notification channel with the requested importance; below that it sets the
 * equivalent priority on the builder. Each LEVEL constant maps to low, default or high in both
 * schemes.
 */
package com.evmeto.livesdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

public class DYNotificationUtil {
    /**
     * Importance levels accepted by createBuilder; any other value maps to default.
     */
    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_HIGH = 2;
    public static final String DEFAULT_CHANNEL_ID = "dy_notify_channel";

    /**
     * Default channel and name at normal level.
     */
    public static NotificationCompat.Builder createBuilder(Context context) {
        return createBuilder(context, null, null, LEVEL_NORMAL);
    }
    public static NotificationCompat.Builder createBuilder(Context context, int importance) {
        return createBuilder(context, null, null, importance);
    }
    /**
     * An empty or null channelId or channelName falls back to the defaults.
     */
    public static NotificationCompat.Builder createBuilder(Context context, String channelId, String channelName, int importance) {
        NotificationCompat.Builder builder = null;
        if (TextUtils.isEmpty(channelId)) {
            channelId = DEFAULT_CHANNEL_ID;
        }
        if (TextUtils.isEmpty(channelName)) {
            channelName = "示例直播";
        }
        // Channels exist only from API 26. The channel is created on every call, and creating one
        // whose id already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);

            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName, toChannelImportance(importance));
            notificationChannel.setDescription("");
            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            // Builders before API 26 ignore channels, so importance goes into the legacy priority
            // instead.
            builder = new NotificationCompat.Builder(context, null);

            builder.setPriority(toLegacyPriority(importance));
        }
        return builder;
    }

    /**
     * Unknown levels fall back to default priority.
     */
    private static int toLegacyPriority(int level) {
        switch (level) {
            case LEVEL_LOW:
                return Notification.PRIORITY_LOW;
            case LEVEL_NORMAL:
                return Notification.PRIORITY_DEFAULT;
            case LEVEL_HIGH:
                return Notification.PRIORITY_HIGH;
            default:
                return Notification.PRIORITY_DEFAULT;
        }
    }

    /**
     * Same mapping as toLegacyPriority, for channel importance.
     */
    private static int toChannelImportance(int level) {
        switch (level) {
            case LEVEL_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case LEVEL_NORMAL:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case LEVEL_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }
}
