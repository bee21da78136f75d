/*
 * Sets DYEnvConfig and NetInitHelper up with fixed runtime values, so that every request carries
 * known data: device-1, uid-9 and third-3, which NetworkStackTest checks in URLs, headers and form
 * bodies.
 */
package com.evmeto.sdk.net;

import android.app.Application;

import com.evmeto.lib.base.DYEnvConfig;

/** Sets the environment and the network stack up once for the process, as the host does. */
public final class TestNet {
    public static final String USER_AGENT = "LiveTest/1.0";

    private TestNet() {
    }

    public static void init(Application app) {
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        SdkNetConfigParam param = new SdkNetConfigParam();
        // serverHost is set to USER_AGENT, and NetworkStackTest expects this same value in the
        // User-Agent header.
        param.serverHost = USER_AGENT;
        param.runtimeDataProvider = new RuntimeDataProvider() {
            public String getUuid() {
                return "device-1";
            }

            public String getUserDevice() {
                return "ud";
            }

            public String getUid() {
                return "uid-9";
            }

            public String getSdkKey() {
                return "key";
            }

            public String getThirdId() {
                return "third-3";
            }
        };
        NetInitHelper.init(app, false, param);
    }
}
