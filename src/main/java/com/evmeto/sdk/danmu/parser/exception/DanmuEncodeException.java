/*
 * Exception raised when encoding fails, carrying a detail message and its cause.
 */
package com.evmeto.sdk.danmu.parser.exception;

public class DanmuEncodeException extends DanmuSerializationException{
    public DanmuEncodeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
