/*
 * Sends SDK log messages to two sinks. One is logcat, written only while DYBeautyApplication
 * reports debug mode. The other is an optional LogCallback set through setLogCallback, called
 * whatever the debug mode. The tagged variants put the tag in brackets before the message and
 * always log under the fixed SDK tag.
 */
package com.dy.beautysdk;

import android.util.Log;

public class DYBeautyLog {

    private static final String TAG = "DYBeautySDK";

    /**
     * debug日志， 给SDK 内部使用的
     *
     * @param msg
     */
    public static void debug(String msg) {
        if (DYBeautyApplication.getInstance().isDebug()) {
            // The empty-string concatenation turns a null msg into the text "null" for logcat,
            // while the callback gets msg unchanged, possibly null.
            Log.d(TAG, "" + msg);
        }
        if (callback != null) {
            callback.debug(TAG, msg);
        }
    }

    /**
     * debug日志， 给SDK 内部带有类名使用的 [类名]+msg
     * @param tag
     * @param msg
     */
    public static void debugTagged(String tag, String msg) {
        if (DYBeautyApplication.getInstance().isDebug()) {
            Log.d(TAG, "[" + tag + "]" + msg);
        }
        if (callback != null) {
            callback.debug(TAG, "[" + tag + "]" + msg);
        }
    }

    /**
     * info日志， 同 debugTagged，logcat 用 info 级别
     */
    public static void infoTagged(String tag, String msg) {
        if (DYBeautyApplication.getInstance().isDebug()) {
            Log.i(TAG, "[" + tag + "]" + msg);
        }
        if (callback != null) {
            // Goes to the callback's debug method, since the interface has no info level, so a
            // callback cannot tell infoTagged output from debugTagged output.
            callback.debug(TAG, "[" + tag + "]" + msg);
        }
    }

    /**
     * 错误日志，给SDK 内部使用的
     *
     * @param msg
     */
    public static void error(String msg) {
        if (DYBeautyApplication.getInstance().isDebug()) {
            Log.e(TAG, "" + msg);
        }
        if (callback != null) {
            callback.error(TAG, msg);
        }

    }

    /**
     * 错误日志，给SDK 内部带有类名使用的 [类名]+msg
     * @param tag
     * @param msg
     */
    public static void errorTagged(String tag, String msg) {
        if (DYBeautyApplication.getInstance().isDebug()) {
            Log.e(TAG, "[" + tag + "]" + msg);
        }
        if (callback != null) {
            callback.error(TAG, "[" + tag + "]" + msg);
        }
    }

    /**
     * 接口
     */
    public interface LogCallback {
        void debug(String tag, String msg);

        void error(String tag, String msg);
    }

    /**
     * 设置log回调
     *
     * @param logCallback
     */
    public static void setLogCallback(LogCallback logCallback) {
        // Replaces any earlier callback. Passing null stops forwarding and leaves only the
        // debug-mode logcat output.
        callback = logCallback;
    }

    /**
     * log 回调
     */
    private static LogCallback callback;
}
