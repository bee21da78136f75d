/*
 * Cancels every notification this app has posted, and does nothing when the notification service
 * is unavailable.
 */
package com.netease.cc.utils;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationUtil {

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
