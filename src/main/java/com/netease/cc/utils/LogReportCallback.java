package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;

import okhttp3.Response;

/** Result of a monitor report: when the monitor answers "too many" (429) or "unavailable" (503), reports pause. */
public class LogReportCallback extends BaseHttpCallback<String> {

    private final Context context;

    public LogReportCallback(Context context) {
        this.context = context;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Throwable {
        return response.body() == null ? "" : response.body().string();
    }

    @Override
    public void onError(Exception e, int statusCode) {
        if (statusCode == 429 || statusCode == 503) {
            ReportUtil.pauseReport(context);
        }
    }
}
