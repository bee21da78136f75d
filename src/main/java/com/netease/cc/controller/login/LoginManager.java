/*
 * Lazily created singleton that keeps the current login credentials and state, starts logins
 * through its AutoLoginController and receives the outcome through the LoginCallback methods.
 * login() checks its inputs and records the credentials. It then calls universalLogin at once if
 * TCP is connected with the device registered, and otherwise only sets hasLoginTask. On success it
 * persists the account, starts real-name and user-info requests and posts LoginInfoEvent. Failures
 * and timeouts may hand off to loginRetry.retryLogin, and otherwise post LoginEvent. The instance
 * subscribes to these same events to keep loggedIn and loginFailCount up to date. Results reach
 * the live controller only when LiveControllerHolder reports ready.
 */
package com.netease.cc.controller.login;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cc.auth.AuthLoader;
import com.netease.cc.auth.QueryAnchorContractTask;
import com.netease.cc.auth.SignAgreementCallback;
import com.netease.cc.auth.AuthTcpRequests;
import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.ServerCodeMessages;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.callback.JwtHelper;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.constants.api.LogConstants;
import com.netease.cc.controller.login.callback.LoginCallback;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginInfoEvent;
import com.netease.cc.controller.login.event.LoginStateEvent;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.JsonControlHandler;
import com.netease.ccrlsdk.LiveSDKInitConfig;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 用户套接字登录管理类，需要调用该类的实例方法进行登录操作。
 */
public final class LoginManager implements LoginCallback {

    /**
     * Created by the first getInstance call and set back to null by destroy, so the next
     * getInstance builds a fresh manager.
     */
    private static LoginManager instance;

    /**
     * Set only by LoginTask for ticket logins (type 200). resetLoginFields sets it to "".
     */
    public String userTicket;

    private Activity activity = null;

    //登录类型。urs=7, cc=100, ticket=200.
    public int loginType;

    public String userName;//用户名

    public String token;//usr登录token

    /**
     * saveLoginInfo stores its userTicket argument here. onLoginSuccess then persists this field
     * as the last argument of both save calls.
     */
    public String password;//密码

    /**
     * Counts LoginEvents whose loginCode is 4100, and a LoginInfoEvent resets it to 0.
     * canRetryLogin stays true while it is 0 or 1.
     */
    public int loginFailCount = 0;

    /**
     * 登录是否成功
     */
    public boolean loggedIn = false;

    /**
     * 是否有待处理的登录任务
     */
    public boolean hasLoginTask = false;

    public AutoLoginController loginRetry = new AutoLoginController();

