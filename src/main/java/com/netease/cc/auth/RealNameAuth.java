/*
 * Keeps the user's real-name and adult state in RealNameConfig and starts the anchor-contract
 * queries. saveRealNameAuthInfo receives the results of the AuthTcpRequests status queries. It
 * checks that a response belongs to the logged-in uid, stores the status, the adult flag, the raw
 * JSON and the wallet data, then posts a RetryState. The fetch methods share one lazily created
 * AuthLoader, passing it a Runnable that makes the HTTP call with that loader's token listener.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.auth.model.RetryState;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.text.StringUtil;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class RealNameAuth {

    /**
     * Created by the first fetch call and reused by all later ones.
     */
    public static AuthLoader sInstance;

    /**
     * 检查认证状态
     */
    public static Observable<JSONObject> checkRealNameAuthState() {
        return AuthTcpRequests.checkAuthState();
    }

    public static void saveRealNameAuthInfo(JSONObject jsonObject) {
        int uid = StringUtil.parseIntOrZero(UserConfig.getUserUID());
        // When the UID does not parse to a positive number, nothing is stored or posted.
        if (uid <= 0) {
            return;
        }
        if (jsonObject == null) {
            CLog.e("TAG_REAL_NAME", "saveRealNameAuthInfo jsonObject == null");
            // A missing response resets the user to not verified and not adult.
            EventBus.getDefault().post(new RetryState(RealNameInfo.AUTH_NOT_VERIFY));
            RealNameConfig.setAuthStatus(RealNameInfo.AUTH_NOT_VERIFY);
            RealNameConfig.setAdultStatus(RealNameInfo.AUTH_NOT_ADULT);
            return;
        }

        RealNameInfo realNameInfo = JsonModel.parseObject(jsonObject, RealNameInfo.class);
        // A response whose uid differs from the current user is ignored, leaving the config and
        // events untouched.
        if (realNameInfo.uid != uid) {
            CLog.w("TAG_REAL_NAME", "saveRealNameAuthInfo realNameInfo.uid != uid");
            return;
        }
        // The status from updateStatus is both stored here and posted in the final RetryState.
        int authState = realNameInfo.updateStatus();
        RealNameConfig.setAuthStatus(authState);
        RealNameConfig.setAdultStatus(realNameInfo.isAdult);
        if (jsonObject == null) {
            RealNameConfig.setAuthInfo("");
        } else {
            String authInfo = jsonObject.toString();
            if (StringUtil.isValid(authInfo)) {
                RealNameConfig.setAuthInfo(authInfo);
            }
        }
        // wallet_realname is saved only when isAuthNotInitialOrAuthFailed holds; if the field is
        // absent, optString stores an empty string.
        if (realNameInfo.isAuthNotInitialOrAuthFailed()) {
            RealNameConfig.setAuthWalletData(jsonObject.optString("wallet_realname"));
        }
        EventBus.getDefault().post(new RetryState(authState));
    }

    public static boolean isAdult() {
        // Any stored value other than AUTH_IS_ADULT, including the AUTH_NOT_ADULT reset, counts as
        // not adult.
        return RealNameConfig.getAdultStatus() == RealNameInfo.AUTH_IS_ADULT;
    }

    /**
     * Queries the anchor-contract path with platform=mobile; the callback gets the reply through
     * HttpClient.
     */
    public static void fetchSignStatus(final JwtCallback callback) {
        if (sInstance == null) {
            sInstance = new AuthLoader();
        }
        final AuthLoader loader = sInstance;
        loader.request(callback, new Runnable() {
            @Override
            public void run() {
                String url = UrlUtils.toApiUrl(UrlConstants.anchorContractPath);
                Map<String, String> params = new HashMap<>();
                params.put("platform", "mobile");
                HttpClient.send(url, new HashMap<String, String>(), params, callback, loader.tokenListener);
            }
        });
    }

    /**
     * Works like fetchSignStatus, but queries the sign-contract path with no parameters.
     */
    public static void fetchCanLiveStatus(final JwtCallback callback) {
        if (sInstance == null) {
            sInstance = new AuthLoader();
        }

        final AuthLoader loader = sInstance;
        loader.request(callback, new Runnable() {
            @Override
            public void run() {
                HttpClient.send(UrlUtils.toApiUrl(UrlConstants.signAnchorContractPath), new HashMap<String, String>(), new HashMap<String, String>(), callback, loader.tokenListener);
            }
        });
    }
}
