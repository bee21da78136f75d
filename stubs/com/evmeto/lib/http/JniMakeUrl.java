package com.evmeto.lib.http;

import android.content.Context;

/**
 * Stand-in for the native URL signer: every call returns the URL as given.
 */
public class JniMakeUrl {
    public String a(Context context, String url, String[] forms, String[] values, String[] strings, String[] data, String tag) {
        return url;
    }

    public String b(Context context, String url, String[] forms, String[] values, String[] strings, String[] data, String tag) {
        return url;
    }

    public String a(Context context, String url, int flag) {
        return url;
    }
}
