/*
 * Describes a single login request, built by LoginTaskBuilder and run by execute, which dispatches
 * on loginType to LoginManager. Types 7 and 100 go through LoginManager.login. Type 200 repeats
 * that method's readiness, empty-input and connection checks inline, storing the ticket on the
 * manager. execute reads loginType, username, userTicket and autoLogin. toString reports the
 * flags, type, username and ursToken, and leaves out the ticket and tokenOrPwd.
 */
package com.netease.cc.controller.login;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.text.StringUtil;

/**
 * 表示登录任务
 */
public final class LoginTask {

    //登录类型。urs=7, cc=100, ticket=200.
    int loginType;

    String username;

    String userTicket;

    String ursToken;

    public boolean autoLogin;

    boolean firstLogin; //是否是第一次登录

    boolean checkToken;

    boolean retry;

    String tokenOrPwd;

    boolean sessionFlag;

    String extra;

    /**
     * @param loginType 登录类型。urs=7, cc=100, ticket=200.
     */
    public static LoginTaskBuilder create(int loginType, String username, String userTicket, String tokenOrPwd) {
        return new LoginTaskBuilder(loginType, username, userTicket, tokenOrPwd);
    }

    private LoginTask() {
    }

    public final void execute() {
        LoginManager loginManager = LoginManager.getInstance();
        // isAutoLogin is set before dispatch, so every callback from this attempt, including
        // validation failures, reports this task's flag.
        loginManager.loginRetry.isAutoLogin = autoLogin;

        // Any other loginType does nothing beyond setting isAutoLogin.
        switch (loginType) {
            case 7: {
                // For types 7 and 100, userTicket is passed as login's token argument.
                loginManager.login(username, userTicket, 7);
                break;
            }
            case 100: {
                loginManager.login(username, userTicket, 100);
                break;
            }
            case 200: {
                String ticket = userTicket;
                Log.i("TAG_LOGIN", "login with userTicket");
                if (!LiveControllerHolder.isReady()) {
                    Log.w("TAG_LOGIN", "login(userTicket) but sdk has not init!", true);
                    return;
                }
                if (StringUtil.isNullOrEmpty(ticket)) {
                    // An empty ticket is reported with code 4100 through the callback only. No
                    // LoginEvent is posted, so loginFailCount does not change.
                    LoginManager.notifyLoginCallback(loginManager.loginRetry.isAutoLogin, 4100, "userTicket can't empty!");
                    return;
                }
                // The ticket and type are stored on the manager before the connection check, so
                // they are set in both the immediate and the deferred branch.
                loginManager.userTicket = ticket;
                loginManager.loginType = 200;
                if (TCPClient.getInstance(AppContextHolder.getApplication()).isConnectedAndRegisterDevice()) {
                    Log.i("TAG_LOGIN", "login() has tcp connect and register device!", true);
                    loginManager.loginRetry.universalLogin();
                    return;
                }
                Log.i("TAG_LOGIN", "login() has not tcp connect and set mHasLoginTask=true!", true);
                loginManager.hasLoginTask = true;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final String toString() {
        return "LoginTask{" +
                "firstLogin=" + firstLogin +
                ", autoLogin=" + autoLogin +
                ", loginType=" + loginType +
                ", username='" + username + '\'' +
                ", checkToken=" + checkToken +
                ", retry=" + retry +
                ", ursToke='" + ursToken + '\'' +
                '}';
    }

    /**
     * The constructor takes the four core values. checkToken defaults to true and the other flags
     * to false. The public fields firstLogin, autoLogin and retry can be set directly before
     * build. build copies each field into a new LoginTask, so one builder can produce several
     * independent tasks.
     */
    public static final class LoginTaskBuilder {

        /**
         * 登录类型。urs=7, cc=100, ticket=200.
         */
        private int loginType;
        private String username;
        private String userTicket;
        private String ursToken;
        public boolean firstLogin = false;
        public boolean autoLogin = false;
        private boolean checkToken = true;
        private boolean sessionFlag = false;
        public boolean retry = false;
        private String tokenOrPwd;
        private String extra;

        /**
         * @param loginType 登录类型。urs=7, cc=100, ticket=200.
         */
        public LoginTaskBuilder(int loginType, String username, String userTicket, String tokenOrPwd) {
            this.loginType = loginType;
            this.username = username;
            this.userTicket = userTicket;
            this.tokenOrPwd = tokenOrPwd;
        }

        public final LoginTask build() {
            LoginTask task = new LoginTask();
            task.loginType = loginType;
            task.username = username;
            task.userTicket = userTicket;
            task.ursToken = ursToken;
            task.autoLogin = autoLogin;
            task.firstLogin = firstLogin;
            task.checkToken = checkToken;
            task.retry = retry;
            task.tokenOrPwd = tokenOrPwd;
            task.sessionFlag = sessionFlag;
            task.extra = extra;
            return task;
        }
    }
}
