/*
 * Callback interface with a single no-argument method, signDone.
 */
package com.evmeto.livesdk.login;

public interface SignCallBack {

    public void signDone();

}
