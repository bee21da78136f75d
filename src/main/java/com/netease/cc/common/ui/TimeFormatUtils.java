package com.netease.cc.common.ui;

import java.util.Locale;

/** Seconds as "mm:ss". */
public final class TimeFormatUtils {

    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
