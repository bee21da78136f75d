/*
 * Routes network-layer events to at most one registered listener per kind: a log-upload listener,
 * a token listener and an HTTP-error listener, all held in static fields shared across the
 * process. Callers register through setCallback or setHttpExceptionCallback, and producers later
 * call the notify methods. Each notify method does nothing while its listener is null.
 * notifyCallback picks the listener from the type code and, for log events, unpacks an untyped
 * argument array into the listener's typed parameters.
 */
package com.evmeto.sdk.net.business;

import retrofit2.adapter.rxjava.HttpException;

public class DyNetworkBusinessManager {
    /**
     * Event type codes for notifyCallback and setCallback. setCallback uses TYPE_TOKEN_FAILED as
     * the slot for the token listener, and that one listener receives both token events.
     */
    public static final int TYPE_LOG_UPLOAD = 1;
    public static final int TYPE_TOKEN_FAILED = 2;
    public static final int TYPE_TOKEN_REFRESHED = 3;

    public interface BusinessCallback {
        int INVALID_TYPE = -1;
    }

    /**
     * 日志上传监听
     */
    public interface LogUploadCallback extends BusinessCallback {
        /**
         * Sub-type codes passed to notifyCallback with TYPE_LOG_UPLOAD: TYPE_MESSAGE is delivered
         * to onLogUploadError and TYPE_DETAIL to onLogUploadDetail.
         */
        int TYPE_MESSAGE = 1;
        int TYPE_DETAIL = 2;

        // 日志上传错误回调
        void onLogUploadError(String logType, String logTime, String tag, String msg, Exception e);

        // 日志上传详细信息回调
        void onLogUploadDetail(String logType, String logTime, String tag, String msg);

        // 输出日志
        void onLogMessage(String msg);
    }

    public interface UpdateTokenCallback extends BusinessCallback {
        /**
         * 更新token回调
         */
        void onTokenUpdated(boolean refreshed);
    }

    public interface HttpExceptionCallback {
        void onHttpException(HttpException exception);
    }

    private static LogUploadCallback logUploadCallback;
    private static UpdateTokenCallback updateTokenCallback;
    private static HttpExceptionCallback httpExceptionCallback;

    public static void notifyCallback(int type, int subType, Object... args) {
        switch (type) {
            case TYPE_LOG_UPLOAD:
                if (logUploadCallback != null) {
                    if (subType == LogUploadCallback.TYPE_MESSAGE) {
                        // The event is dropped unless exactly five arguments arrive in the order
                        // logType, logTime, tag, msg, exception. An argument of the wrong type
                        // raises ClassCastException, which is printed, and nothing is delivered.
                        if (args != null && args.length == 5) {
                            try {
                                logUploadCallback.onLogUploadError((String) args[0], (String)args[1], (String)args[2], (String)args[3], (Exception)args[4]);
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (subType == LogUploadCallback.TYPE_DETAIL) {
                        // The detail event needs exactly four String arguments, in the same order
                        // as the error event but without the exception.
                        if (args != null && args.length == 4) {
                            try {
                                logUploadCallback.onLogUploadDetail((String) args[0], (String)args[1], (String)args[2], (String)args[3]);
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case TYPE_TOKEN_FAILED:
                if (updateTokenCallback != null) {
                    // One listener method covers both outcomes: false here for a failed token
                    // update, and true below for a refresh.
                    updateTokenCallback.onTokenUpdated(false);
                }
                break;
            case TYPE_TOKEN_REFRESHED:
                if (updateTokenCallback != null) {
                    updateTokenCallback.onTokenUpdated(true);
                }
                break;
        }

    }

    /**
     * 设置各种回调类
     */
    public static void setCallback(int type, BusinessCallback callback) {
        switch (type) {
            case TYPE_LOG_UPLOAD:
                if (callback instanceof LogUploadCallback) {
                    logUploadCallback = (LogUploadCallback) callback;
                }
                break;
            case TYPE_TOKEN_FAILED:
                if (callback instanceof UpdateTokenCallback) {
                    updateTokenCallback = (UpdateTokenCallback) callback;
                }
                break;
        }
    }

    public static void setHttpExceptionCallback(HttpExceptionCallback httpExceptionCallback) {
        DyNetworkBusinessManager.httpExceptionCallback = httpExceptionCallback;
    }

    public static void notifyHttpException(HttpException exception) {
        if (httpExceptionCallback != null) {
            httpExceptionCallback.onHttpException(exception);
        }
    }

    public static void notifyLogMessage(String msg) {
        if (logUploadCallback != null) {
            logUploadCallback.onLogMessage(msg);
        }
    }
}
