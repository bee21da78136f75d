package com.netease.urs.android.http.utils.parameter.library;

/**
 * Marks a request object whose fields are sent as the request's parameters.
 */
public interface Parameterizable {
}
