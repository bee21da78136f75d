/*
 * Receives push-service callbacks and relays them to Unity. A new device id is sent to Unity as a
 * JSON message with callbackType OnRegisteredDeviceToken, code 0 and the id as data. An incoming
 * notification gets its icon set from a drawable looked up by name. It is passed on to the base
 * class only when the application counts no live activities.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.application.LH3Application;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

import org.json.JSONObject;

public class Lh3PushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + (Lh3PushClientReceiver.class.getSimpleName());

    @Override
    public void onGetNewDevId(Context context, String regId)
    {
        Log.d(TAG, "onGetNewDevId regid:" + regId);
        // This is a substring test on the id; a null regId throws here, outside the try block.
        if (regId.contains("oppo"))
        {
            PushManager.createPushChannel("", "", "oppo_channel_id", "我是oppo指定推送", true, true, true, null);
        }
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("callbackType", "OnRegisteredDeviceToken");
            jsonRet.put("code", 0);
            jsonRet.put("data", regId);
            SdkU3d.unity3dSendMessage(jsonRet.toString());
        } catch (Exception ex) {
            Log.e(TAG, "ERRROROR..");
        }
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage)
    {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);
        // getIdentifier returns 0 when no drawable with that name exists in the app's package.
        notifyMessage.setIcon(context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName()));
        int activityCount = LH3Application.getActivityCount();
        boolean inBackground = activityCount <= 0;
        Log.d(TAG, "activityCount: " + activityCount);
        setForceShowMsgOnFront(inBackground);
        if (inBackground)
        {
            super.onReceiveNotifyMessage(context, notifyMessage);
        }
    }

}
