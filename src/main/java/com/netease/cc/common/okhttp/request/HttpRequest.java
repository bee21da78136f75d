/*
 * Holds a request's URL, parameters and headers; build makes a GET Call2, whose parameters go into
 * the query string.
 */
package com.netease.cc.common.okhttp.request;

import com.netease.cc.common.okhttp.call.Call2;

import java.util.HashMap;
import java.util.Map;

/** A GET request: url, query parameters and headers. */
public class HttpRequest {

    public String url;
    public Map<String, String> params = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();

    public Call2 build() {
        return new Call2(this, false, null);
    }
}
