package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

public final class RealNameAuthHelper {

    public static class AuthFailureTask implements Runnable {
        public String message;

        @Override
        public void run() {

        }
    }

    /**
     * 启动实名认证
     *
     * @param activity Activity
     * @param success  校验成功执行的任务
     */
    public static void startAuth(final Activity activity, @NonNull final AuthFailureTask failure, @NonNull final Runnable success) {
        if (RealNameConfig.getAuthStatus() == 2) {
            if (AppConfig.getCanLiveForSignAgreement()) {
                success.run();
                return;
            }

            final EffectDialog signAgreementDialog = new EffectDialog(activity);
            final WebView webView = new WebView(activity);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(AppContextHolder.getApplication(), 300.0f), DensityUtils.dpToPx(AppContextHolder.getApplication(), 200.0f)));
            UiTools.showCustomViewDialog(signAgreementDialog, webView, AppResHelper.getString(R.string.ccrlsdk_text_dont_agree_sign_agreement, new Object[0]), new View.OnClickListener() {
                public final void onClick(View v) {
                    webView.destroy();
                    signAgreementDialog.dismiss();
                    failure.run();
                }
            }, AppResHelper.getString(R.string.ccrlsdk_text_agree_sign_agreement, new Object[0]), new RealNameAuthHelper$4(webView, signAgreementDialog, success, activity));

            RealNameAuth.fetchSignStatus(new RealNameAuthHelper$5(webView, signAgreementDialog, success));
            return;
        } else if (!OnlineAppConfig.getBooleanValue("is_zhima_auth_vertify_open", true)) {
            failure.message = "实名认证功能正在维护中，请稍后再试";
            failure.run();
            return;
        } else {
            RealNameInfo realNameInfo;
            final String realnameinfoJson = RealNameConfig.getAuthInfo();
            if (StringUtil.isNullOrEmpty(realnameinfoJson)) {
                realNameInfo = null;
            } else {
                realNameInfo = RealNameInfo.parseRealNameInfoFromJsonStr(realnameinfoJson);
            }
            if (realNameInfo == null) {
                CLog.e("TAG_REAL_NAME", "startAuth realnameinfo为空");
                failure.run();
                return;
            }
            CLog.e("TAG_REAL_NAME", "RealNameInfo:" + realNameInfo.toString());
            final String authWallData = RealNameConfig.getAuthWalletData();
            WalletRealNameModel walletRealNameInfo = WalletRealNameModel.parseWalletRealNameInfoFromJsonStr(authWallData);
            if (realNameInfo.isAuthNotInitialOrAuthFailed() && WalletRealNameModel.valid(walletRealNameInfo) && !walletRealNameInfo.usable) {
                final EffectDialog dialog = new EffectDialog(AppContextHolder.getTopActivity());
                EffectDialog titledDialog = dialog.setTitleText((CharSequence) null);
                Spanned text = Html.fromHtml(AppResHelper.getString(R.string.ccrlsdk_text_dialog_title_auth_conflict, new Object[0]));
                EffectDialog.setVisibleIfNotNull(titledDialog.contentLayout, text);
                if (text != null) {
                    titledDialog.messageView.setText(text);
                }
                titledDialog.setNegativeText(AppResHelper.getString(R.string.ccrlsdk_btn_i_know, new Object[0])).setNegativeListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        failure.run();
                    }
                }).highlightNegativeButton().show();
                return;
            }
            Intent i = ZhimaAuthActivity.createIntent(activity);
            ZhimaAuthTaskHolder.setSuccessTask(success);
            ZhimaAuthTaskHolder.setFailureTask(failure);
            activity.startActivity(i);
        }
    }
}
