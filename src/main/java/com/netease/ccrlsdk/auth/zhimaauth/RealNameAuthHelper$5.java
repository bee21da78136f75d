package com.netease.ccrlsdk.auth.zhimaauth;

import android.webkit.WebView;

import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.utils.text.StringUtil;

import org.json.JSONObject;

final class RealNameAuthHelper$5 extends JwtCallback {
    final WebView webView;
    final EffectDialog signAgreementDialog;
    final Runnable runnable;

    RealNameAuthHelper$5(WebView webView_, EffectDialog signAgreementDialog_, Runnable runnable_) {
        webView = webView_;
        signAgreementDialog = signAgreementDialog_;
        runnable = runnable_;
    }

    @Override
    public void onSuccess(JSONObject resp) {
        CLog.i("TAG_REAL_NAME", "requestAgreementContent onSuccess");
        JSONObject data = resp.optJSONObject("data");
        if (data != null && data.optInt("status") == 1) {
            String content = data.optString("content");
            if (StringUtil.isValid(content)) {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        CLog.e("TAG_REAL_NAME", "requestAgreementContent onFailure " + ex.toString());
        webView.destroy();
        signAgreementDialog.dismiss();
        runnable.run();
    }
}
