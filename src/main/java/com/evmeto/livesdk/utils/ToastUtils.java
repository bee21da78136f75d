/*
 * Shows a long toast through the shared application context, and does nothing while that context
 * is null.
 */
package com.evmeto.livesdk.utils;

import android.widget.Toast;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Toast 工具类
 *
 */
public final class ToastUtils {

    public static void showToast(String message) {
        if (DYEnvConfig.appContext != null) {
            //toast
            Toast.makeText(DYEnvConfig.appContext, message, Toast.LENGTH_LONG).show();
        }

    }

}
