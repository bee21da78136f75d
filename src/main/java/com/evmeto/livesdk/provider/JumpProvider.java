/*
 * Opens the target app through its deep-link scheme when its package is installed, and otherwise
 * opens the web page in a browser. Installation counts as present when DYAppUtils.getVersionCode
 * returns any value other than -999.
 */
package com.evmeto.livesdk.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.livesdk.utils.ActivityUtil;

/**
 * 跳转工具类
 */

public class JumpProvider {
    // 跳转App需要用到的URL常量
    //-- android平台配置--
    private static final String douyuMainpageUrl = "https://www.streamapp.example/client/mobile?";
    private static final String douyuMainpageShcemal = "dydeeplink://platformapi/startApp";
    private static final String douyuPackageName = "air.tv.douyu.android";

    /**
     * 唤起App
     */
    public static void jumpToDouyuApp(Context context) {
        if (DYAppUtils.getVersionCode(douyuPackageName) != -999) {
            // 装有App，直接打开App
            try {
                Intent otherAppActivity = new Intent();
                // This intent sets only data, with no action or package, so which activity opens
                // depends on the deep-link scheme; a launch failure is caught and logged under
                // AdLog, and the web page is not opened in that case.
                otherAppActivity.setData(Uri.parse(douyuMainpageShcemal));
                ActivityUtil.startActivity(context, otherAppActivity);
            } catch (Exception e) {
                DYLog.infoWithArgs("AdLog", e.getMessage(), e);
            }
        } else {
            // 没有App,打开Web页面,跳转Web页面
            Intent otherAppActivity = new Intent();
            // ACTION_VIEW with an https URI lets the system choose a browser to show the page.
            otherAppActivity.setAction(Intent.ACTION_VIEW);
            otherAppActivity.setData(Uri.parse(douyuMainpageUrl));
            ActivityUtil.startActivity(context, otherAppActivity);
        }
    }
}
