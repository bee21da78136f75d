/*
 * Receives a tag and a message to log.
 */
package com.evmeto.lib.foreback;

public interface ILog {
    void log(String tag, String msg);
}
