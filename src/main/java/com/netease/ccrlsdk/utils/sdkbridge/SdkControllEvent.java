package com.netease.ccrlsdk.utils.sdkbridge;

import org.json.JSONObject;

/** A host command handed to the SDK's parts over EventBus. */
public class SdkControllEvent {
    public final String methodName;
    public final JSONObject data;

    public SdkControllEvent(String methodName, JSONObject data) {
        this.methodName = methodName;
        this.data = data;
    }
}
