/*
 * Produces the current user as an RxJava stream, trying three sources in turn: the UserBean cached
 * in UserInfoManager, a user-info request with the stored long token, and finally an interactive
 * authorization login. The login path turns DYAuthAPI's listener callbacks into an Observable of
 * the auth code. It then trades the code for new tokens, saves them in UserInfoManager, and
 * requests user info with the resulting cache key. The floating ball is hidden while authorization
 * runs and shown again when the auth page returns.
 */
package com.evmeto.livesdk.utils;

import android.text.TextUtils;

import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.moduleauthlogin.auth.DYAuthAPI;
import com.evmeto.moduleauthlogin.auth.DYAuthListener;

import java.util.Iterator;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class AuthUtil {
    /**
     * 用于拿用户信息，拿新token等操作
     */
    public static Observable<UserBean> fetchCurrentUser() {
        // Observable.just reads the cached UserBean when fetchCurrentUser is called, not at
        // subscribe time, so a bean cached between the two is not seen; the token check below runs
        // at subscribe time.
        return Observable.just(UserInfoManager.getInstance().userBean)
                         .flatMap(new Func1<UserBean, Observable<UserBean>>() {
                             @Override
                             public Observable<UserBean> call(UserBean userBean) {
                                 // A cached bean skips all network and login work.
                                 if (userBean != null) { // 有缓存用户数据，直接返回
                                     return Observable.just(userBean);
                                 } else { // 没缓存用户数据
                                     return Observable
                                             .just(UserInfoManager.getInstance().hasLongToken())
                                             .flatMap(new Func1<Boolean, Observable<UserBean>>() {
                                                 @Override
                                                 public Observable<UserBean> call(Boolean hasLongToken) {
                                                     // With a long token, one user-info request keyed by
                                                     // the cache key is enough.
                                                     if (hasLongToken) { // 有长token，用长token去换用户信息
                                                         return StartLivingHelper
                                                                 .getUserInfo(UserInfoManager.getInstance().getCacheKey());
                                                     } else { // 无长token信息，去换取长token
                                                         // 隐藏浮球和导航条
                                                         FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                                                         // Hides the float UI before launching login;
                                                         // onLaunched hides it again and onReturned shows it.
                                                         return requestAuthCode() // 请求授权码
                                                                 .flatMap(new Func1<String, Observable<NewSsoTokenBean>>() {
                                                                     @Override
                                                                     public Observable<NewSsoTokenBean> call(String code) { // 拿授权码换待长token用户信息
                                                                         LogUtil.debug("获取授权code");
                                                                         // Trades the one-time auth code for token data.
                                                                         return StartLivingHelper.getInstance().getNewSsoToken(code);
                                                                     }
                                                                 })
                                                                 .doOnNext(new Action1<NewSsoTokenBean>() {
                                                                     @Override
                                                                     public void call(NewSsoTokenBean newSsoTokenBean) { // 拿到长token信息，保存android和androidTool字段，便于其他接口使用
                                                                         LogUtil.debug("获取token信息");
                                                                         // Both tokens are stored before the next step reads
                                                                         // the cache key, since doOnNext runs before map for
                                                                         // each item.
                                                                         UserInfoManager.getInstance().saveShortToken(newSsoTokenBean.android);
                                                                         UserInfoManager.getInstance().saveToolToken(newSsoTokenBean.androidTool);
                                                                     }
                                                                 })
                                                                 .map(new Func1<NewSsoTokenBean, String>() {
                                                                     @Override
                                                                     public String call(NewSsoTokenBean newSsoTokenBean) { // 拼接出获取用户信息字段
                                                                         // Ignores the token bean itself and takes whatever
                                                                         // cache key UserInfoManager now returns.
                                                                         String cacheKey = UserInfoManager.getInstance().getCacheKey();
                                                                         LogUtil.debug("拼接token字段");
                                                                         return cacheKey;
                                                                     }
                                                                 })
                                                                 .flatMap(new Func1<String, Observable<UserBean>>() {
                                                                     @Override
                                                                     public Observable<UserBean> call(String token) { // 用户登录
                                                                         // Errors from any step, including a cancelled or
                                                                         // failed login, reach the subscriber of
                                                                         // fetchCurrentUser as onError.
                                                                         return StartLivingHelper.getUserInfo(token);
                                                                     }
                                                                 });
                                                     }
                                                 }
                                             });
                                 }
                             }
                         });
    }

    /**
     * Each subscription starts a new login flow; the Observable either emits one code and
     * completes, or emits an error.
     */
    private static Observable<String> requestAuthCode() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                DYAuthAPI.getInstance().login(new DYAuthListener() {
                    @Override
                    public void onLaunched() {
                        LogUtil.debug("授权登录 onStart");
                        // Forwards the launch to the subscriber as onStart.
                        subscriber.onStart();
                        // 隐藏浮球和导航条
                        FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                    }

                    @Override
                    public void onReturned() { // 授权页面返回
                        // Only restores the float UI; the result arrives through onSuccess,
                        // onError or onCancel.
                        LogUtil.debug("授权登录 onComplete");


                        // 显示浮球和导航条
                        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);

                    }

                    @Override
                    public void onSuccess(Map map) {
                        // Scans every entry of the result map and keeps only String keys; the
                        // value under key code becomes the auth code.
                        String authCode = "";
                        final String venusTag = "授权信息：\n";
                        String data = venusTag;
                        Iterator iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            Object key = iterator.next();
                            if (key.getClass().equals(String.class)) {
                                String value = (String) map.get(key);
                                data += (key + " : " + value + "\n");
                                if (TextUtils.equals("code", (CharSequence) key)) {
                                    authCode = value;
                                }
                            }
                        }
                        if (TextUtils.isEmpty(authCode)) {
                            // A missing or empty code is turned into an error with message 授权登录失败！
                            // through this listener's own onError.
                            onError("授权登录失败！", "");
                        } else {
                            // 打点
                            OneKeyDotUtils.reportEvent("150J00105.2.1");
                            subscriber.onNext(authCode);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        LogUtil.debug("授权错误" + code + "," + msg);
                        // The Throwable carries only the error code as its message; msg goes only
                        // to the log.
                        subscriber.onError(new Throwable(code));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug("授权登录取消");
                        // Cancellation is reported as an error, so callers can tell it from a
                        // failure only by the message.
                        subscriber.onError(new Throwable("授权登录取消"));
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }


}
