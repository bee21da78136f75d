/*
 * Keeps one lazily created instance that holds a JniMakeUrl object and forwards each of its three
 * public calls straight to it, passing every argument through unchanged and returning its string
 * result.
 */
package com.evmeto.lib.http;

import android.content.Context;

/**
 * JniMakeUrl 的单例封装
 */
public class MakeUrlClient {
    private static final String TAG = "ZC_MakeUrlClient";
    private static MakeUrlClient instance;
    private JniMakeUrl jniMakeUrl = new JniMakeUrl();
    private MakeUrlClient() {
    }
    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static MakeUrlClient getInstance() {
        if (instance ==null) {
            instance = new MakeUrlClient();
        }
        return instance;
    }

    public String makeUrl(Context context, String url, String[] forms, String[] values, String[] strings, String[] data, String tag) {
        return jniMakeUrl.a(context, url, forms, values, strings, data, tag);
    }

    public String buildUrl(Context context, String url, String[] forms, String[] values, String[] strings, String[] data, String tag) {
        return jniMakeUrl.b(context, url, forms, values, strings, data, tag);
    }

    public String makeUrlForFlag(Context context, String url, int flag) {
        return jniMakeUrl.a(context, url, flag);
    }
}
