/*
 * Declares the listener type for danmu connection results and incoming messages, with each message
 * delivered as a string map.
 */
package com.evmeto.livesdk.eventcallback;

import java.util.HashMap;

/**
 * @describe 弹幕相关的callback
 */

public interface DyDanmuCallback extends DYBaseCallback {

    String desc = "弹幕相关的callback";

    void onConnectSuccess();

    void onConnectFailed(int retryTimes, String msg, Throwable t);

    void onReceiverMsg(HashMap<String,String> messageMap);


}
