// Stand-in for the CC live engine (native capture, encode and push; not in this project): engine
// log lines go to android.util.Log.
package com.netease.cc.newlive.utils;

public class LogUtil {
    public static void LOGI(String tag, String msg) { android.util.Log.i(tag, msg); }
    public static void LOGE(String tag, String msg) { android.util.Log.e(tag, msg); }
    public static void LOGE(String msg) { android.util.Log.e("newlive", msg); }
    public static void LOGI(String msg) { android.util.Log.i("newlive", msg); }
    public static void LOGF(String tag, String msg) { android.util.Log.i(tag, msg); }
}
