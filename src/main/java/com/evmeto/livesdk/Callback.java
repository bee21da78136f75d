/*
 * Declares the callbacks the SDK reports to its host, with EventCode constants: 1001 and 1002 for
 * the floating view being shown or closed, and 2001 and 2002 for a live broadcast starting or
 * ending.
 */
package com.evmeto.livesdk;

public interface Callback {

    final class EventCode {
        // 悬浮窗view显示
        public static final int EVENT_FLOAT_MAIN_VIEW_SHOW = 1001;
        // 悬浮窗view关闭
        public static final int EVENT_FLOAT_MAIN_VIEW_DISMISS = 1002;

        // 直播开始
        public static final int EVENT_LIVE_START = 2001;
        // 直播结束
        public static final int EVENT_LIVE_END = 2002;

    }

    final class ErrorCode {

    }

    void onInitResult(boolean success);

    void onSDKInfo(int code, String message);

    void onSDKError(int code, String message);

}
