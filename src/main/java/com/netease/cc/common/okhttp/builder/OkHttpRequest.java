/*
 * Adds fluent setters for the URL and for single parameters; addParam stores values as text, so
 * null becomes "null".
 */
package com.netease.cc.common.okhttp.builder;

import com.netease.cc.common.okhttp.request.HttpRequest;

public class OkHttpRequest extends HttpRequest {

    public OkHttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequest addParam(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }
}
