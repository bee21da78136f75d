/*
 * Decides when the stored long token must be exchanged for a fresh short token, and performs that
 * exchange. checkToken compares the stored expiry with a time supplied by the server. When less
 * than two days remain, it calls refreshToken, which posts the long token to the short-token
 * endpoint and saves the reply through UserInfoManager. The static refreshing flag is shared by
 * every instance, so a refresh requested while another is pending is dropped. Callers learn the
 * outcome through CheckTokenCallback.
 */
package com.evmeto.livesdk.base;

import android.text.TextUtils;

import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.livesdk.base.api.AnchorApi;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.base.api.bean.SsoTokenBean;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;

public class TokenManager {
    /**
     * The value is in seconds (172800), so serverTokenTime and the stored expiry must also be in
     * seconds for the two-day margin to hold.
     */
    private static final long DANGEROUS_TIME = 2 * 24 * 3600L; // 两天
    public static boolean refreshing;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_SHORT = 2;

    public boolean checkToken(int type, String serverTokenTime, final CheckTokenCallback callback) {
        long serverTime = DYNumberUtils.parseLong(serverTokenTime);
        long expireTime = DYNumberUtils.parseLong(UserInfoManager.getInstance().getExpireIn());

        LogUtil.debug("mira9serverTime: " + serverTime);
        LogUtil.debug("mira9expireTime: " + expireTime);
        LogUtil.debug("mira9expireTime - serverTime: " + (expireTime - serverTime));
        LogUtil.debug("mira9DANGEROUS_TIME: " + DANGEROUS_TIME);
        String localToken = null;
        // Only TYPE_LONG loads a token. For TYPE_SHORT or any other type, localToken stays null
        // and the method returns true without refreshing.
        switch (type) {
            case TYPE_LONG:
                localToken = UserInfoManager.getInstance().getLongToken();
                break;
        }
        // True here means no comparison was possible: no local token, or a zero from parsing
        // either time.
        if (TextUtils.isEmpty(localToken) || serverTime == 0 || expireTime == 0)
            return true;
        // Example: an expiry of 1000100000 and a server time of 1000000000 give 100000, which is
        // below 172800, so a refresh starts and true is returned. A gap of 200000 returns false.
        long cha = expireTime - serverTime;
        if (cha < DANGEROUS_TIME) { // 赶紧刷新
            refreshToken(type, localToken, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新token
     */
    public void refreshToken(int type, String token, final CheckTokenCallback callback) {
        // A call made while another refresh is pending returns at once and never invokes its
        // callback.
        if (refreshing) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            UserInfoManager.getInstance().clearUser();
            if (callback != null)
                callback.onFailure("本地信息不存在,请重新登录");
            return;
        }
        // Set before the request starts; onCompleted or onError clears it.
        refreshing = true;
        ServiceGenerator.createService(AnchorApi.class)
                .getShortToken(SDKHostAPI.apiHost, DYEncryptionUtil.getUserDevice(), token, SDKHostAPI.CLIENT_TYPE)
                .subscribe(new APISubscriber<SsoTokenBean>() {
                    @Override
                    protected void onError(int code, String msg, Throwable e) {
                        refreshing = false;
                        String realCode = String.valueOf(code);
                        // The code is compared as text against two fixed values. Those two clear
                        // the stored session and report an invalid token; any other failure passes
                        // the server message to onFailure.
                        if (TextUtils.equals(realCode, "120012") || TextUtils.equals(realCode, "120013")) {
                            UserInfoManager.getInstance().clearUser();
                            if (callback != null)
                                callback.onTokenInvalid();
                        } else {
                            if (callback != null)
                                callback.onFailure(msg);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        refreshing = false;
                    }

                    @Override
                    public void onNext(SsoTokenBean ssoTokenBean) {
                        UserInfoManager.getInstance().saveShortToken(ssoTokenBean);
                        if (callback != null)
                            callback.onSuccess();
                    }
                });
    }

    public interface CheckTokenCallback {
        void onSuccess();
        void onFailure(String msg);

        void onTokenInvalid();
    }
}
