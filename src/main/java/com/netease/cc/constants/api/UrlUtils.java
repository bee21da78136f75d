/*
 * Turns a path into a full URL for one of five services. It prepends a scheme-and-host base that
 * UrlConstants.isDebug chooses at call time. Input that already starts with "http" is returned as
 * it is.
 */
package com.netease.cc.constants.api;

import android.text.TextUtils;

public final class UrlUtils {
    public static String toMonitorUrl(String path) {
        if (!isRelativePath(path)) {
            return path;
        }
        String baseUrl = UrlConstants.isDebug ? "http://mmonitor.dev.example" : "http://mmonitor.example";
        return baseUrl + path;
    }

    public static String toWebUrl(String path) {
        if (!isRelativePath(path)) {
            return path;
        }
        String baseUrl = UrlConstants.isDebug ? "https://www.dev.example" : "https://www.example";
        return baseUrl + path;
    }

    public static String toApiUrl(String path) {
        if (!isRelativePath(path)) {
            return path;
        }
        String baseUrl = UrlConstants.isDebug ? "http://api.dev.example" : "http://api.example";
        return baseUrl + path;
    }

    public static String toMshareUrl(String path) {
        if (!isRelativePath(path)) {
            return path;
        }
        String baseUrl = UrlConstants.isDebug ? "http://mshare.dev.example" : "http://mshare.example";
        return baseUrl + path;
    }

    public static String toMshareHttpsUrl(String path) {
        if (!isRelativePath(path)) {
            return path;
        }
        String baseUrl = UrlConstants.isDebug ? "https://mshare.dev.example" : "https://mshare.example";
        return baseUrl + path;
    }

    public static boolean isRelativePath(String path) {
        return (TextUtils.isEmpty(path) || !path.startsWith("http"));
    }
}
