/*
 * Static entry points for the host app's user and broadcast actions: login state, avatar, login,
 * logout, one-tap start, push-list fetch and room opening. Login and one-tap start both fetch the
 * current user through AuthUtil. Results come back through a ProviderCallback, or, for one-tap
 * start, as a service start or a failure toast. The push-list fetch and room opening share one
 * static StartBroadCastUtil, so its retry counter is common to both. Of the public methods, only
 * isLogin checks that the SDK has been initialised.
 */
package com.evmeto.livesdk.provider;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.DouyuLiveService;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.eventcallback.agent.DyAnchorStateCallbackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.i.ILiveServiceApi;
import com.evmeto.livesdk.streamer.RtmpList;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
import com.evmeto.sdk.net.callback.APISubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 用户相关操作
 */

public class UserProvider {

    /**
     * One helper for the whole process. getRtmpList resets its retry count before each fetch, and
     * openLiveRoom reuses the same instance.
     */
    private static StartBroadCastUtil mStartBroadcastUtil = new StartBroadCastUtil();

    /**
     * 判断外部是否有登录用户
     */
    public static boolean isLogin() {
        // Throws a RuntimeException before any user data is read when the SDK has not been
        // initialised.
        checkInitial();
        return UserInfoManager.getInstance().isLogin();
    }

    /**
     * 获取用户头像
     */
    public static String getUserAvatar() {
        return UserInfoManager.getInstance().getAvatar();
    }

    /**
     * 登录动作
     **/
    public static void login(final ProviderCallback<UserBean> loginCallback) {
        // Each call starts a new fetch, and both success and failure are passed unchanged to the
        // caller's callback.
        AuthUtil.fetchCurrentUser()
                .subscribe(new APISubscriber<UserBean>() {

                    @Override
                    public void onNext(UserBean userBean) {
                        loginCallback.onNext(userBean);
                    }

                    @Override
                    protected void onError(int errorCode, String message, Throwable cause) {
                        loginCallback.onError(errorCode, message, cause);
                    }
                });
    }

    /**
     * 登出
     */
    public static void logout(final ProviderCallback<String> callback) {
        StartLivingHelper.logoutWithCallback(new APISubscriber<String>() {
            @Override
            protected void onError(int errorCode, String message, Throwable cause) {
                callback.onError(errorCode, message, cause);
            }

            @Override
            public void onNext(String s) {
                // Local user data is cleared only after the server confirms the logout, and before
                // the caller is told; on error it stays in place.
                UserInfoManager.getInstance().clearUser();
                callback.onNext(s);
            }
        });
    }

    /**
     * Records the click with the anchor-state agent and fetches the current user; the live service
     * is started only for a user that passes the filter below, and fetch errors are logged and
     * shown as a login-failed toast.
     */
    public static void startBroadCast() {
        DyAnchorStateCallbackAgent.getInstance().onStartBroadClick();
        LogUtil.debug("点击主界面悬浮窗-一键开播");
        AuthUtil.fetchCurrentUser()
                .filter(new Func1<UserBean, Boolean>() {
                    @Override
                    public Boolean call(UserBean userBean) {
                        // Only ident_status "2" lets the user through to the service start; for
                        // any other value the main floating window is hidden, with that UI call
                        // posted to the Android main thread.
                        if ("2".equals(userBean.ident_status)) {
                            return true;
                        } else {
                            Observable.just(true)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean aBoolean) {
                                            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                                        }
                                    });
                        }
                        // 跳转到实名认证
                        VerifyContainerActivity.launch();
                        return false;
                    }
                })
                .subscribe(new APISubscriber<UserBean>() {


                    @Override
                    public void onNext(UserBean userBean) {
                        // 开始开播
                        DouyuLiveService.startLiveService();
                    }

                    @Override
                    protected void onError(int errorCode, String message, Throwable cause) {
                        LogUtil.error("登录失败，code  = " + errorCode + ",msg = " + message);
                        ToastUtils.showToast("登录失败");
                    }

                });
    }

    /**
     * 获取推流列表
     */
    public static void getRtmpList(ProviderCallback<RtmpList> callback) {
        // Zeroing the counter first gives every external request a fresh set of retries.
        mStartBroadcastUtil.setmRetryCount(0); //重置重试标记
        mStartBroadcastUtil.getRtmpList(callback);
    }

    public static void openLiveRoom(String fmsVal, String rtmpId, ProviderCallback<String> callback, ILiveServiceApi liveServiceApi) {
        mStartBroadcastUtil.openLiveRoom(fmsVal, rtmpId, callback, liveServiceApi);
    }


    private static boolean isInitialzed() {
        return DouyuLiveSDK.getInstance().isInited();
    }

    private static void checkInitial() {
        if (!isInitialzed()) {
            throw new RuntimeException("使用前请先初始化Sdk");
        }
    }
}
