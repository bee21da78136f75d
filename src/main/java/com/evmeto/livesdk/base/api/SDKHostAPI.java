/*
 * Holds the API host that requests use, and lets a debug setting point it at one of two fixed
 * hosts.
 */
package com.evmeto.livesdk.base.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.sdk.net.DYHostAPI;

public class SDKHostAPI {

    public final static String LIVE_API_HOST = "https://mpapi-live.host.example";
    public final static String API_HOST = "https://mpapi.host.example";
    public static String apiHost = "https://openapi.host.example";
    public final static String CLIENT_TYPE = "35";

    /**
     * Only live and pre change anything. Each also writes run_mode to the DebugSp preferences
     * synchronously and turns on debug mode. A null environment throws, and DYEnvConfig.context
     * must already be set.
     */
    public static void setEnvironment(String environment) {
        SharedPreferences s = DYEnvConfig.context.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
        if (environment.equals("live")) {
            apiHost = LIVE_API_HOST;
            s.edit().putInt("run_mode", 2).commit();
            DYHostAPI.setDebugMode(true);
        } else if (environment.equals("pre")) {
            apiHost = API_HOST;
            s.edit().putInt("run_mode", 3).commit();
            DYHostAPI.setDebugMode(true);
        }
    }
}
