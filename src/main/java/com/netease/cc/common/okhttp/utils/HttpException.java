package com.netease.cc.common.okhttp.utils;

/** A non-2xx answer, with its status and body. */
public class HttpException extends Exception {

    private final int code;
    private final String body;

    public HttpException(int code, String body) {
        super("HTTP " + code);
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
