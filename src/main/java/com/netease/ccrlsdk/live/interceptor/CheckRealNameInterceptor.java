/*
 * Requires a logged-in user and a completed real-name check before the chain goes on. Auth
 * failures go through one AuthFailureTask and success through one Runnable, both handed to
 * RealNameAuthHelper. When RealNameConfig reports auth status 0, the state is first fetched with
 * AuthTcpRequests.checkAuthState on Rx2 schedulers and handled by an AuthObserver; any other
 * status starts the auth flow directly.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.app.Activity;

import com.netease.cc.auth.AuthTcpRequests;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.rx2.transformer.Rx2Schedulers;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.RealNameAuthHelper;

public final class CheckRealNameInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckRealNameInterceptor check realName");
        if (!UserConfig.isLogin()) {
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_tip_unlogin), true, true);
            return;
        }

        RealNameAuthHelper.AuthFailureTask failureTask = new RealNameAuthHelper.AuthFailureTask() {
            @Override
            public void run() {
                // Uses the task's own message field when it is non-empty, else the not-real-name
                // text; these failures pass false as the last flag, unlike the login failure
                // above.
                if (StringUtil.isEmpty(message)) {
                    callback.fail(AppResHelper.getString(R.string.ccrlsdk_text_dont_real_name), true, false);
                } else {
                    callback.fail(message, true, false);
                }
            }
        };

        Runnable successCallBack = new Runnable() {
            @Override
            public void run() {
                CLog.d("TAG_REAL_NAME", "CheckRealNameInterceptor: RealName successfully!");
                callback.proceed();
            }
        };

        // With no top activity, or one that is finishing, the chain fails through the failure task.
        final Activity activity = AppContextHolder.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            failureTask.run();
            return;
        }

        // Login is checked again here, but this failure goes through failureTask, so it shows the
        // task's message or the not-real-name text rather than the unlogin text.
        if (!UserConfig.isLogin()) {
            failureTask.run();
            return;
        }

        if (RealNameConfig.getAuthStatus() == 0) {
            CLog.i("TAG_REAL_NAME", "checkAuthAndOpenLive RealNameConfig.getAuthStatus() == 0");
            AuthTcpRequests.checkAuthState()
                    .compose(Rx2Schedulers.applySchedulers())
                    .subscribe(new RealNameAuthHelper.AuthObserver(activity, failureTask, successCallBack));
            return;
        }
        RealNameAuthHelper.startAuth(activity, failureTask, successCallBack);
    }

    @Override
    public final void cancel() {

    }
}
