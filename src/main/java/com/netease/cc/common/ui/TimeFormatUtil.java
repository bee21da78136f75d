package com.netease.cc.common.ui;

/** Same format as TimeFormatUtils, for the bind-phone countdown. */
public final class TimeFormatUtil {

    public static String formatMinute(Integer seconds) {
        return TimeFormatUtils.formatTime(seconds);
    }
}
