package com.netease.cc.common.rx2.exception;

import android.util.Pair;

import org.json.JSONObject;

/** A reply with a non-success result code. */
public class ResultErrorException extends Exception {

    private final int code;
    private final JSONObject response;

    public ResultErrorException(int code, JSONObject response) {
        super("result " + code);
        this.code = code;
        this.response = response;
    }

    public Pair<Integer, String> getErrorInfo() {
        return new Pair<>(code, response == null ? "" : response.toString());
    }
}
