// Stand-in for the push SDK's receiver base class (an outside push service): turns the SDK's
// broadcasts into the device-id and message calls, and shows a message as a notification.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("devid".equals(intent.getStringExtra("type"))) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if ("message".equals(intent.getStringExtra("type"))) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg")));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        PushManager.createChannel(context, PushManager.DEFAULT_CHANNEL_ID, "push", true, true, true);
        Notification notification = new Notification.Builder(context, PushManager.DEFAULT_CHANNEL_ID)
                .setSmallIcon(notifyMessage.getIcon())
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getMsg())
                .setAutoCancel(true)
                .build();
        context.getSystemService(NotificationManager.class).notify(nextId++, notification);
    }

    /** This stand-in shows every message that reaches onReceiveNotifyMessage, in front or not. */
    public void setForceShowMsgOnFront(boolean force) {
    }
}
