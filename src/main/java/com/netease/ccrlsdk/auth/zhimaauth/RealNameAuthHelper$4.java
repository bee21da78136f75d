package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.text.StringUtil;

import org.json.JSONObject;

final class RealNameAuthHelper$4 implements View.OnClickListener {
    final Activity activity;

    RealNameAuthHelper$4(WebView webView_, EffectDialog signAgreementDialog_, Runnable runnable_, Activity activity_) {
        webView = webView_;
        signAgreementDialog = signAgreementDialog_;
        runnable = runnable_;
        activity = activity_;
    }

    final WebView webView;
    final EffectDialog signAgreementDialog;
    final Runnable runnable;

    @Override
    public void onClick(View view) {
        RealNameAuth.fetchCanLiveStatus(new JwtCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                CLog.i("TAG_REAL_NAME", "signAgreementDialog onSuccess");
                webView.destroy();
                signAgreementDialog.dismiss();
                if (TextUtils.equals(resp.optString("code"), "OK")) {
                    AppConfig.setSignedForSignAgreement(true);
                    AppConfig.setCanLiveForSignAgreement(true);
                    runnable.run();
                    return;
                }

                final String why = resp.optString("why");
                if (StringUtil.isValid(why)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(activity, why, 1);
                        }
                    });
                }

            }

            @Override
            public void onError(Exception ex) {
                CLog.e("TAG_REAL_NAME", "signAgreementDialog onFailure " + ex.toString());
                webView.destroy();
                signAgreementDialog.dismiss();
                runnable.run();
            }
        });
    }
}
