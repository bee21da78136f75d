/*
 * Turns system connectivity broadcasts into the app's own notifications: a local broadcast with
 * action "com.netease.cc.network.state.change" and an EventBus NetworkChangeEvent. A lost
 * connection is reported at once on the receiving thread with state -2. A live connection is
 * handed to ThreadPool, which checks the TCP link, reports the new network type along with the
 * previous one, and refreshes online configuration when the new type is Wi-Fi. The first connected
 * callback is dropped, and on Android 9 and later a Wi-Fi broadcast going from enabled to
 * disabling is ignored.
 */
package com.netease.cc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.link.NetworkStateController;
import com.netease.cc.onlinedata.OnlineDataManager;
import com.netease.cc.utils.thread.ThreadPool;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机网络状态监听
 */
public class PhoneNetworkReceiver extends BroadcastReceiver {

    /**
     * 以前网络的状态
     */
    private static int lastNetworkType = -1;

    /**
     * 是否为首次的网络连接回调
     */
    public boolean isFirstCallback = true;

    /** Set when the receiver is registered for network broadcasts. */
    public boolean registered;


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only this Wi-Fi action, and only the DISABLING-from-ENABLED transition, returns early;
        // every other Wi-Fi state falls through to the connectivity check below.
        if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 9.0 及以上拦截 WIFI 由已开启变为正在关闭的状态广播
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // With -1 as the default, a missing extra can never match either WifiManager constant,
            // so such broadcasts fall through.
            int wifiPreviousState = bundle.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
            int wifiStatus = bundle.getInt(WifiManager.EXTRA_WIFI_STATE, -1);
            if (wifiStatus == WifiManager.WIFI_STATE_DISABLING && wifiPreviousState == WifiManager.WIFI_STATE_ENABLED) {
                CLog.i("TAG_CONNECT","拦截9.0才有的 WIFI 状态变化 ,WifiStatus %s ,wifiPreviousState %s ", wifiStatus, wifiPreviousState);
                return;
            }
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A disconnection is handled before the first-callback filter, so it is reported even on
        // the very first broadcast and leaves isFirstCallback true. The no-argument event carries
        // no network types.
        if (info == null || !info.isConnected()) {
            Intent localIntent = new Intent("com.netease.cc.network.state.change");
            localIntent.putExtra("networkstate", -2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            EventBus.getDefault().post(new NetworkChangeEvent());
            return;
        }

        // 过滤掉第一次的网络连接回调
        if (isFirstCallback) {
            // For example, when the first broadcast is a connected one it only clears this flag,
            // and the second connected broadcast is the first one reported.
            isFirstCallback = false;
            return;
        }
        // The type is read on the receiving thread and captured as final for the worker.
        final int networkType = info.getType();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                NetworkStateController.getInstance().checkTcpConnectState("PhoneNetworkReceiver");

                // 发送本地广播通知网络状态变化
                Intent localIntent = new Intent("com.netease.cc.network.state.change");
                localIntent.putExtra("networkstate", networkType);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                // lastNetworkType is static and is updated only after the event is posted, so the
                // event pairs the new type with the type from the previous reported connection.
                // That previous type is -1 before any connection has been reported. Example:
                // moving from mobile to Wi-Fi posts (TYPE_WIFI, TYPE_MOBILE).
                EventBus.getDefault().post(new NetworkChangeEvent(networkType, lastNetworkType));
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    OnlineDataManager.getInstance().updateIfNetworkAvailable();
                }
                isFirstCallback = false;
                lastNetworkType = networkType;
            }
        });
    }
}
