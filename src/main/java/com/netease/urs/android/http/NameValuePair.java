package com.netease.urs.android.http;

/**
 * One name=value parameter of a request.
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
