/*
 * Holds the five priority numbers, 2 through 6, used by Log.LEVEL and the file thresholds, and
 * turns one back into its name.
 */
package com.netease.cc.common.log;

/** Log levels, numbered as android.util.Log numbers them. */
public final class Level {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    public static String getLevelName(int level) {
        switch (level) {
            case VERBOSE: return "VERBOSE";
            case DEBUG: return "DEBUG";
            case INFO: return "INFO";
            case WARN: return "WARN";
            case ERROR: return "ERROR";
            // Any other number, such as 7, yields "UNKNOWN".
            default: return "UNKNOWN";
        }
    }
}
