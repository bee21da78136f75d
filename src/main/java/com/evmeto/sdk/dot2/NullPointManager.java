/*
 * Manager returned by getInstance whenever collection is disabled. The superclass constructor
 * returns early, and this one builds a DispatchThread that is never started, so requests queued
 * through it are never processed. It also replaces the shared static dotInit with an
 * implementation that logs nothing and returns empty values, for all later readers.
 */
package com.evmeto.sdk.dot2;

import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

class NullPointManager extends DYPointManager {
    NullPointManager() {
        // Built directly instead of through DispatchThread.init, so the thread created by init is
        // left untouched.
        dispatchThread = new DispatchThread(null, null, null);
        dotInit = new DotInit() {
            @Override
            public void log(String TAG, String msg) {

            }

            @Override
            public OkHttpClient getOkHttpClient() {
                return null;
            }

            @Override
            public String getBlackListUrl() {
                return "";
            }

            @Override
            public String getUploadUrl() {
                return "";
            }

            @Override
            public List<DotInterceptorConfig> getInterceptorConfigs() {
                return new ArrayList<>();
            }

            @Override
            public long getOccurTime() {
                return 0;
            }

            @Override
            public String getDeviceId() {
                return "";
            }

            @Override
            public String getVersion() {
                return "";
            }

            @Override
            public String getInstallId() {
                return "";
            }
        };
    }
}
