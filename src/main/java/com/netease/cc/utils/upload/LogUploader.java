/*
 * Requests storage information for uploading client logs. uploadLog builds one request to the
 * store-info API path and enqueues it; the asynchronous result goes to the caller's callback.
 */
package com.netease.cc.utils.upload;

import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.constants.api.AppConstants;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogUploader {
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final String LOG_ZIP_PATH = AppConstants.rootPath + "/log.zip";

    /**
     * The expire parameter is 3600 * 6 = 21600. The connect, read and write timeouts are each 60 *
     * 1000 = 60000.
     */
    public static void uploadLog(final BaseHttpCallback callback) {
        HttpClient.getInstance().url(UrlUtils.toApiUrl(UrlConstants.s3StoreInfoPath))
                .addParam("product", "record_sdk")
                .addParam("service", "client_log")
                .addParam("expire", 3600 * 6)
                .build()
                .connectTimeout(60 * 1000)
                .readTimeout(60 * 1000)
                .writeTimeout(60 * 1000)
                .enqueue(callback);
    }
}
