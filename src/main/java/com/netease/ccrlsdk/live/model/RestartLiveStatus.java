/*
 * Six named states of restarting a live, from INIT to CDN_CONNECTED.
 */
package com.netease.ccrlsdk.live.model;

public enum RestartLiveStatus {
    INIT, ENGINE_RESTARTING, ENGINE_RESTARTED, START_LIVE_REQUESTING, CDN_DISCONNECTED, CDN_CONNECTED
}
