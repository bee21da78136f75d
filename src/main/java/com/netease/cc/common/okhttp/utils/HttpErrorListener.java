/*
 * Receives each failed call's status, URL, body or message, and exception.
 */
package com.netease.cc.common.okhttp.utils;

public interface HttpErrorListener {
    void onError(int code, String url, String content, String ip, Exception e);
}
