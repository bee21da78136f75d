/*
 * Logs in over TCP with the credentials stored in LoginManager and reports the outcome to a
 * LoginCallback, with at most one delayed retry. universalLogin picks token, ticket or phone login
 * from loginType. Every path sends sid 2, cid 1: token and ticket replies go through
 * responseHandler, while the phone path first checks phone auth over HTTP and then parses its
 * reply inline. isAutoLogin and autoLoginTimes are shared by all paths. A parsed reply clears both
 * and cancels any pending retryRunnable, and retryLogin posts that runnable to the main handler
 * only when canRetryLogin allows it.
 */
package com.netease.cc.controller.login;

import android.os.Bundle;
import android.util.Pair;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.rx2.ResultObserver;
import com.netease.cc.common.rx2.exception.ResultErrorException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.login.callback.LoginCallback;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP login with automatic retry
 */
public final class AutoLoginController {

    /**
     * Receives success, failure, timeout and kick-out notifications; while it is null, login
     * replies are only logged and the retry state is not reset.
     */
    LoginCallback loginCallback;
    /** Handler for the logout request's reply; none by default. */
    public TcpResponseHandler tcpCallback;
    /**
     * Counts retries that have run since the last reply reset it; canRetryLogin needs this to be 0
     * or below, so after one retry further retries are refused until a parsed reply sets it back
     * to 0.
     */
    public int autoLoginTimes = 0;
    /**
     * Set by retryRunnable before it calls universalLogin and cleared when a login reply is
     * parsed; canRetryLogin also requires it to be true.
     */
    public boolean isAutoLogin = false;

