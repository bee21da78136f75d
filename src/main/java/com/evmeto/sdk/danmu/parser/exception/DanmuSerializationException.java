package com.evmeto.sdk.danmu.parser.exception;

/**
 * Danmu data could not be decoded or encoded; getMsg gives the detail message.
 */
public class DanmuSerializationException extends Exception {
    public DanmuSerializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public String getMsg() {
        return getMessage();
    }
}
