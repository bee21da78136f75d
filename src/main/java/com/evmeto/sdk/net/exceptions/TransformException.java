package com.evmeto.sdk.net.exceptions;

/**
 * A response body could not be turned into its result type.
 */
public class TransformException extends Exception {
    public TransformException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