    private LoginManager() {
        // Links the controller back to this manager so that login outcomes come back through the
        // LoginCallback methods below.
        loginRetry.loginCallback = this;
        // Registration lets the onEvent methods receive the LoginEvent, LoginInfoEvent and
        // LoginStateEvent that this class posts itself.
        EventBusHelper.register(this);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Unregisters from the bus and clears the login state. It then removes any pending
     * retryRunnable from the main handler, cancels TCP requests tagged TAG_USER_INFO and
     * TAG_LOGIN, and detaches both callbacks from loginRetry before dropping the singleton.
     */
    public static void destroy() {
        if (instance != null) {
            EventBusHelper.unregister(instance);
            instance.clearLoginState();
            AutoLoginController loginRetry = instance.loginRetry;
            if (AppContextHolder.getMainHandler() != null) {
                AppContextHolder.getMainHandler().removeCallbacks(loginRetry.retryRunnable);
            }
            TcpHelper.getInstance().cancel("TAG_USER_INFO");
            TcpHelper.getInstance().cancel("TAG_LOGIN");
            loginRetry.loginCallback = null;
            loginRetry.tcpCallback = null;
            instance.activity = null;
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginStateEvent event) {
        // Runs on the main thread for every LoginStateEvent, including the one onKickedOut posts.
        // The state is therefore cleared a second time after onKickedOut's own clearLoginState.
        clearLoginState();
        if (!isSdkReady()) {
            Log.w("TAG_LOGIN", "onBeLogoutNotify() not need callback!", true);
        } else {
            try {
                if (LiveControllerHolder.getController() != null) {
                    LiveControllerHolder.getController();
                }
            } catch (Exception e) {
                Log.w("TAG_LOGIN", "onBeLogoutNotify exception!", true);
            }
        }
        loggedIn = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Only code 4100 counts as a failure. The timeout event carries -204595 and a retry-coded
        // failure posts nothing, so neither changes the count.
        if (event.getInt("loginCode") == 4100)
        {
            loginFailCount++;
        }
        loggedIn = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginInfoEvent event) {
        loginFailCount = 0;
        loggedIn = true;
    }

    public final void saveLoginInfo(String urs, String tokenOrPwd, String userTicket) {
        // Always marks the session as a URS login (7), whatever credentials are passed.
        loginType = 7;
        this.userName = urs;
        this.token = tokenOrPwd;
        this.password = userTicket;
        Log.i("LoginInfo_SAVE", "saveLoginInfo loginType: " + loginType + " userName: " + userName, true);
    }

    /**
     * 登出
     */
    public final void logout() {
        // Stored URS info is wiped only for type 7 sessions. It happens before clearLoginState,
        // which resets loginType to 0.
        if (loginType == 7) {
            AppConfig.saveUrsLoginInfo("", "", loginType, "");
        }
        // The logout packet (6144/8) is sent only while loggedIn is true. This check must come
        // before clearLoginState sets that flag to false.
        if (getInstance().loggedIn) {
            AutoLoginController loginRetry = this.loginRetry;
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 6144, (short) 8, new JsonData(), true, false,
                    loginRetry.tcpCallback);
        }
        clearLoginState();
        UserConfig.clear();
    }


    /**
     * 清除登录相关字段值和信息
     */
    private void clearLoginState() {
        UserInfoController.getInstance().reset();
        resetLoginFields();
    }

    /**
     * 登录相关数据复位
     */
    private void resetLoginFields() {
        loggedIn = false;
        hasLoginTask = false;
        // The chained assignment leaves all four credential fields as "" rather than null.
        userTicket = userName = token = password = "";
        loginType = 0;
    }

    /**
     * 判断直播SDK是否登录
     */
    public static boolean isRecordLiveLoggedIn() {
        // Returns true only when all of these hold: an SDK init config exists, its ticketType is
        // neither a valid ticket type nor the unisdk target type, its urs is non-empty and equals
        // AppConfig.getThirdLoginInfo(""), and a valid URS token is stored.
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        if (config != null) {
            CCRecordLiveSDKMgr.getInstance().getCcSDKController();
            if (!JsonControlHandler.isValidTicketType(config.ticketType) && StringUtil.isValid(config.urs)
                    && config.urs.equals(AppConfig.getThirdLoginInfo("")) && StringUtil.isValid(AppConfig.getUrsToken())
                    && !CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(config.ticketType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 登录完成, 只有登录成功才会收到该回调
     */
    @Override
    public final void onLoginSuccess(JSONObject data) {
        Log.i("TAG_LOGIN", "onLoginSuccess: ", true);
        // hasLoginTask is set before the readiness check. If the SDK is not ready, the method
        // returns with the flag set and nothing is persisted or posted.
        hasLoginTask = true;
        if (!LiveControllerHolder.isReady()) {
            return;
        }
        // Both stores receive userName, token, loginType and password. The AppConfig copy is
        // written only for URS logins, which matches the wipe in logout.
        UserConfig.saveLoginInfo(userName, token, loginType, password); //保存用户先前登录信息
        if (loginType == 7) {
            AppConfig.saveUrsLoginInfo(userName, token, loginType, password);
        }
        UserConfig.setLoginState(true);
        RealNameConfig.clear();

        //实名认证
        if (RealNameAuth.sInstance == null) {
            RealNameAuth.sInstance = new AuthLoader();
        }
        AuthLoader authLoader = RealNameAuth.sInstance;
        SignAgreementCallback authRequest = new SignAgreementCallback(authLoader);
        authLoader.request(authRequest, new QueryAnchorContractTask(authLoader, authRequest));

        JwtHelper.clearJwt();

        // optString returns "" for a missing key, so absent uid, eid or the keys "2" and "4" leave
        // empty strings on UserInfoController and in UserConfig.
        String uid = data.optString("uid");
        String eid = data.optString("eid");
        String ccid = data.optString("2");
        String account = data.optString("4");

        UserInfoController.getInstance().userJson = data;
        UserInfoController userInfo = UserInfoController.getInstance();
        userInfo.uid = uid;
        userInfo.eid = eid;
        userInfo.ccid = ccid;
        userInfo.account = account;
        UserConfig.saveUserAccount(uid, eid, ccid, account);
        // the real-name request carries the uid just saved
        AuthTcpRequests.checkRealNameInfo();
        AuthTcpRequests.fetchPhoneBindInfo(false);

        // 用户登录后的一些操作
        UserInfoController currentUserInfo = UserInfoController.getInstance();
        UserInfoController.initUser(currentUserInfo.uid);
        UserInfoController.fetchUserInfo(currentUserInfo.uid);
        // Formats the connected endpoint as "ip:port" for the success report.
        String ip = StringUtil.format("%s:%s", TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort());
        ReportUtil.sendLoginOkReport(AppContextHolder.getApplication(), ip, loginType);

        Bundle bundle = new Bundle();
        // loginCode 0 marks success. The LoginInfoEvent then resets loginFailCount and sets
        // loggedIn through this class's own subscriber.
        bundle.putInt("loginCode", 0);
        EventBus bus = EventBus.getDefault();
        LoginInfoEvent event = new LoginInfoEvent();
        event.data = bundle;
        bus.post(event);

        // 处理回调
        notifyLoginCallback(loginRetry.isAutoLogin, 0, "login successful!");
    }

    /**
     * 登录请求失败
     */
    @Override
    public final void onLoginFailed(JSONObject data) {
        // Defaults apply when fields are missing. For example, with no "result" and no "reason"
        // the code is -1 and the message becomes "result:-1".
        int result = data.optInt("result", -1);
        String defaultMsg = StringUtil.format("result:%s", result);
        final String msg = data.optString("reason", defaultMsg);

        ReportUtil.sendLoginFailedReport(userName, result, msg, getInstance().loginType, "2-1");

        //处理服务端返回的登录失败重试码
        if (ServerCodeMessages.retryCodes.contains(String.valueOf(result)) && getInstance().loginRetry.retryLogin()) {
            CLog.i(LogConstants.LOGIN_TAG, "retry auto login, ignore event!");
            return;
        }

        hasLoginTask = false;

        Bundle bundle = new Bundle();
        UserConfig.setLoginState(false);
        bundle.putInt("loginCode", result);
        bundle.putString("loginFailTip", msg);
        EventBus.getDefault().post(LoginEvent.create(bundle));

        Log.i("TAG_LOGIN", "onLoginFailure result: " + result + ", reason:" + msg, true);

        // 处理回调
        notifyLoginCallback(loginRetry.isAutoLogin, result, msg);
    }

    /**
     * 由于连接或其它原因登录请求超时
     */
    @Override
    public final void onLoginTimeout() {
        // A retry is attempted for every timeout. The LoginEvent with -204595 is posted only if
        // retryLogin declines.
        boolean isRetry = loginRetry.retryLogin();
        Log.i("TAG_LOGIN", "onLoginTimeout  retryLogin：" + isRetry + ", isAutoLogin:" + loginRetry.isAutoLogin, true);
        if (!isRetry) {
            Log.w("TAG_LOGIN", "onLoginTimeout > login failure", true);
            Bundle bundle = new Bundle();
            bundle.putInt("loginCode", -204595);
            EventBus.getDefault().post(LoginEvent.create(bundle));
        }
        // 处理回调
        notifyLoginCallback(loginRetry.isAutoLogin, -5, "login timeout!");
        ReportUtil.sendLoginFailedReport("", -1, "timeout", getInstance().loginType, "2-1");
    }

    /**
     * 被踢连接
     */
    @Override
    public final void onKickedOut() {
        Log.i("TAG_LOGIN", "onKickedOut: postevent", true);
        // 发送通知
        Bundle bundle = new Bundle();
        // The event carries a kick flag and the stored account so that subscribers can tell a kick
        // apart from other state changes.
        bundle.putBoolean("param_kick", true);
        bundle.putString("urs", UserConfig.getUserAccount());
        EventBus bus = EventBus.getDefault();
        LoginStateEvent event = new LoginStateEvent();
        event.data = bundle;
        bus.post(event);
        clearLoginState();
        UserConfig.clear();
    }

    /**
     * Only result is passed to the live controller. autoLogin and reason appear only in the
     * not-ready log line. Exceptions from the controller are caught and logged so that they do not
     * break the login flow.
     */
    static void notifyLoginCallback(boolean autoLogin, int result, String reason) {
        if (!isSdkReady()) {
            Log.w("TAG_LOGIN", String.format(Locale.getDefault(), "onLoginCallBack(%s, %s, %s) but sdk has not init" +
                    " or not in room!", autoLogin, result, reason), true);
        } else {
            try {
                if (LiveControllerHolder.getController() != null) {
                    LiveControllerHolder.getController().onLoginResult(result);
                }
            } catch (Exception e) {
                Log.w("TAG_LOGIN", "onLoginCallBack exception!", true);
            }
        }
    }

    private static boolean isSdkReady() {
        if (!LiveControllerHolder.isReady()) {
            Log.w("TAG_LOGIN", "sdk has not init!", true);
            return false;
        }
        return true;
    }

    public final boolean canRetryLogin() {
        // Allows a retry after zero or one counted 4100 failures. After two, for example, it
        // returns false.
        return loginFailCount <= 1;
    }

    final void login(String urs, String tokenOrPwd, int loginType) {
        Log.i("TAG_LOGIN", StringUtil.format("login urs:%s, loginType:%s", urs, loginType));
        // When the SDK is not ready, login returns without a callback. The checks below report
        // codes -1, -2 and -4, in that order, and stop at the first one that fails.
        if (!LiveControllerHolder.isReady()) {
            Log.w("TAG_LOGIN", StringUtil.format("login(%s) but sdk has not init!", urs), true);
            return;
        }
        if (StringUtil.isNullOrEmpty(urs)) {
            notifyLoginCallback(loginRetry.isAutoLogin, -1, "urs can't empty!");
            return;
        }
        if (StringUtil.isNullOrEmpty(tokenOrPwd)) {
            notifyLoginCallback(loginRetry.isAutoLogin, -2, "tokenOrPwd can't empty!");
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication())) {
            notifyLoginCallback(loginRetry.isAutoLogin, -4, "hasn't network connection!");
            return;
        }
        // Credentials are recorded only after every check passes. password is not touched here.
        this.loginType = loginType;
        this.userName = urs;
        this.token = tokenOrPwd;
        // TCP未连接或未注册设备时只记下登录任务
        if (TCPClient.getInstance(AppContextHolder.getApplication()).isConnectedAndRegisterDevice()) {
            Log.i("TAG_LOGIN", "login() has tcp connect and register device!", true);
            loginRetry.universalLogin();
        } else {
            Log.i("TAG_LOGIN", "login() has not tcp connect and set mHasLoginTask=true!", true);
            // Without a registered TCP connection, only hasLoginTask is set and no request is sent
            // from here.
            hasLoginTask = true;
        }
    }

}
