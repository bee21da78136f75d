package com.netease.cc.common.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * HTTP result callback. parseNetworkResponse turns the response into T (a JSONObject by default) on the
 * calling thread; onResponse (default: onSuccess) or onFailure (default: onError) then follow.
 */
public abstract class BaseHttpCallback<T> {

    public void onResponse(T response, int statusCode) {
        onSuccess(response, statusCode);
    }

    public void onSuccess(T response, int statusCode) {
    }

    public void onFailure(Exception e, int statusCode) {
        onError(e, statusCode);
    }

    public void onError(Exception e, int statusCode) {
    }

    public Object parseNetworkResponse(Response response) throws Throwable {
        return parseResponseJson(response);
    }

    public JSONObject parseResponseJson(Response response) throws Exception {
        String body = response.body() == null ? "" : response.body().string();
        if (body.startsWith("\uFEFF")) {
            body = body.substring(1);
        }
        return new JSONObject(body.trim());
    }
}
