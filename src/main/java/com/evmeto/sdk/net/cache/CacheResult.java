/*
 * Pairs a success flag with a payload of any type; both can be changed after construction.
 */
package com.evmeto.sdk.net.cache;

public class CacheResult<T> {

    private boolean success;
    private T data;

    public CacheResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
