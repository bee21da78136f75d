/*
 * Passes a permission error report, with its cause, message, device and SDK level, straight to
 * ReportUtil.
 */
package com.netease.cc.utils;

import android.content.Context;

public final class PermissionErrorReporter {

    public static void report(Context context, int cause, String msg, String device, int sdk) {
        ReportUtil.sendPermissionApplyErrorReport(context, cause, msg, device, sdk);
    }
}
