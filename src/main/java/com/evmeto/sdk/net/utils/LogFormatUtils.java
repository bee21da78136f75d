/*
 * Builds one comma-separated line of key=value pairs: create starts it, add chains more pairs, and
 * build returns the text.
 */
package com.evmeto.sdk.net.utils;

/**
 * Builds a log line "key=value, key=value".
 */
public class LogFormatUtils {
    private final StringBuilder line = new StringBuilder();

    public static LogFormatUtils create(String key, Object value) {
        return new LogFormatUtils().add(key, value);
    }

    public LogFormatUtils add(String key, Object value) {
        if (line.length() > 0) {
            line.append(", ");
        }
        // Keys and values go through String.valueOf, so null prints as "null".
        line.append(key).append('=').append(value);
        return this;
    }

    public String build() {
        return line.toString();
    }
}
