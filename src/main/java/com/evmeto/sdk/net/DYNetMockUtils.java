/*
 * Reads and writes mock-server settings in the "sp_mock_http" preferences: an enable flag, a base
 * URL and a path value per service. DYHostAPI calls isMockEnabled first and then getMockServiceUrl
 * for each service key.
 */
package com.evmeto.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.utils.LogUtil;

public class DYNetMockUtils {

    public static boolean isMockEnabled() {
        // Release builds never mock, whatever the saved flag says.
        if (!DYEnvConfig.isDebug) {
            return false;
        }
        return DYEnvConfig.context.getSharedPreferences("sp_mock_http", Context.MODE_PRIVATE).getBoolean("sp_key_mock_http_enable", false);
    }

    public static String getMockBaseUrl() {
        return DYEnvConfig.context.getSharedPreferences("sp_mock_http", Context.MODE_PRIVATE).getString("sp_key_mock_http_url", "");
    }

    public static String getMockValue(String key) {
        return DYEnvConfig.context.getSharedPreferences("sp_mock_http", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setMockValue(String key, String value) {
        // null is stored as "", which getMockServiceUrl treats as unset.
        if (value == null) {
            value = "";
        }
        DYEnvConfig.context.getSharedPreferences("sp_mock_http", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Joins the base and the path, adding a slash only when the base lacks one. A base of "B/" or
     * "B" with path "s" both give "B/s", and an unset base gives "/s". Returns null when the path
     * is empty. It does not check isMockEnabled itself.
     */
    public static String getMockServiceUrl(String key) {
        String serviceRoot = getMockValue(key);

        if (TextUtils.isEmpty(serviceRoot)) {
            return null;
        }

        String baseUrl = getMockBaseUrl();

        if (baseUrl != null && baseUrl.endsWith("/")) {
            serviceRoot = baseUrl + serviceRoot;
        }else {
            serviceRoot = baseUrl + "/" + serviceRoot;
        }

        LogUtil.debug("service url is : " + serviceRoot);
        return serviceRoot;
    }
}
