package com.evmeto.sdk.net;

public interface RuntimeDataProvider {
    String getAppVersion();

    String getVersionCode();

    String getDeviceModel();

    String getDeviceInfo();

    String getExtraInfo();
}
