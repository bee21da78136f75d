package com.netease.ccrlsdk.utils.sdkbridge;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Host commands that are passed on to the SDK's parts as SdkControllEvent. */
public final class SdkConstants {

    private static final Set<String> INTERFACE_METHODS = new HashSet<>(Arrays.asList("audioTicketNeedRefresh"));

    public static boolean checkHasInterfaceMethodId(String methodId) {
        return INTERFACE_METHODS.contains(methodId);
    }
}
