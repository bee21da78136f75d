package com.evmeto.sdk.net.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.net.cache.CacheUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request identity and signing: the User-Device header, the aid parameter and the MD5 sign of a
 * request's sorted parameters. envMode is 1 in the test run modes, 0 online.
 */
public class DYEncryptionUtil {
    public static int envMode;

    /** Base64 of "did=..&model=..&os=..&ver=..&env=..". */
    public static String getUserDevice() {
        String device = "did=" + DYUUIDUtils.getUuid()
                + "&model=" + Build.MODEL
                + "&os=android" + Build.VERSION.RELEASE
                + "&ver=" + DYAppUtils.getVersionName()
                + "&env=" + envMode;
        return Base64.encodeToString(device.getBytes(), Base64.NO_WRAP);
    }

    public static String getAuthParam() {
        return "android" + envMode;
    }

    /**
     * MD5 of "apiPrefix?k=v&k=v...&time" over params and extra sorted by key together.
     */
    public static String generateSign(Context context, String apiPrefix, Map<String, String> params,
                                      Map<String, String> extra, String time) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null) {
            sorted.putAll(params);
        }
        if (extra != null) {
            sorted.putAll(extra);
        }
        StringBuilder text = new StringBuilder(apiPrefix == null ? "" : apiPrefix).append('?');
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(time);
        return CacheUtil.md5(text.toString());
    }
}
