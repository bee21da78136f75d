/*
 * A single callback for tagged log lines; each implementation decides where the messages go.
 */
package com.evmeto.lib.utils.workmanager;

public interface Logger {
    void log(String tag, String msg);
}
