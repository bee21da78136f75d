package com.netease.ccrlsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;
import com.netease.ccrlsdk.live.fragment.LivePersonDialogFragment;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.web.activity.BannerActivity;

/** Log out, and the SDK pages opened from several screens (personal page, web page, back to setting). */
public final class SdkLogoutUtils {

    /** Logs the account out of the SDK. */
    public static void logout() {
        LoginManager.getInstance().logout();
    }

    /** Opens the personal page (activity form); its logout button logs out. */
    public static void openPersonPage(String from, int closeType) {
        LivePersonActivity.start(from, closeType);
    }

    /** Opens the personal page (dialog form). */
    public static void openPersonDialog(String from, int closeType) {
        LivePersonDialogFragment.show(from, closeType);
    }

    public static void openUrl(String url, String title) {
        Activity top = AppContextHolder.getTopActivity();
        Context context = top != null ? top : AppContextHolder.getApplication();
        BannerActivity.launch(context, url, title);
    }

    public static void openBanner(String url, String title) {
        BrowserDialogFragment.show(url, title);
    }

    /** Back from the end page to the setting screen (dialog form). */
    public static void showSettingDialog(String gameType, String gameName) {
        LiveSettingDialogFragment.show(gameType, gameName);
    }
}
