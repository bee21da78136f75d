/*
 * Keeps one shared network receiver and one phone-state receiver, both created in the constructor,
 * and registers or unregisters receivers on the application context. Registration goes through the
 * static registerReceiver, which takes a filter from the caller. unregisterReceivers removes both
 * held receivers and swallows the IllegalArgumentException Android throws for a receiver that is
 * not registered, so calling it again is harmless.
 */
package com.netease.cc.broadcast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.netease.cc.utils.app.AppContextHolder;

/**
 * 网络广播的管理类
 */
public class NetworkReceiverManager {

    private static NetworkReceiverManager instance;

    /**
     * Uses double-checked lazy creation, so the first call builds the instance together with both
     * of its receivers.
     */
    public static NetworkReceiverManager getInstance() {
        if (instance == null) {
            synchronized (NetworkReceiverManager.class) {
                if (instance == null) {
                    instance = new NetworkReceiverManager();
                }
            }
        }
        return instance;
    }

    /**
     * 手机网络状态监听
     */
    public PhoneNetworkReceiver networkReceiver;

    /**
     * 手机信号强度状态监听
     */
    public BroadcastReceiver phoneStateReceiver;



    public NetworkReceiverManager() {
        networkReceiver = new PhoneNetworkReceiver();
        phoneStateReceiver = new PhoneStateReceiver();
    }



    /**
     * 解除所有的广播
     */
    public final void unregisterReceivers() {
        try {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Each receiver is unregistered in its own try, so a failure on the first one does not skip
     * the second.
     */
    private static void unregisterReceiver(BroadcastReceiver receiver) {
    	try {
        Application application = AppContextHolder.getApplication();
        	application.unregisterReceiver(receiver);
    	} catch (IllegalArgumentException e) {
    		
    	}
    }


    /**
     * 通过 application 注册广播接收者
     * @param receiver    广播接收者
     * @param intentFilter   intentfilter
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        Application application = AppContextHolder.getApplication();
        application.registerReceiver(receiver, intentFilter);
    }
}
