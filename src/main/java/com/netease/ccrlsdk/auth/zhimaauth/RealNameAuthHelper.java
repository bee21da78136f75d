/*
 * Real-name checks before going live, decided by stored config in startAuth. If the auth status is
 * 2, success runs at once when the can-live flag is set; otherwise an agreement dialog opens, its
 * WebView content arrives asynchronously, and the agree button confirms with the server. If an
 * online switch is off, the flow fails with a maintenance message. Otherwise the stored real-name
 * and wallet info are parsed, and either a conflict dialog ends in failure or both tasks go to
 * ZhimaAuthTaskHolder and ZhimaAuthActivity is started. AuthObserver re-enters startAuth after an
 * Rx emission and fails with a timeout message on error.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public final class RealNameAuthHelper {

    /**
     * Failure callback that carries a message. Callers subclass run() and read message, which is
     * set just before run() on some paths and left as it was on others.
     */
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
        // Status value 2 takes the agreement branch; any other value falls through to the online
        // switch and the stored-info checks.
        if (RealNameConfig.getAuthStatus() == 2) {
            // The flag is set by AgreeSignAgreementListener on an OK response, so once it is set
            // the dialog is skipped entirely.
            if (AppConfig.getCanLiveForSignAgreement()) {
                success.run();
                return;
            }

            // The dialog is shown before its content arrives: AgreementContentCallback later loads
            // HTML into this same WebView, so the view stays alive until a button or an error
            // destroys it.
            final EffectDialog signAgreementDialog = new EffectDialog(activity);
            final WebView webView = new WebView(activity);
            webView.setWebChromeClient(new WebChromeClient());
            // Fixed 300 by 200 dp viewport for the agreement text, converted to pixels with the
            // application context.
            webView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(AppContextHolder.getApplication(), 300.0f), DensityUtils.dpToPx(AppContextHolder.getApplication(), 200.0f)));
            // Declining destroys the WebView, dismisses the dialog, then runs failure with
            // whatever message the task already holds.
            UiTools.showCustomViewDialog(signAgreementDialog, webView, AppResHelper.getString(R.string.ccrlsdk_text_dont_agree_sign_agreement, new Object[0]), new View.OnClickListener() {
                public final void onClick(View v) {
                    webView.destroy();
                    signAgreementDialog.dismiss();
                    failure.run();
                }
            }, AppResHelper.getString(R.string.ccrlsdk_text_agree_sign_agreement, new Object[0]), new AgreeSignAgreementListener(webView, signAgreementDialog, success, activity));

            // Fetched only after the dialog is built, because its callback writes into webView and
            // may dismiss the dialog on error.
            RealNameAuth.fetchSignStatus(new AgreementContentCallback(webView, signAgreementDialog, success));
            return;
        } else if (!OnlineAppConfig.getBooleanValue("is_zhima_auth_vertify_open", true)) {
            failure.message = "实名认证功能正在维护中，请稍后再试";
            failure.run();
            return;
        } else {
            RealNameInfo realNameInfo;
            final String realnameinfoJson = RealNameConfig.getAuthInfo();
            // Null or empty stored JSON is treated like unparsable JSON: realNameInfo stays null
            // and failure runs without a message being set.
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
            // Conflict case: real-name info is not started or has failed, while the wallet info is
            // valid but not usable. The user only gets an acknowledge dialog, built on
            // AppContextHolder's top activity rather than the activity argument.
            if (realNameInfo.isAuthNotInitialOrAuthFailed() && WalletRealNameModel.valid(walletRealNameInfo) && !walletRealNameInfo.usable) {
                final EffectDialog dialog = new EffectDialog(AppContextHolder.getTopActivity());
                EffectDialog titledDialog = dialog.setTitleText(null);
                Spanned text = Html.fromHtml(AppResHelper.getString(R.string.ccrlsdk_text_dialog_title_auth_conflict, new Object[0]));
                // Content layout visibility follows whether the HTML-derived text is non-null, and
                // the message is set only in that case.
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
            // Both tasks are stored in ZhimaAuthTaskHolder before the activity is started, so they
            // are in place by the time it launches.
            Intent i = ZhimaAuthActivity.createIntent(activity);
            ZhimaAuthTaskHolder.setSuccessTask(success);
            ZhimaAuthTaskHolder.setFailureTask(failure);
            activity.startActivity(i);
        }
    }

    /**
     * Any emission, whatever its value, re-enters startAuth with the same activity and tasks, so a
     * source that emits twice runs the flow twice. An error instead sets a timeout message and
     * runs the failure task.
     */
    public static final class AuthObserver implements Observer {

        final Activity activity;

        final RealNameAuthHelper.AuthFailureTask task;

        final Runnable runnable;

        public AuthObserver(Activity activity, RealNameAuthHelper.AuthFailureTask task, Runnable runnable) {
            this.activity = activity;
            this.task = task;
            this.runnable = runnable;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object o) {
            CLog.i("TAG_REAL_NAME", "checkAuthAndOpenLive checkAuthState onNext");
            RealNameAuthHelper.startAuth(activity, task, runnable);
        }

        @Override
        public void onError(Throwable e) {
            CLog.e("TAG_REAL_NAME", "checkAuthAndOpenLive checkAuthState onError");
            task.message = "检查实名状态超时，请重试";
            task.run();
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Agree button handler: it asks the server whether going live is allowed, and both the success
     * and error paths destroy the WebView and dismiss the dialog.
     */
    static final class AgreeSignAgreementListener implements View.OnClickListener {
        final Activity activity;

        AgreeSignAgreementListener(WebView webView_, EffectDialog signAgreementDialog_, Runnable runnable_, Activity activity_) {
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
                    // Only code "OK" saves both the signed and can-live flags and runs success, so
                    // the next startAuth with status 2 skips the dialog.
                    if (TextUtils.equals(resp.optString("code"), "OK")) {
                        AppConfig.setSignedForSignAgreement(true);
                        AppConfig.setCanLiveForSignAgreement(true);
                        runnable.run();
                        return;
                    }

                    // Any other code closes the dialog without running either task. A non-empty
                    // why text is toasted through runOnUiThread, because a Toast needs the main
                    // thread.
                    final String why = resp.optString("why");
                    if (StringUtil.isValid(why)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(activity, why, Toast.LENGTH_LONG);
                            }
                        });
                    }

                }

                // On error the success task still runs after the dialog closes.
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

    /**
     * Loads the agreement HTML only when data.status is 1 and content is non-empty; otherwise the
     * WebView stays blank and the dialog stays open.
     */
    static final class AgreementContentCallback extends JwtCallback {
        final WebView webView;
        final EffectDialog signAgreementDialog;
        final Runnable runnable;

        AgreementContentCallback(WebView webView_, EffectDialog signAgreementDialog_, Runnable runnable_) {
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
                    // Null base URL and history URL; the content is rendered as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }
            }
        }

        /**
         * Same as the agree listener's error path: close the dialog, then run success.
         */
        @Override
        public void onError(Exception ex) {
            CLog.e("TAG_REAL_NAME", "requestAgreementContent onFailure " + ex.toString());
            webView.destroy();
            signAgreementDialog.dismiss();
            runnable.run();
        }
    }
}
