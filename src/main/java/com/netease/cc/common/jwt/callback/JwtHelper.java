/*
 * Obtains a JWT in two stages. start resets the retry budget and asks the TCP channel for a user
 * token. The reply then feeds an HTTP request signed with an MD5 of the app id, a timestamp and
 * that token. A successful reply stores the token in the static jwt field, which all instances
 * share, and reports onSuccess to the TokenCallback. Most failures spend one of three retries,
 * rerunning from the user token or, on INVALID_TIMESTAMP, re-signing with the server's time; with
 * none left, onFailure is reported. Each instance registers with the event bus when built and
 * unregisters when it reports a result.
 */
package com.netease.cc.common.jwt.callback;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.HttpCallback2;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.crypto.Md5Utils;
import com.netease.cc.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jwt帮助类
 * 1、调用“start”开始流程
 * 2、onSuccess：成功，onFailure：失败
 */
public class JwtHelper {
    //token使用的appid
    private static final String AppId = "JWT_ANDROID";
    /**
     * Set from the TCP reply and kept across retries, so a JWT_SERVICE retry signs with the same
     * token.
     */
    private String userToken;

    private TokenCallback callback;

    /**
     * Holds the server time from an INVALID_TIMESTAMP error body; it is read only when requestJwt
     * is called with false.
     */
    private String serverTime;

    //jwt
    public static String jwt;
    /**
     * Blocks a second TCP token request while one is pending; cleared when a reply or timeout is
     * handled, after which late replies are ignored.
     */
    private boolean requesting = false;
    /**
     * Retries left for the current flow; start sets it to 3.
     */
    private int retryCount;
    private static final String TAG = JwtHelper.class.getName();

    /**
     * Registering lets this instance receive TCP timeout events until notifySuccess or
     * notifyFailure unregisters it.
     */
    public JwtHelper() {
        EventBusHelper.register(this);
    }

