/*
 * Asks the package manager whether the package named by ALIPAY_PACKAGE is installed on the device.
 */
package com.evmeto.livesdk.certification.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evmeto.livesdk.DouyuLiveSDK;

/**
 * 支付宝客户端是否安装
 */
public class AlipayUtil {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled() {
        Context context = DouyuLiveSDK.getInstance().getApplication();
        // If the SDK has no application yet, the answer is false rather than an exception.
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
