/*
 * Gates the chain on a connected TCPClient and a logged-in LoginManager, proceeding only when both
 * hold.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

public final class CheckTcpAndLoginInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckTcpAndLoginInterceptor check tcp and login state");
        // Tcp连接失败，或者没登录，拦截
        if (!TCPClient.getInstance().isConnected() || !LoginManager.getInstance().loggedIn) {
            CLog.i("OpenLiveInterceptorChain", "CheckTcpAndLoginInterceptor check，but tcp is connected ? " + TCPClient.getInstance().isConnected() + " or is login ? " + LoginManager.getInstance().loggedIn);
            // A lost TCP connection takes precedence and gives the network-reconnect text;
            // connected but not logged in gives a fixed text asking the user to wait for the
            // server connection and retry.
            if (!TCPClient.getInstance().isConnected()) {
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_text_network_reconnect), true, true);
            } else {
                callback.fail("正在连接服务器，请稍后再试", true, true);
            }
        } else {
            CLog.i("OpenLiveInterceptorChain", "CheckTcpAndLoginInterceptor check ok");
            callback.proceed();
        }
    }

    @Override
    public final void cancel() {

    }
}