    /**
     * 消息超时，通知失败
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent event) {
        // Service 3, command 28 is the user-token request sent in requestUserToken.
        if (event.sid == 3 && event.cid == 28) {
            String message = "onEvent(TCPTimeoutEvent event) > request user token timeout";
            Log.e(TAG, message, false);
            requesting = false;
            notifyFailure(message);
        }
    }

    /**
     * 通过userToken获取jwt
     *
     * @param isUseTokenCache true：使用本地时间戳，false：优先使用服务端返回的时间
     */
    private void requestJwt(final boolean isUseTokenCache) {
        boolean isLogin = UserConfig.isLogin();
        String uid = UserConfig.getUserUID();
        // A uid is valid only if StringUtil accepts it and it is not the string 0; the eid check
        // below uses the same rule.
        boolean isValidUID = !(!StringUtil.isValid(uid) || "0".equals(uid));
        String eid = UserConfig.getUserEID();
        boolean isValidEid = StringUtil.isValid(eid) && !"0".equals(eid);
        boolean isValidLogin = isLogin && isValidUID && isValidEid;
        // A failed login check ends the flow at once without spending a retry.
        if (!isValidLogin) {
            String message = "requestJwtService > is not valid login";
            Log.e(TAG, message, false);
            notifyFailure(message);
            return;
        }

        // A missing token leads to a USER_TOKEN retry, which fetches one over TCP.
        if (userToken == null) {
            String message = "requestJwtService > user token is null";
            Log.e(TAG, message, false);
            if (!retry(RetryType.USER_TOKEN)) {
                notifyFailure(message);
            }
            return;
        }

        // Local time in whole seconds, e.g. 5999 ms gives 5.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // The server time replaces local time only after an INVALID_TIMESTAMP reply has stored a
        // valid one and the caller passed false.
        if (!isUseTokenCache && StringUtil.isValid(serverTime)) {
            timestamp = serverTime;
        }

        // Signs the string appid_timestamp_token; the same timestamp is sent in the params below.
        String signature = Md5Utils.md5(String.format(Locale.getDefault(), "%s_%s_%s", AppId, timestamp, userToken));
        if (StringUtil.isNullOrEmpty(signature)) {
            String message = "requestJwtService > md5 signature error";
            Log.e(TAG, message, false);
            if (!retry(RetryType.USER_TOKEN)) {
                notifyFailure(message);
            }
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Authentication", signature);

        Map<String, String> params = new HashMap<>();
        params.put("appid", AppId);
        params.put("uid", UserConfig.getUserUID());
        params.put("eid", UserConfig.getUserEID());
        params.put("timestamp", timestamp);

        String url = UrlUtils.toApiUrl(UrlConstants.jwtPath);
        // This callback casts the response to a String and parses the JSON itself.
        HttpClient.request(url, headers, params, new HttpCallback2() {
            @Override
            public void onResponse(Object response, int statusCode) {
                String jsonData = (String) response;
                try {
                    JSONObject decryptResult = new JSONObject(jsonData);
                    JSONObject data = decryptResult.optJSONObject("data");
                    if (data == null) {
                        String message = "requestJwtService > data is null";
                        Log.e(TAG, message, false);
                        if (!retry(RetryType.USER_TOKEN)) {
                            notifyFailure(message);
                        }
                        return;
                    }
                    //请求成功后重置jwt
                    JwtHelper.jwt = data.optString("jwt");
                    if (StringUtil.isNullOrEmpty(JwtHelper.jwt)) {
                        String message = "requestJwtService > jwt is null";
                        Log.e(TAG, message, false);
                        if (!retry(RetryType.USER_TOKEN)) {
                            notifyFailure(message);
                        }
                        return;
                    }

                    // 安全验证成功
                    notifySuccess();
                } catch (JSONException e) {
                    // A malformed body is logged and then handled like the other failures.
                    Log.e(TAG, e, false);
                    if (!retry(RetryType.USER_TOKEN)) {
                        notifyFailure("requestJwtService > invalid json");
                    }
                }
            }

            @Override
            public void onFailure(Exception e, int statusCode) {
                // INVALID_TIMESTAMP stores the server time and retries only the signed request
                // with it, keeping the current user token; every other failure restarts from the
                // user token.
                if (handleInvalidTimestamp(e)) {
                    String message = "requestJwtService > INVALID_TIMESTAMP";
                    Log.e(TAG, message, false);
                    if (!retry(RetryType.JWT_SERVICE)) {
                        notifyFailure(message);
                    }
                    return;
                }

                String message = String.format(Locale.getDefault(), "requestJwtService > failed to request jwt token > %d", statusCode);
                Log.e(TAG, message, false);
                if (!retry(RetryType.USER_TOKEN)) {
                    notifyFailure(message);
                }
                Log.e(TAG, e, false);
            }
        });
    }

    /**
     * 请求userToken
     */
    private void requestUserToken() {
        // Only the login flag is checked here; uid and eid are checked later in requestJwt.
        if (!UserConfig.isLogin()) {
            String message = "requestUserToken > not login";
            Log.e(TAG, message, false);
            notifyFailure(message);
            return;
        }

        // If a request is already pending, nothing is sent and the pending reply continues the
        // flow.
        if (!requesting) {
            requesting = true;
            TcpHelper.getInstance().send("TAG_USER_INFO", (short) 3, (short) 28, JsonData.obtain(), true, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String refTag, short sid, short cid, JsonData jsonData) {
                    // 已结束的请求不再处理
                    if (!requesting) {
                        return;
                    }
                    // Clearing the flag before the checks lets a retry below send a new TCP
                    // request.
                    requesting = false;
                    if (jsonData.success()) {
                        // 校验返回数据
                        JSONObject data = jsonData.mJsonData.optJSONObject("data");
                        if (data == null) {
                            String message = "onRecvUserToken > data is null";
                            Log.e(TAG, message, false);
                            if (!retry(RetryType.USER_TOKEN)) {
                                notifyFailure(message);
                            }
                            return;
                        }
                        // optString returns an empty string when token is absent, which the next
                        // check rejects; a valid token goes on to requestJwt(true), which signs
                        // with local time.
                        userToken = data.optString("token");
                        if (StringUtil.isNullOrEmpty(userToken)) {
                            String message = "onRecvUserToken > token is null";
                            Log.e(TAG, message, false);
                            if (!retry(RetryType.USER_TOKEN)) {
                                notifyFailure(message);
                            }
                            return;
                        }
                        //请求jwt
                        requestJwt(true);
                    } else {
                        // Any unsuccessful TCP reply is logged in full and retried from the user
                        // token.
                        String message = String.format("onRecvUserToken > failed to get user token > %s", jsonData.toString());
                        Log.e(TAG, message, false);
                        if (!retry(RetryType.USER_TOKEN)) {
                            notifyFailure(message);
                        }
                    }
                }

                @Override
                public void onTimeout(String refTag, short sid, short cid) {
                    super.onTimeout(refTag, sid, cid);
                    //超时：通知失败
                    String message = "onEvent(TCPTimeoutEvent event) > request user token timeout";
                    Log.e(TAG, message, false);
                    // A timeout reports failure at once without spending a retry.
                    requesting = false;
                    notifyFailure(message);
                }
            });
        }
    }

    /**
     * 解析返回的消息判断是否获取到了时间戳对不上的错误
     *
     * @param e  response
     * @return boolean
     */
    private boolean handleInvalidTimestamp(Exception e) {
        // Only an HttpException body can carry the code, e.g.
        // {"code":"INVALID_TIMESTAMP","time":"t"} stores t and returns true; a body that is not
        // JSON counts as no timestamp error.
        if (e != null && e instanceof HttpException) {
            String json = ((HttpException) e).body();
            if (StringUtil.isValid(json)) {
                try {
                    JSONObject errorJson = new JSONObject(json);
                    String errorCode = errorJson.optString("code");
                    if ("INVALID_TIMESTAMP".equals(errorCode)) {
                        String newTime = errorJson.optString("time");
                        // A missing time gives an empty string, which requestJwt ignores in favour
                        // of local time because it checks isValid.
                        serverTime = newTime;
                        return true;
                    }
                } catch (Exception e1) {
                }
            }
        }
        return false;
    }

    /**
     * 结果是不是JWT_CLAIM_EXPIRED，如果是过期则返回true
     *
     * @return boolean
     */
    public static boolean isJwtExpired(Exception e) {
        // Null and exceptions other than HttpException are never treated as expiry.
        if (e != null && e instanceof HttpException) {
            String json = ((HttpException) e).body();
            return containsExpiredClaim(json);
        }
        return false;
    }

    /**
     * A plain substring search, so the marker anywhere in the body counts; a body StringUtil
     * rejects returns false.
     */
    public static boolean containsExpiredClaim(String body) {
        if (StringUtil.isValid(body)) {
            try {
                return body.contains("JWT_CLAIM_EXPIRED");
            } catch (Exception e1) {
            }
        }
        return false;
    }

    /**
     * 发起请求流程
     *
     * @param callback 完成的回调
     */
    public final void start(TokenCallback callback) {
        // Each start replaces the callback and resets the budget, so one flow runs the first
        // request plus at most three retries.
        this.callback = callback;
        retryCount = 3;

        requestUserToken();
    }

    /**
     * Clears the token shared by all instances; the next successful flow sets it again.
     */
    public static void clearJwt() {
        jwt = null;
    }

    /**
     * With the budget spent it does nothing and returns false, so the caller reports failure;
     * otherwise it takes one retry, e.g. 3 becomes 2, before rerunning.
     */
    private boolean retry(RetryType operate) {
        if (retryCount <= 0) {
            return false;
        }
        retryCount--;

        switch (operate) {
            case USER_TOKEN:
                requestUserToken();
                break;
            case JWT_SERVICE:
                requestJwt(false);
                break;
        }
        return true;
    }

    /**
     * Unregisters before calling back, so later timeout events no longer reach this instance.
     */
    private void notifyFailure(String message) {
        EventBusHelper.unregister(this);
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    private void notifySuccess() {
        EventBusHelper.unregister(this);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * USER_TOKEN reruns from the TCP token request; JWT_SERVICE reruns only the signed HTTP
     * request, using the server time.
     */
    enum RetryType {
        USER_TOKEN,
        JWT_SERVICE
    }

    /**
     * onFailure receives the same message text that was logged.
     */
    public interface TokenCallback {

        void onSuccess();

        void onFailure(String message);
    }

}
