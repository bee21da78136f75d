package com.evmeto.sdk.net.callback;

import com.evmeto.sdk.net.exceptions.ServerException;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

/**
 * Subscriber of an API call: errors arrive as (code, message, cause), the envelope's status for
 * a server error, the HTTP status for an HTTP error, -1 for anything else.
 */
public abstract class APISubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerException) {
            onError(((ServerException) e).getCode(), e.getMessage(), e);
        } else if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            onError(http.code(), http.message(), e);
        } else {
            onError(-1, e == null ? null : e.getMessage(), e);
        }
    }

    protected abstract void onError(int code, String msg, Throwable t);
}
