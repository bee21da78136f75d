/*
 * Host-supplied logging and configuration read by the tracking code: URLs, an optional
 * OkHttpClient, interceptor configs, and device, install, version and time values read for every
 * event.
 */
package com.evmeto.sdk.dot2;

import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;

import java.util.List;

import okhttp3.OkHttpClient;

public interface DotInit {
    void log(String TAG, String msg);

    OkHttpClient getOkHttpClient();

    String getBlackListUrl();

    String getUploadUrl();

    List<DotInterceptorConfig> getInterceptorConfigs();
    long getOccurTime();
    String getDeviceId();

    String getVersion();

    String getInstallId();
}
