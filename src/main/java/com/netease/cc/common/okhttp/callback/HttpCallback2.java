package com.netease.cc.common.okhttp.callback;

import okhttp3.Response;

/** Callback that receives the response body as a String. */
@SuppressWarnings("rawtypes")
public abstract class HttpCallback2 extends BaseHttpCallback {

    @Override
    public Object parseNetworkResponse(Response response) throws Throwable {
        return response.body() == null ? "" : response.body().string();
    }
}
