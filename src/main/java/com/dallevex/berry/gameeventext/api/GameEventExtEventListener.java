package com.dallevex.berry.gameeventext.api;

/**
 * Told the server's answer to an event upload.
 */
public interface GameEventExtEventListener {

    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
