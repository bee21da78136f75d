/*
 * Generic callback base whose three methods do nothing until a subclass overrides them.
 */
package com.evmeto.livesdk.login;

public class MUserAPISubscriber<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onError(String error, String msg) {
    }

}
