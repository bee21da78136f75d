package com.netease.cc.common.okhttp.utils;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** HttpDNS host to IP answers (none are learnt: the 6144/100 reply is not handled); an IP that failed is dropped. */
public final class HttpDnsHelper {

    private static final HttpDnsHelper INSTANCE = new HttpDnsHelper();

    private final Map<String, String> hostIps = new ConcurrentHashMap<>();

    public static HttpDnsHelper getInstance() {
        return INSTANCE;
    }

    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public void removeIp(String ip, String host) {
        if (host != null && ip != null && ip.equals(hostIps.get(host))) {
            hostIps.remove(host);
        }
    }
}
