/*
 * Delivers a result via onNext, or an error code, message and cause.
 */
package com.evmeto.livesdk.provider;

public interface ProviderCallback<T> {
    void onError(int code, String err, Throwable e);


    void onNext(T data);

}
