package com.netease.cc.common.okhttp.utils;

/** A non-2xx answer, with its status and body. */
public class HttpException extends Exception {

    private final String body;

    public HttpException(int code, String body) {
        super("HTTP " + code);
        this.body = body;
    }

    public String body() {
        return body;
    }
}
