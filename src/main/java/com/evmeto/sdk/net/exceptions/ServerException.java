package com.evmeto.sdk.net.exceptions;

/**
 * The server answered with a non-zero status in its envelope.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
