/*
 * Entry point that wires up the network layer from one config object. It registers the business
 * callbacks, stores the app key and the runtime data provider in static fields, sets DYHostAPI's
 * debug mode and builds the shared OkHttp clients. A null context or config returns early and sets
 * nothing, so a later getBaseClient call throws.
 */
package com.evmeto.sdk.net;

import android.content.Context;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;

/**
 * 网络库初始化入口类
 */
public class NetInitHelper {

    public static String appKey;

    public static RuntimeDataProvider runtimeDataProvider;

    public static void init(Context context, boolean debugEnable, SdkNetConfigParam sdkNetConfigParam) {

        if (context == null || sdkNetConfigParam == null) {
            return;
        }
        //处理请求返回错误码时的相关操作回调。同时初始化库里面的一些关键的数据
        DyNetworkBusinessManager.setHttpExceptionCallback(sdkNetConfigParam.httpExceptionCallback);
        DyNetworkBusinessManager.setCallback(DyNetworkBusinessManager.TYPE_TOKEN_FAILED, sdkNetConfigParam.updateTokenCallback);
        DyNetworkBusinessManager.setCallback(DyNetworkBusinessManager.TYPE_LOG_UPLOAD, sdkNetConfigParam.logUploadCallback);

        appKey = sdkNetConfigParam.appName;
        runtimeDataProvider = sdkNetConfigParam.runtimeDataProvider;
        DYHostAPI.setDebugMode(debugEnable);

        // serverHost fills the first slot, which OkHttpClientProvider.init names userAgent and
        // passes to RequestInterceptor; calling init again does not rebuild clients that already
        // exist.
        OkHttpClientProvider.INSTANCE.init(
                sdkNetConfigParam.serverHost,
                context.getApplicationContext(),
                debugEnable,
                sdkNetConfigParam.analysisListener,
                sdkNetConfigParam.connectTimeout,
                sdkNetConfigParam.readTimeout,
                sdkNetConfigParam.writeTimeout
        );
    }
}
