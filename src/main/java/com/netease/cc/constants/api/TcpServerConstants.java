/*
 * Picks the TCP server host and port once, when the class loads. In debug mode it uses a fixed LAN
 * host and port 4600; otherwise it uses a random serverIps entry and port 8080.
 */
package com.netease.cc.constants.api;

import java.util.Random;

public final class TcpServerConstants {
    private static final String[] serverIps = {
            "203.0.113.36",
            "203.0.113.38",
            "203.0.113.39",
            "203.0.113.77",
            "203.0.113.78"
    };

    public static String serverHost = pickServerHost();

    public static int serverPort = UrlConstants.isDebug ? 4600 : 8080;

    public static String pickServerHost() {
        if (UrlConstants.isDebug) {
            return "192.168.45.144";
        } else {
            int index = new Random().nextInt();
            // nextInt() can be negative and % keeps the sign, so abs fixes it: for example -7 % 5
            // = -2, which becomes index 2.
            index = Math.abs(index % serverIps.length);
            return serverIps[index];
        }
    }
}
