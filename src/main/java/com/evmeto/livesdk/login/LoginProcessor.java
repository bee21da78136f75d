/*
 * Abstract base for login flows. It keeps the host activity and an extras bundle and declares the
 * hooks a subclass fills in. Its inner SSOLoginCallback receives the SSO token result from
 * MUserAPIHelper. On success it stores the tokens, calls onSsoSuccess, then fetches the user and
 * reports through onUserInfoLoaded or onUserInfoError. On failure it calls onSsoError.
 */
package com.evmeto.livesdk.login;

import android.app.Activity;
import android.os.Bundle;

import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.sdk.net.callback.APISubscriber;

/**
 * 登陆流程处理
 */
public abstract class LoginProcessor {

    public static final String KEY_LOGIN_TYPE = "key_login_type";
    public static final String KEY_FROM_ACTIVITY_NAME = "key_from_activity_name";
    protected Activity activity;
    private Bundle extras;

    public LoginProcessor(Activity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    protected interface IBaseLoginProgress {
        void onLoginStart();

        void onUserInfoError(int code, String msg);

        /**
         * 有自行处理则返回 true
         */
        boolean handleLoginError(int code, String msg);

        void onLoginSuccess(UserBean userBean);

        void onLoginFinish();
    }


    /**
     * sso获取后需要的处理
     */
    protected abstract void onSsoSuccess();

    /**
     * code comes from the error string parsed by DYNumberUtils.parseInt in onError.
     */
    protected abstract void onSsoError(int code, String msg);

    /**
     * 分两步获取 . 获取用户信息
     */
    protected abstract void onUserInfoLoaded(UserBean userInfo);

    protected abstract void onUserInfoError(int code, String msg);


    private void cacheUser(UserBean userBean) {
    }


    /**
     * Non-static inner class, so each instance calls the abstract hooks of the LoginProcessor that
     * created it; MUserAPIHelper.login drives it through BaseCallback.
     */
    public class SSOLoginCallback implements MUserAPIHelper.BaseCallback<NewSsoTokenBean> {

        @Override
        public void onStart() {

        }


        @Override
        public void onSuccess(NewSsoTokenBean newSsoTokenBean) {
            // 保存token
            UserInfoManager.getInstance().saveShortToken(newSsoTokenBean.android);
            // Order matters: both tokens are saved and onSsoSuccess runs before the user request
            // starts. That request uses the cache key read from UserInfoManager at that moment.
            UserInfoManager.getInstance().saveToolToken(newSsoTokenBean.androidTool);
            onSsoSuccess();

            StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey())
                    .subscribe(new APISubscriber<UserBean>() {
                        @Override
                        public void onNext(UserBean userBean) {
                            onUserLoaded(userBean);
                        }

                        public void onUserLoaded(UserBean userBean) {
                            // The fetched user is stored in UserInfoManager before
                            // onUserInfoLoaded runs, so the hook can read it back from there.
                            UserInfoManager.getInstance().setUser(userBean);
                            onUserInfoLoaded(userBean);
                        }

                        @Override
                        protected void onError(int errorCode, String message, Throwable e) {
                            onUserInfoError(errorCode, message);
                        }
                    });

        }

        @Override
        public void onError(String error, String msg) {
            // Recovers the number that MUserAPIHelper turned into a string before calling this
            // callback.
            onSsoError(DYNumberUtils.parseInt(error), msg);
        }

        @Override
        public void onFinish() {
        }

    }
}
