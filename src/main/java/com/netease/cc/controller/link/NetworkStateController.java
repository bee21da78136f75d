/*
 * Runs the client side of the TCP link. When TCPClient reports a connection, it sends a device
 * registration request. The reply turns on heartbeats, subscribes the user-info and login
 * broadcast handlers and may start auto-login. A failed status schedules a reconnect check after 2
 * s and an offline toast limited to once per 30 s, while request-timeout events drive a two-stage
 * heartbeat test that drops and reconnects a link that stays silent. The single lazily built
 * instance registers itself with TCPClient, EventBus and a broadcast receiver, and networkTester
 * holds the test state shared by timeouts, dispatched messages and status changes.
 */
package com.netease.cc.controller.link;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.TcpConnectTimeoutHelper;
import com.netease.cc.common.tcp.event.TCPConnectEvent;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.constants.api.LogConstants;
import com.netease.cc.controller.login.AutoLoginController;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.tcp.BNetworkTestState;
import com.netease.cc.tcp.TcpConnector;
import com.netease.cc.tcp.TcpReconnectManager;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NetworkStateController implements TCPClient.TcpConnectStatusHandler {
    private static NetworkStateController instance;
    /**
     * Holds the heartbeat test state and is also the lock for it. testPassed is set true when a
     * test starts, testCount counts timeouts before a test, and retryCount counts heartbeat
     * timeouts during one.
     */
    private final BNetworkTestState networkTester = new BNetworkTestState();
    /**
     * Posted 2 s after a non-success status. It re-checks the reconnect permission when it runs,
     * then calls checkTcpConnectState, which reconnects only if the link is still down.
     */
    private Runnable checkTcpTask = new Runnable() {
        @Override
        public final void run() {
            boolean allowReconnect = TcpReconnectManager.getInstance().canReconnectTcp();
            if (allowReconnect) {
                checkTcpConnectState("checkTcpRunnable");
            } else {
                Log.i("TAG_CONNECT", "Check tcp but not allow reconnect tcp.", true);
            }
        }
    };
    /**
     * Time of the last scheduled offline toast. It starts at 0, so the first failure passes the 30
     * s gap check (now - 0 >= 30000).
     */
    private long lastToastTime = 0L;
    /**
     * Runs 10 s after a failed status. It shows the toast only if the network is still unavailable
     * then; a successful connect removes it before it runs.
     */
    private Runnable reconnectToastTask = new Runnable() {
        @Override
        public final void run() {
            if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication())) {
                ToastUtil.showToast(AppContextHolder.getApplication(), AppResHelper.getString(R.string.ccrlsdk_text_network_reconnect), Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Package-private because RegisterFailedRunnable creates, replaces and dismisses it on the
     * main thread.
     */
    EffectDialog dialog = null;
    private BroadcastReceiver reconnectReceiver;

    /**
     * Used to spot a disconnect within 3 s of a connect. firstStatusReport goes into the first
     * quick-disconnect report and is cleared after it.
     */
    private long lastConnectedTime = 0L;
    private boolean firstStatusReport = true;

    /**
     * Handles the reply to the registration request sent from onTcpConnectStatusChanged, which
     * uses the same sid/cid pair. The constructor subscribes it under the TAG_TCP_CONNECT tag.
     */
    private TcpResponseHandler rc4KeyResponseHandler = new TcpResponseHandler() {
        @Override // SID : 6144 (0x1800) CID : 105 (0x0069)
        public final void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            if (sid == 6144 && cid == 105) {
                if (jsonData == null) {
                    Log.e("TAG_CONNECT", "CID_6144_105_RC4KEY_AND_REGISTER_DEVICE > jsonData is null", true);
                    return;
                }
                Log.i("LinkController", "获取服务端返回的Rc4key和注册设备结果：" + jsonData.toString(), true);
                // This runs before the result is inspected, so it happens for both success and
                // failure replies.
                TcpConnector.resetConnecting();
                // A missing body or a missing "result" key both give -1 and take the failure
                // branch; only 0 counts as success.
                int result = jsonData.mJsonData != null ? jsonData.mJsonData.optInt("result", -1) : -1;

                try {
                    if (result == 0) {
                        if (jsonData.mJsonData != null) {
                            TCPClient.tcpConnectAndRegisterDevice = true;
                            Log.i("TAG_CONNECT", "TCP连接建立成功，启动心跳连接", true);
                            TCPClient.getInstance(AppContextHolder.getApplication()).startHeartbeat();
                            Log.i("TAG_CONNECT", "发送TCP连接成功通知", true);
                            UserInfoController userInfoController = UserInfoController.getInstance();
                            // Pending user-info requests are cancelled before the four broadcast
                            // subscriptions below. All four share
                            // userInfoController.responseHandler.
                            UserInfoController.cancelRequests();
                            TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 6144, (short) 13, true, userInfoController.responseHandler);
                            TcpHelper.getInstance().recvBroadcast("TAG_CC_TOKEN_BC", (short) 6144, (short) 80, true, userInfoController.responseHandler);
                            TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 19, (short) 18, true, userInfoController.responseHandler);
                            TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 6144, (short) 112, true, userInfoController.responseHandler);

                            LoginManager loginManager = LoginManager.getInstance();
                            AutoLoginController loginRetry = loginManager.loginRetry;
                            TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO", (short) 6144, (short) 20, true, loginRetry.responseHandler);

                            // This is the same object as loginRetry above. Its retry counter goes
                            // back to 0 on every successful registration.
                            AutoLoginController autoLogin = loginManager.loginRetry;
                            Log.i(LogConstants.TAG_LOGIN, "startUpAutoLogin getLoginState() =" + LoginManager.getInstance().loggedIn + "  hasLoginTask=" + LoginManager.getInstance().hasLoginTask, true);
                            autoLogin.autoLoginTimes = 0;

                            // Auto-login starts if a login task is pending or the stored login
                            // state is set. The loggedIn flag is only logged, not tested.
                            if (LoginManager.getInstance().hasLoginTask || UserConfig.getLoginState()) {
                                Log.i(LogConstants.TAG_LOGIN, "startUpAutoLogin 已登录:  LoginController.getInstance().getLoginState() = " + LoginManager.getInstance().loggedIn + "  UserConfig.getLoginState() = "
                                        + UserConfig.getLoginState() + " or 有登录task：" + LoginManager.getInstance().hasLoginTask, true);
                                autoLogin.isAutoLogin = true;
                                autoLogin.universalLogin();
                            }
                            // optString returns an empty string when "client_ip" is absent, and
                            // that empty string is what gets cached.
                            if (jsonData.mJsonData != null) {
                                // 缓存住客户端ip
                                AppConfig.setClientIp(jsonData.mJsonData.optString("client_ip"));
                            }
                            Log.d("PUSH", "tcp_regist_device", false);
                        }
                    } else {
                        if (jsonData.mJsonData != null) {
                            Log.i("TAG_CONNECT", "handleRegisterDeviceFailed：" + jsonData.mJsonData.toString(), true);
                            // The dialog is built on the main thread through
                            // RegisterFailedRunnable. A failure reply with no body is only logged.
                            AppContextHolder.getMainHandler().post(new RegisterFailedRunnable(NetworkStateController.this, jsonData.mJsonData));
                        }
                        Log.e("TAG_USER_INFO", String.format(Locale.getDefault(), "receiverCcToken > result: %d", result), true);
                    }
                    // Posted for both outcomes with the raw result code, including -1. An
                    // exception thrown earlier in the try block skips it.
                    EventBus.getDefault().post(new TCPConnectEvent(result));
                } catch (Throwable throwable) {
                    Log.e("LinkController", "获取服务端返回的Rc4key和注册设备 error", throwable, true);
                }
            }
        }
    };

    /**
     * Runs once, under getInstance's lock. It sets up the receiver, then EventBus, the
     * registration-reply subscription and finally the TCPClient connect-status and host-address
     * handlers.
     */
    private NetworkStateController() {
        if (reconnectReceiver == null) {
            reconnectReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if ("com.netease.cc.tcp.re-connect".equals(intent.getAction())) {
                        try {
                            // sid and cid default to -1 when absent, so only explicit zeros take
                            // the connect-timeout path below.
                            int requestCode = intent.getIntExtra("param_requestCode", 0);
                            int sid = intent.getIntExtra("param_sid", -1);
                            int cid = intent.getIntExtra("param_cid", -1);
                            JsonData jsonData = new JsonData();

                            String data = intent.getStringExtra("param_data");
                            // param_data is parsed only when it is valid. Malformed JSON throws,
                            // and the catch below logs it and drops the intent.
                            if (StringUtil.isValid(data)) {
                                jsonData.mJsonData = new JSONObject(data);
                            }

                            // A 0/0 pair is treated as a connect timeout and sent through the
                            // normal status handler. Every other pair is reported as a timed-out
                            // request.
                            if (sid == 0 && cid == 0) {
                                onTcpConnectStatusChanged(TCPClient.TCP_STATUS_CONNECT_TIMEOUT, 0, 0);
                                return;
                            }

                            TcpConnectTimeoutHelper.reportAndSendTcpRequestTimeout(AppContextHolder.getApplication(),
                                    sid, cid, TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort(), jsonData);
                        } catch (Exception e) {
                            Log.e("TCPService", e, true);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.netease.cc.tcp.re-connect");
            // Without an Application the receiver is created but never registered, and destroy()
            // likewise skips unregistering it. From API 33 on, the not-exported flag limits the
            // action to this app.
            if (AppContextHolder.getApplication() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    AppContextHolder.getApplication().registerReceiver(reconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    AppContextHolder.getApplication().registerReceiver(reconnectReceiver, filter);
                }
            }
        }
        // This registration is what delivers TCPTimeoutEvent to onEvent.
        EventBusHelper.register(this);
        //添加TCP监听
        TcpHelper.getInstance().recvBroadcast("TAG_TCP_CONNECT", (short) 6144, (short) 105, true, rc4KeyResponseHandler);
        //设置连接状态监听以及地址获取监听
        TCPClient.getInstance().setTcpConnectHandler(this);
        TCPClient.getInstance().setHostAddressHandler(TcpConnector.getInstance());

    }

    /**
     * Lazily builds the single instance; the constructor's registrations happen only on this first
     * build.
     */
    public static NetworkStateController getInstance() {
        if (instance == null) {
            synchronized (NetworkStateController.class) {
                if (instance == null) {
                    instance = new NetworkStateController();
                    Log.i("TAG_CONNECT", "link controller initialized", true);
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it works without an instance: the cancel and disconnect always run, and receiver
     * and EventBus cleanup happen only if an instance exists. The handlers set on TCPClient in the
     * constructor stay in place, and the next getInstance() builds and registers a new instance.
     */
    public static void destroy() {
        CLog.i("LinkController", "onDestroy() ");
        TcpHelper.getInstance().cancel("TAG_TCP_CONNECT");
        TCPClient.getInstance(AppContextHolder.getApplication()).disconnect("【退出】断开tcp连接");
        if (instance != null) {
            if (AppContextHolder.getApplication() != null) {
                AppContextHolder.getApplication().unregisterReceiver(instance.reconnectReceiver);
            }
            EventBusHelper.unregister(instance);
            instance.reconnectReceiver = null;
            instance = null;
        }
    }

    @Override
    public void onDispatchMessage(short sid, short cid, JsonData data) {
        if (sid == 6144 && cid == 5) {
            Log.i("TAG_CONNECT", "收到心跳返回", true);
        }

        synchronized (networkTester) {
            if (networkTester.testPassed) {
                Log.i("TAG_CONNECT", "dispatch sid: " + sid + " cid: " + cid, false);

                networkTester.reset();
                ReportUtil.sendHeartbeatTestEndReport(AppContextHolder.getApplication(), TCPClient.getInstance().getIp(),
                        TCPClient.getInstance().getPort(), false);
            }
        }
    }

    /**
     * Runs on an EventBus background thread. A registration timeout forces an immediate disconnect
     * and reconnect and bypasses the test logic.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent event) {
        // 处理注册设备超时的情况
        if (event.sid == 6144 && 105 == event.cid) {
            Log.e("TAG_CONNECT", "TCPTimeoutEvent sid: " + event.sid + " cid: " + event.cid, true);
            // disconnect TCP
            TCPClient.getInstance(AppContextHolder.getApplication()).disconnect("【注册设备】超时-断开tcp连接");
            TCPClient.getInstance().startConnectTcp(AppContextHolder.getApplication(), "reg device timeout");
            return;
        }


        BNetworkTestState networkTester = this.networkTester;

        // With the link down there is nothing to test, so a running test is reset and no timeout
        // is counted.
        if (!TCPClient.getInstance().isConnected()) {
            if (networkTester.testPassed) {
                networkTester.reset();
            }
            return;
        }

        synchronized (this.networkTester) {
            Log.i("TAG_CONNECT", "bNetworkTest isBNetworkTesting: " + networkTester.testPassed, false);

            if (!networkTester.testPassed) {
                // 判断是否开始检测网络
                int startTestCount = OnlineAppConfig.getIntValue("start_tcp_b_testing_timeout_count", 0);
                if (startTestCount <= 0) {
                    startTestCount = 2;
                }

                networkTester.testCount++;
                Log.i("TAG_CONNECT", "bNetworkTest startTestCount: " + startTestCount + " continuousTimeoutCount: " + networkTester.testCount, false);
                if (networkTester.testCount >= startTestCount) {
                    // 达到上限，开始检测网络，发送一次心跳
                    networkTester.testPassed = Boolean.TRUE;
                    Log.i("TAG_CONNECT", "bNetworkTest sendHeartbeat1", false);
                    TCPClient.getInstance(AppContextHolder.getApplication()).startHeartbeat();
                    ReportUtil.sendHeartbeatTestBeginReport(AppContextHolder.getApplication(), TCPClient.getInstance().getIp(),
                            TCPClient.getInstance().getPort());
                }
            } else if (networkTester.testPassed && event.sid == 6144 && event.cid == 5) {
                networkTester.retryCount++;
                Log.i("TAG_CONNECT", "bNetworkTesting heartBeatTimeoutCount: " + networkTester.retryCount, true);
                if (networkTester.retryCount == 1) {
                    // 发送了一次心跳又超时了，再发一次心跳
                    Log.i("TAG_CONNECT", "bNetworkTesting sendHeartbeat2", true);
                    TCPClient.getInstance(AppContextHolder.getApplication()).startHeartbeat();
                } else if (networkTester.retryCount == 2) {
                    //断开，重连
                    Log.i("TAG_CONNECT", "bNetworkTesting disconnect", true);
                    networkTester.reset();
                    TCPClient.getInstance(AppContextHolder.getApplication()).disconnect("【断网检测】超时-断开tcp连接");
                    TCPClient.getInstance().startConnectTcp(AppContextHolder.getApplication(), "test network");
                    Log.i("TAG_CONNECT", "bNetworkTesting reconnect tcp", true);
                    ReportUtil.sendHeartbeatTestEndReport(AppContextHolder.getApplication(), TCPClient.getInstance().getIp(),
                            TCPClient.getInstance().getPort(), true);
                }
            }
        }
    }

    @Override
    public void onTcpConnectBegan() {
        ReportUtil.sendBeginConnectHostReport(AppContextHolder.getApplication(), TCPClient.getInstance().getIp(),
                TCPClient.getInstance().getPort(), "back_" + ScreenRecordManager.getInstance().isInBackground);
    }

    /**
     * Reconnects only when TCPClient is disconnected and TcpReconnectManager allows it. The from
     * label goes into both the log and the connect reason.
     */
    public static void checkTcpConnectState(String from) {
        boolean connected = TCPClient.getInstance(AppContextHolder.getApplication()).isConnected();
        Log.i("TAG_CONNECT", "检查当前连接状态 " + connected + " from " + from, true);
        if (!connected) {
            if (TcpReconnectManager.getInstance().canReconnectTcp()) {
                Log.i("TAG_CONNECT", "checkTcpConnectState reconnect tcp", true);
                TCPClient.getInstance().startConnectTcp(AppContextHolder.getApplication(), "checkTcpConnectState " + from);
            }
        }
    }

    /**
     * Sends the host list over the current TCP link; no reply handling is set up here. Any failure
     * while building or sending is only logged.
     */
    public static void fetchHostIp(List<String> hosts) {
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("hosts", hosts);
            TCPClient.getInstance().send((short) 6144, (short) 100, (short) 6144, (short) 100, jsonData, false, true);
            Log.i("HttpDNS", "fetchHostIp " + jsonData.toString(), true);
        } catch (Exception e) {
            Log.e("LinkController", "fetchHostIp error", e, true);
        }
    }

    @Override
    public void onTcpConnectStatusChanged(int status, int error, int errcode) {
        Log.i("TAG_CONNECT", "TCP连接状态改变:" + status, true);
        if (status == TCPClient.TCP_STATUS_CONNECT_SUCCESS) {
            Log.i("TAG_CONNECT", "获取服务端Rc4Key并注册设备", true);
            JsonData jsonData = JsonData.obtain();
            Application context = AppContextHolder.getApplication();
            String clientType = ScreenRecordManager.getInstance().appId;
            String proType = ScreenRecordManager.getInstance().productName;
            String sdkType = ScreenRecordManager.getInstance().sdkName;
            try {
                String sn = AppConfig.getDeviceSN();
                String mac = AppConfig.getDeviceMAC();
                jsonData.mJsonData.put("sn", sn);
                jsonData.mJsonData.put("mac", mac);

                Log.d("RandomUUID", "sn: " + sn + "  mac: " + mac, false);

                jsonData.mJsonData.put("platform", proType);
                jsonData.mJsonData.put("dev_type", DeviceInfo.getModel());
                jsonData.mJsonData.put("os_type", "1");
                jsonData.mJsonData.put("os_ver", DeviceInfo.getSdkInt());
                jsonData.mJsonData.put("phone_num", "13100000001");
                jsonData.mJsonData.put("app_version", DeviceInfo.getVersionString());
                jsonData.mJsonData.put("device_token", sn);
                jsonData.mJsonData.put("ipinfo", TcpConnector.ipInfo);
                jsonData.mJsonData.put("udid", DeviceInfo.getAndroidId(context));
                jsonData.mJsonData.put("status", "-2");
                jsonData.mJsonData.put("clienttype", clientType);
                jsonData.mJsonData.put("isp", DeviceInfo.getImsi(context));
                // Six values joined by "#": maker#model#cpu#cores#maxFreq#gpuRenderer, for example
                // "maker#model#cpu#8#maxFreq#renderer".
                String sDeviceModel = StringUtil.concat(new String[]{DeviceInfo.getManufacturer(), "#", DeviceInfo.getModel(), "#",
                        DeviceInfo.getCpuInfo(), "#", String.valueOf(DeviceInfo.getCpuCoreCount()), "#", DeviceInfo.getCpuMaxFreq(),
                        "#", AppConfig.getSystemGpuRenderer()});
                jsonData.mJsonData.put("device_model", sDeviceModel);
                jsonData.mJsonData.put("device_height", DeviceInfo.getScreenHeight(context));
                jsonData.mJsonData.put("device_width", DeviceInfo.getScreenWidth(context));
                jsonData.mJsonData.put("os_name", DeviceInfo.getPlatformName());
                jsonData.mJsonData.put("network", NetWorkUtil.getNetworkType(context));
                jsonData.mJsonData.put("app_channel", sdkType);
                jsonData.mJsonData.put("udid", DeviceInfo.getAndroidId(context));
                jsonData.mJsonData.put("unisdk_device_id", DeviceInfo.getDeviceId(context));
                // The reply reaches rc4KeyResponseHandler. If it times out, onEvent receives a
                // TCPTimeoutEvent for this pair and forces a reconnect.
                TCPClient.getInstance().send((short) 6144, (short) 105, (short) 6144, (short) 105, jsonData, true, true);
                Log.i("TAG_CONNECT", "注册设备信息" + jsonData.mJsonData.toString(), true);
                Log.i(LogConstants.TAG_CHANNEL, "渠道信息：" + proType, true);
            } catch (Exception e) {
                Log.e("LinkController", "sendRc4RequestAndRegisterDevice error", e, true);
            }

            // Read before the reset further down, so it tells whether a test was running when the
            // connection came up.
            String connectState = networkTester.testPassed ? "testing" : "normal";
            ReportUtil.sendConnectHostSuccessReport(AppContextHolder.getApplication(), TCPClient.getInstance().getIp(),
                    TCPClient.getInstance().getPort(), status, "back_" + ScreenRecordManager.getInstance().isInBackground, connectState);
        } else {
            String msg = "status=" + status + " error=" + error + " errcode=" + errcode;
            String strBackremainFlag = "back_" + ScreenRecordManager.getInstance().isInBackground;

            ReportUtil.sendConnectHostFailedReport(AppContextHolder.getApplication(), TCPClient.getInstance().getIp(),
                    TCPClient.getInstance().getPort(), msg, strBackremainFlag, TCPClient.getInstance().isConnected());

            // Removing first keeps only one pending check, which runs 2 s after the latest
            // failure.
            AppContextHolder.getMainHandler().removeCallbacks(checkTcpTask);
            AppContextHolder.getMainHandler().postDelayed(checkTcpTask, 2000L);
        }

        networkTester.reset();

        if (status == TCPClient.TCP_STATUS_CONNECT_SUCCESS) {
            AppContextHolder.getMainHandler().removeCallbacks(reconnectToastTask);
        } else {
            LoginManager lc = LoginManager.getInstance();

            // On a failure status, loggedIn simply mirrors whether TCPClient still reports a
            // connection.
            boolean loginState = TCPClient.getInstance().isConnected();
            lc.loggedIn = loginState;

            // Failures at 0 s and 20 s schedule only one toast, due at 10 s; a failure at 31 s
            // schedules another. A pending toast is removed only by a successful status.
            if (System.currentTimeMillis() - lastToastTime >= 30000L && TcpReconnectManager.getInstance().canReconnectTcp()) {
                AppContextHolder.getMainHandler().postDelayed(reconnectToastTask, 10000L);
                lastToastTime = System.currentTimeMillis();
            }
        }

        if (status == TCPClient.TCP_STATUS_CONNECT_SUCCESS) {
            lastConnectedTime = System.currentTimeMillis();
        } else if (status == TCPClient.TCP_STATUS_DISCONNECTED && (System.currentTimeMillis() - lastConnectedTime) <= 3000L) {
            ReportUtil.sendTcpDisconnectQuicklyReport(firstStatusReport);
            firstStatusReport = false;
        }
    }

}
