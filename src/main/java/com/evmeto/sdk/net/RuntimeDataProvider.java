/*
 * Identity values supplied by the host app; NetInitHelper stores the implementation in a static
 * field.
 */
package com.evmeto.sdk.net;

public interface RuntimeDataProvider {
    String getUuid();

    String getUserDevice();

    String getUid();

    String getSdkKey();

    String getThirdId();
}