    /**
     * Shared handler for login replies (sid 2, cid 1) and server kick-outs (sid 0x1800, cid 20).
     * All other commands are ignored.
     */
    public TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            switch (sid) {
                case 2:
                    if (cid == 1) {
                        // Without a callback the reply is only logged, and the retry state below
                        // stays as it was.
                        if (loginCallback == null) {
                            Log.w("TAG_LOGIN", "onReceiverLoginInfo > mLoginCallback is null", true);
                        } else {
                            // A missing body counts as a failure reported with an empty
                            // JSONObject, and the retry state is left unchanged.
                            if (jsonData == null) {
                                Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData is null", true);
                                loginCallback.onLoginFailed(new JSONObject());
                            } else if (jsonData.mJsonData == null) {
                                Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData.mJsonData is null", true);
                                loginCallback.onLoginFailed(new JSONObject());
                            } else {
                                // The server signals success with result 0; a missing result reads
                                // as -1 and so counts as a failure.
                                if (jsonData.mJsonData.optInt("result", -1) == 0) {
                                    loginCallback.onLoginSuccess(jsonData.mJsonData);
                                } else {
                                    loginCallback.onLoginFailed(jsonData.mJsonData);
                                }

                                // Any parsed reply, success or failure, ends the retry cycle: the
                                // flags are reset and a pending retryRunnable is removed, so it
                                // cannot send a second login after this reply.
                                isAutoLogin = false;
                                autoLoginTimes = 0;
                                if (AppContextHolder.getMainHandler() != null) {
                                    AppContextHolder.getMainHandler().removeCallbacks(retryRunnable);
                                }
                            }
                        }
                    }
                    break;
                case 0x1800:
                    // Kick-out notice: onKickedOut fires only when the message carries a JSON
                    // body.
                    if (cid == 20) {
                        Log.i("TAG_LOGIN", "CID_BE_LOGOUTED");
                        // 被服务器踢下线
                        if (loginCallback == null) {
                            Log.w("TAG_LOGIN", "onKickedOut > mLoginCallback is null", true);
                        } else {
                            if (jsonData == null) {
                                Log.w("TAG_LOGIN", "onKickedOut > jsonData is null", true);
                            } else if (jsonData.mJsonData == null) {
                                Log.w("TAG_LOGIN", "onKickedOut > jsonData.mJsonData is null", true);
                            } else {
                                loginCallback.onKickedOut();
                            }
                        }
                    }
                    break;
            }
        }
    };

    //登录失败时，重试
    public boolean retryLogin() {
        // Returns whether canRetryLogin allowed a retry; when it refuses, any retry already
        // pending is also removed.
        CLog.i("TAG_LOGIN", String.format(Locale.getDefault(), "retryLogin > retry count: %d", autoLoginTimes));

        if (!canRetryLogin()) {
            if (AppContextHolder.getMainHandler() != null) {
                AppContextHolder.getMainHandler().removeCallbacks(retryRunnable);
            }
            return false;
        }
        if (AppContextHolder.getMainHandler() != null) {
            // The retry runs on the main thread 500 ms later.
            AppContextHolder.getMainHandler().postDelayed(retryRunnable, 500);
        }
        return true;
    }

    /**
     * isAutoLogin is set before universalLogin so the begin report treats the attempt as a retry;
     * the counter is raised afterwards, which makes canRetryLogin refuse more retries until a
     * reply resets it.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("TAG_LOGIN", " retry login... mAutoLoginTimes:" + autoLoginTimes, true);
            isAutoLogin = true;
            universalLogin();
            autoLoginTimes++;
        }
    };

    private boolean canRetryLogin() {
        // A retry is allowed only when LoginManager is not logged in, the live controller is
        // ready, no retry has run yet and isAutoLogin is set; with autoLoginTimes at 1 after one
        // retry, this returns false.
        return !LoginManager.getInstance().loggedIn && LiveControllerHolder.isReady() && autoLoginTimes <= 0
                && isAutoLogin;
    }

    //使用保存的用户名和密码登录
    public void universalLogin() {
        try {
            // Dispatches on loginType. 100 sends urs and token, and 200 sends the stored ticket. 7
            // runs the phone check, using the SDK config id as the mobile id and the stored token
            // as the urs token. Any other type sends nothing, but the begin report still goes out.
            // Exceptions are logged and swallowed, which also skips the report.
            int loginType = LoginManager.getInstance().loginType;
            String userName = LoginManager.getInstance().userName;
            String password = LoginManager.getInstance().token;
            String userTicket = LoginManager.getInstance().userTicket;
            Log.d("TAG_LOGIN", String.format(
                    "universalLogin > userName = %s loginType = %s",
                    userName, loginType));
            switch (loginType) {
                case 100:
                    loginWithToken(userName, password);
                    break;
                case 200:
                    loginWithTicket(userTicket);
                    break;
                case 7:
                    checkUrsPhoneOAuth(URSdk.getConfig("yijiankaibo").getId(), password);
                    break;
                default:
                    break;
            }
            // Passes the inverse of isAutoLogin, so attempts made through retryRunnable report
            // false.
            ReportUtil.sendLoginBeginReport(!isAutoLogin, loginType);
        } catch (Exception e) {
            Log.w("TAG_LOGIN", "universalLogin > ", e, true);
        }
    }

    //使用token登录
    private void loginWithToken(String urs, String token) {
        // If building the body throws JSONException, it is logged and nothing is sent.
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("urs", urs);
            jsonData.mJsonData.put("token", token);
            // Sent as sid 2, cid 1 so that the shared responseHandler recognises the reply.
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsonData, true, false,
                    new TcpResponseHandler() {

                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                            // Delegating gives token replies the same result parsing and
                            // retry-state reset as the shared handler.
                            responseHandler.onResponse(tag, sid, cid, jsonData);
                        }

                        @Override
                        public void onTimeout(String tag, short sid, short cid) {
                            // A timeout leaves isAutoLogin and autoLoginTimes unchanged and does
                            // not cancel or schedule a retry.
                            if (loginCallback != null) {
                                loginCallback.onLoginTimeout();
                            }
                        }
                    });
        } catch (JSONException e) {
            Log.w("TAG_LOGIN", "loginWithToken > ", e, true);
        }
    }

    //使用mpayTicket登录
    private void loginWithTicket(String ticket) {
        JsonData jsonData = new JsonData();
        try {
            // Follows the same flow as loginWithToken, but the body carries only the ticket, and
            // replies and timeouts are also logged.
            jsonData.mJsonData.put("mpay_ticket", ticket);
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsonData, true, false,
                    new TcpResponseHandler() {

                        @Override
                        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                            Log.d("TAG_LOGIN", "loginWithTicket response:" + jsonData);
                            responseHandler.onResponse(tag, sid, cid, jsonData);
                        }

                        @Override
                        public void onTimeout(String tag, short sid, short cid) {
                            Log.d("TAG_LOGIN", "loginWithTicket timeout");
                            if (loginCallback != null) {
                                loginCallback.onLoginTimeout();
                            }
                        }
                    });
        } catch (JSONException e) {
            Log.w("TAG_LOGIN", "loginWithTicket > ", e, true);
        }
    }

    //手机号登录，先校验手机鉴权参数，成功后再向服务器请求登录
    private void checkUrsPhoneOAuth(final String mobileId, final String ursToken) {
        // Phone login runs in two steps. The HTTP check sends the mobile id, the token and the SDK
        // config key; only if it succeeds does loginWithUrsPhone send the TCP request with the
        // same id and token.
        NEConfig neconfig = URSdk.getConfig("yijiankaibo");
        Map<String, String> params = new HashMap<>();
        params.put("mobileid", mobileId);
        params.put("urs_token", ursToken);
        params.put("aes_key", neconfig.getKey());
        CLog.d("TAG_LOGIN",
                String.format("checkUrsPhoneOAuth mob_id = %s", mobileId));
        LoginHttp.checkUrsPhoneOAuth(params, new ResultObserver() {
            @Override
            public void onNext(Object data) {
                // The check result is only logged; the TCP step reuses the captured mobileId and
                // ursToken.
                CLog.i("TAG_LOGIN_PHONE", "checkUrsPhone auth:" + (JSONObject) data, false);
                loginWithUrsPhone(mobileId, ursToken);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w("TAG_LOGIN_PHONE", "checkUrsPhone error", throwable, true);
                // Server errors are reported with their own code and message; any other throwable
                // is reported as code -3 with its message.
                if (throwable instanceof ResultErrorException) {
                    Pair<Integer, String> error = ((ResultErrorException) throwable).getErrorInfo();
                    ReportUtil.sendLoginFailedReport(LoginManager.getInstance().userName, error.first,
                            "checkUrsPhoneOAuth onError " + error.second, 7, "check_phone");
                } else {
                    ReportUtil.sendLoginFailedReport(LoginManager.getInstance().userName, -3,
                            "checkUrsPhoneOAuth onError " + throwable.getMessage(), 7,
                            "check_phone");
                }

                ReportUtil.sendThirdLoginOauthFailedReport(AppContextHolder.getContext(),
                        "checkUrsPhoneOAuth onError " + throwable.getMessage());

                // Only a socket timeout can trigger a retry; if retryLogin schedules one, no
                // failure event is posted, otherwise control falls through to the event below.
                if (throwable instanceof SocketTimeoutException && retryLogin()) {
                    return;
                }

                // The failure event carries loginCode -1, isAccessTokenUnable true and the current
                // isAutoLogin value.
                Bundle data = new Bundle();
                data.putBoolean("isAccessTokenUnable", true);
                data.putBoolean("isAutoLogin", isAutoLogin);
                data.putInt("loginCode", -1);
                EventBus.getDefault().post(LoginEvent.create(data));
                CLog.w("TAG_LOGIN_PHONE", "post LoginFailEvent from checkUrsPhoneOAuth()");
            }
        });
    }

    //手机运营商号码鉴权后，拿到的鉴权数据可以向服务器请求登录
    private void loginWithUrsPhone(String mobId, String mobToken) {
        JsonData tcpData = new JsonData();
        try {
            tcpData.mJsonData.put("mob_id", mobId);
            tcpData.mJsonData.put("mob_token", mobToken);
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, tcpData, true,
                    false, new TcpResponseHandler() {
                        // TCP发送数据后有响应时
                        @Override
                        public void onResponse(String serviceAlias, short sid, short cid, JsonData response) {
                            // Unlike the shared handler, this one checks sid 2 and cid 1 itself.
                            if (sid == 2 && cid == 1) {// 登录数据返回
                                // Without a callback the reply is dropped and the retry state is
                                // not reset.
                                if (loginCallback != null) {
                                    if (response == null) {
                                        Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData is null", true);
                                        loginCallback.onLoginFailed(new JSONObject());
                                    } else if (response.mJsonData == null) {
                                        Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData.mJsonData is null", true);
                                        loginCallback.onLoginFailed(new JSONObject());
                                    } else {
                                        CLog.d("TAG_LOGIN_PHONE", "loginWithUrsPhone response:" + response.mJsonData);
                                        if (response.mJsonData.optInt("result", -1) == 0) {
                                            // A successful result with ncheck 1 skips
                                            // onLoginSuccess; instead the whole response is posted
                                            // as a LoginEvent under ncheck_jsonData, with
                                            // loginCode 0, the result just checked.
                                            if (response.mJsonData.optInt("ncheck", -1) == 1) {
                                                Bundle data = new Bundle();
                                                data.putParcelable("ncheck_jsonData", response.toParcelable());
                                                data.putInt("loginCode", response.mJsonData.optInt("result"));
                                                EventBus.getDefault().post(LoginEvent.create(data));
                                                CLog.w("TAG_LOGIN_PHONE", "post NcheckLoginEvent from loginWithUrsPhone()");
                                            } else {
                                                // On success, the OK report with the current TCP
                                                // server name and login type 7 is sent before the
                                                // callback is notified.
                                                ReportUtil.sendLoginOkReport(AppContextHolder.getContext(), TCPClient.getInstance().getTcpServerName(), 7);
                                                loginCallback.onLoginSuccess(response.mJsonData);
                                                ReportUtil.sendThirdLoginOauthFailedReport(AppContextHolder.getContext(), "loginWithUrsPhone callback success");
                                            }
                                        } else {
                                            // The failure report uses optInt's own default of 0.
                                            // For example, a missing result reads as -1 above,
                                            // which chose this branch, yet it is reported here as
                                            // 0.
                                            ReportUtil.sendLoginFailedReport(LoginManager.getInstance().userName,
                                                    response.mJsonData.optInt("result"),
                                                    "loginWithUrsPhone callback error",
                                                    7, "login");
                                            loginCallback.onLoginFailed(response.mJsonData);
                                        }

                                        // As in responseHandler, any parsed reply, including the
                                        // ncheck case, ends the retry cycle and cancels a pending
                                        // retry.
                                        isAutoLogin = false;
                                        autoLoginTimes = 0;
                                        if (AppContextHolder.getMainHandler() != null) {
                                            AppContextHolder.getMainHandler().removeCallbacks(retryRunnable);
                                        }
                                    }
                                }
                            }
                        }

                        // TCP发送数据超时
                        @Override
                        public void onTimeout(String serviceAlias, short sid, short cid) {
                            // A timeout leaves the retry state unchanged.
                            if (loginCallback != null) {
                                loginCallback.onLoginTimeout();
                            }
                        }
                    });
        } catch (JSONException e) {
            // The error is only logged; neither a callback nor an event fires.
            Log.w("TAG_LOGIN", "loginWithUrsPhone > ", e, true);
        }
    }
}
