/*
 * Holds one shared OkHttp client and error listener, and offers shortcuts that fill an
 * OkHttpRequest or PostFormBuilder and enqueue the resulting Call2. GET helpers put parameters in
 * the query. POST helpers send either a form or, when a body string is given, JSON. send adds the
 * stored JWT as the Authorization header, or starts the JWT flow instead when none is stored.
 */
package com.netease.cc.common.okhttp;

import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.jwt.callback.JwtHelper;
import com.netease.cc.common.okhttp.builder.OkHttpRequest;
import com.netease.cc.common.okhttp.builder.PostFormBuilder;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.utils.HttpErrorListener;
import com.netease.cc.utils.text.StringUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Entry of the HTTP layer over OkHttp. */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * Every Call2 starts from this client; per-call timeouts only derive a copy from it.
     */
    public final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Read by Call2 on each failure; when it is null, no report is made.
     */
    public HttpErrorListener errorListener;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpRequest url(String url) {
        return new OkHttpRequest().url(url);
    }

    /**
     * get, getBuilder and newRequest each return a fresh, empty request with no URL yet.
     */
    public static OkHttpRequest get() {
        return new OkHttpRequest();
    }

    public static OkHttpRequest getBuilder() {
        return new OkHttpRequest();
    }

    public static OkHttpRequest newRequest() {
        return new OkHttpRequest();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    @SuppressWarnings("rawtypes")
    public static void post(String url, Map<String, String> headers, Map<String, String> params, BaseHttpCallback callback) {
        PostFormBuilder builder = post();
        builder.url(url);
        // params makes the builder use the caller's map itself rather than a copy.
        builder.headers.putAll(headers);
        builder.params(params).build().enqueue(callback);
    }

    /** POST with a JSON text body. */
    @SuppressWarnings("rawtypes")
    public static void post(String url, Map<String, String> headers, String body, BaseHttpCallback callback) {
        PostFormBuilder builder = post();
        builder.url(url);
        builder.headers.putAll(headers);
        // With a body set, Call2 posts it as JSON and ignores the form parameters.
        builder.body = body;
        builder.build().enqueue(callback);
    }

    @SuppressWarnings("rawtypes")
    public static void request(String url, BaseHttpCallback callback) {
        get().url(url).build().enqueue(callback);
    }

    @SuppressWarnings("rawtypes")
    public static void request(String url, Map<String, String> params, BaseHttpCallback callback) {
        OkHttpRequest request = get().url(url);
        request.params.putAll(params);
        request.build().enqueue(callback);
    }

    @SuppressWarnings("rawtypes")
    public static void request(String url, Map<String, String> headers, Map<String, String> params, BaseHttpCallback callback) {
        OkHttpRequest request = get().url(url);
        request.headers.putAll(headers);
        request.params.putAll(params);
        request.build().enqueue(callback);
    }

    /**
     * A call that needs the user's JWT: without one, the JWT flow runs first and the token listener
     * replays the call; with one, it goes in the Authorization header.
     */
    public static void send(String url, Map<String, String> headers, Map<String, String> params, JwtCallback callback,
            JwtHelper.TokenCallback tokenListener) {
        // The token listener is stored on the callback before the JWT check, so it is in place on
        // both paths.
        callback.listener = tokenListener;
        if (StringUtil.isNullOrEmpty(JwtHelper.jwt)) {
            new JwtHelper().start(tokenListener);
            return;
        }
        OkHttpRequest request = get().url(url);
        request.headers.putAll(headers);
        // Put after the caller's headers, so it replaces any Authorization value they held.
        request.headers.put("Authorization", JwtHelper.jwt);
        request.params.putAll(params);
        request.build().enqueue(callback);
    }
}
