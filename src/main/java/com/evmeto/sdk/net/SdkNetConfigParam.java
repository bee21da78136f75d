/*
 * Plain holder of the values NetInitHelper.init reads and copies into the network layer.
 */
package com.evmeto.sdk.net;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;

/**
 * 网络库初始化参数
 *
 * @see NetInitHelper#init(android.content.Context, boolean, SdkNetConfigParam)
 */
public class SdkNetConfigParam {
    //--网络请求相关的配置
    public AnalysisListener analysisListener;
    public RuntimeDataProvider runtimeDataProvider;

    public String appName;
    /**
     * Passed as the first argument of OkHttpClientProvider.init.
     */
    public String serverHost;//域名
    //超时时间
    public long connectTimeout = 10000;
    /**
     * Timeouts are in milliseconds, so each default is ten seconds.
     */
    public long readTimeout = 10000;
    public long writeTimeout = 10000;


    //--逻辑配置相关的
    public DyNetworkBusinessManager.HttpExceptionCallback httpExceptionCallback;
    public DyNetworkBusinessManager.UpdateTokenCallback updateTokenCallback;//刷新token之类的
    public DyNetworkBusinessManager.LogUploadCallback logUploadCallback;
}
