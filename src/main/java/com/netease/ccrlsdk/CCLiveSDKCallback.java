package com.netease.ccrlsdk;

/** The host game's receiver of SDK events (JSON text with a "func" name). */
public interface CCLiveSDKCallback {
    void onEventCallBack(String json);
}
