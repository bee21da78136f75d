/*
 * Exception raised when decoding fails, carrying a detail message and its cause.
 */
package com.evmeto.sdk.danmu.parser.exception;

public class DanmuDecodeException extends DanmuSerializationException{
    public DanmuDecodeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
