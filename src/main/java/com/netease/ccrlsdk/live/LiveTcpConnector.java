package com.netease.ccrlsdk.live;

import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.controller.link.NetworkStateController;

/** Starts the TCP link again when it is down before a live request. */
public final class LiveTcpConnector {

    public static void ensureConnected() {
        if (!TCPClient.getInstance().isConnected()) {
            NetworkStateController.getInstance().checkTcpConnectState("live request");
        }
    }
}
