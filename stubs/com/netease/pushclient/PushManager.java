// Stand-in for the push SDK (an outside push service and its server). start() hands the app's
// push receiver this device's id, made once from the maker's name and kept in the app's
// preferences; push() delivers a message as the push server would. Both go to the receiver
// declared in the manifest for ACTION.
package com.netease.pushclient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class PushManager {
    public static final String ACTION = "com.netease.pushclient.ACTION";
    public static final String DEFAULT_CHANNEL_ID = "push_default";
    private static Context appContext;

    public static void start(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        String devId = prefs.getString("devid", null);
        if (devId == null) {
            devId = Build.MANUFACTURER.toLowerCase(Locale.ROOT) + "_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("devid", devId).apply();
        }
        appContext.sendBroadcast(intent(appContext).putExtra("type", "devid").putExtra("devid", devId));
    }

    public static void push(Context context, String title, String msg) {
        Context app = context.getApplicationContext();
        app.sendBroadcast(intent(app).putExtra("type", "message").putExtra("title", title).putExtra("msg", msg));
    }

    private static Intent intent(Context context) {
        return new Intent(ACTION).setPackage(context.getPackageName());
    }

    public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
                                         boolean lights, boolean vibration, boolean badge, String sound) {
        if (appContext != null) {
            createChannel(appContext, channelId, channelName, lights, vibration, badge);
        }
    }

    static void createChannel(Context context, String channelId, String channelName,
                              boolean lights, boolean vibration, boolean badge) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(lights);
        channel.enableVibration(vibration);
        channel.setShowBadge(badge);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
