/*
 * Picks the TCP server address and opens the connection. TCPClient asks for an address through
 * fetchHostAddress, and connectTcp then ignores calls that come too soon after the last one. On a
 * pool thread it either connects at once (overseas users, meaning ipInfo is not empty) or first
 * fetches an address list over HTTP from the LBS service. That list is stored in LbsConfig
 * preferences under the keys "0".."n-1", and connect always runs afterwards. connect chooses a
 * debug override, the next stored entry in order for overseas users, a random stored entry for
 * other users, or the built-in default. All of this state lives in static fields.
 */
package com.netease.cc.tcp;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.LbsConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.HttpCallback2;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.constants.api.TcpServerConstants;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.SharedState;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TcpConnector implements TCPClient.TcpHostAddressHandler {

    private static final String TAG_CONNECT = "TAG_CONNECT";

    //TCP连接地址
    public static String hostAddress = TcpServerConstants.serverHost;
    // TCP连接端口
    public static int hostPort = TcpServerConstants.serverPort;
    //oversea
    public static String ipInfo = "";
    /**
     * connecting and connectTimestamp together throttle connectTcp; resetConnecting clears the
     * flag.
     */
    private static boolean connecting = false;
    private static long connectTimestamp = 0;
    //海外用户TCP地址列表索引
    private static int lbsIndex = 0;
    private static TcpConnector sInstance;

    public static TcpConnector getInstance() {
        if (sInstance == null) {
            sInstance = new TcpConnector();
        }
        return sInstance;
    }

    @Override
    public void fetchHostAddress(Context context, String from) {
        connectTcp(context, from);
    }

    //Tcp连接最小间隔时间(ms)
    private static final int CONNECT_MIN_INTERVAL = 2000;

    private static void connectTcp(final Context context, final String from) {
        long now = System.currentTimeMillis();
        Log.i(TAG_CONNECT, "connectTcp, 海外用户？" + isOverseasUser() + ", connecting " + connecting + ", timestamp " + connectTimestamp + ", current " + now + ", from " + from, true);
        // Example: a call at t=1000 proceeds and stamps 1000; a call at t=2500 while still
        // connecting is dropped (1500 < 2000); a call at t=3100 proceeds. When connecting is
        // false, calls always proceed.
        if (connecting && now - connectTimestamp < CONNECT_MIN_INTERVAL) {
            //已经发出请求
            return;
        }
        connecting = true;
        connectTimestamp = now;

        //异步进行
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // ipInfo starts empty, so the first attempt always goes through the LBS request.
                if (isOverseasUser()) {
                    connect(context);
                    return;
                }
                //请求LBS
                Log.i(TAG_CONNECT, "请求LBS", true);
                request(context);
            }
        });
    }

    private static void connect(Context context) {
        SharedPreferences sp = LbsConfig.getSharedPref();
        // Number of entries stored by the last non-empty LBS reply.
        int lbsResult = LbsConfig.getLbsResult();
        Log.i(TAG_CONNECT, "初始化TCP完成,准备建立TCP连接，LBS地址组:" + lbsResult, true);

        // A debug override replaces all LBS and default address selection.
        if (AppConfig.isOpenDebugTcpConnect(context)) {
            final String connIp = AppConfig.getDebugTcpConnectIp(context);
            final int connPort = AppConfig.getDebugTcpConnectPort(context);
            hostAddress = connIp;
            hostPort = connPort;
            Log.i(TAG_CONNECT, "本地开启连接指定的mobilelink功能 " + "尝试建立TCP连接 ===" + connIp + ":" + connPort, true);
        } else {
            if (lbsResult > 0) {
                if (isOverseasUser()) {
                    // Every entry has been tried: clearing ipInfo makes the next connectTcp take
                    // the LBS request path, and that call still goes through its interval check.
                    if (lbsIndex >= lbsResult) {
                        // 所有地址都连接过了，重新请求
                        Log.i(TAG_CONNECT, "海外用户，所有地址已连接过，重新请求LBS", true);
                        lbsIndex = 0;
                        ipInfo = "";
                        connectTcp(context, "connect tried all");
                        return;
                    }
                    if (lbsIndex < lbsResult && lbsIndex >= 0) {
                        // 按顺序获取lbs中的连接地址
                        String ipAddressGroup = sp.getString(lbsIndex + "", "");
                        if (StringUtil.isValid(ipAddressGroup) && ipAddressGroup.contains(":")) {
                            Log.i(TAG_CONNECT, "按顺序获取lbs中的第" + lbsIndex + "个TCP连接地址组：" + ipAddressGroup + ",准备建立TCP连接", true);
                            String[] ipPort = ipAddressGroup.split(":");
                            String ip = ipPort[0];
                            int port = StringUtil.parseIntOrZero(ipPort[1]);
                            hostAddress = ip;
                            hostPort = port;
                            // Advancing the index makes the next reconnect try the following
                            // entry.
                            lbsIndex++;
                        } else {
                            useDefaultHostAddress();
                        }
                    } else {
                        useDefaultHostAddress();
                    }
                } else {
                    // nextInt can be negative, and % keeps the sign; for example, -7 % 3 = -1,
                    // whose absolute value gives key "1", so the index always falls in
                    // 0..lbsResult-1.
                    String ipAddressGroup = sp.getString(Math.abs(new Random().nextInt() % lbsResult) + "", "");
                    if (StringUtil.isValid(ipAddressGroup) && ipAddressGroup.contains(":")) {
                        Log.i(TAG_CONNECT, "随机获取lbs中的TCP连接地址组：" + ipAddressGroup + ",准备建立TCP连接", true);
                        String[] ipPort = ipAddressGroup.split(":");
                        String ip = ipPort[0];
                        int port = StringUtil.parseIntOrZero(ipPort[1]);
                        hostAddress = ip;
                        hostPort = port;
                        // Reloads the stored ipinfo; a non-empty value makes later attempts use
                        // the ordered overseas path.
                        ipInfo = LbsConfig.getLbsIpInfo();
                    } else {
                        useDefaultHostAddress();
                    }
                }
            } else {
                useDefaultHostAddress();
            }
            Log.i(TAG_CONNECT, "尝试建立TCP连接 ===" + hostAddress + ":" + hostPort, true);
        }
        TCPClient.getInstance(AppContextHolder.getApplication()).connectToHost(hostAddress, hostPort, 2);
    }

    private static void request(final Context context) {
        String strUrlPath = UrlConstants.mobLinkPath;
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("sn", AppConfig.getDeviceSN());
        String ispType = String.valueOf(DeviceInfo.getOperatorType(context));
        mapParams.put("isp", ispType);

        TimeZone defTZ = TimeZone.getDefault();
        int value = defTZ.getRawOffset();
        // The raw offset in milliseconds is cut to whole hours toward zero: 28800000 gives 8 ("+8
        // Asia/Shanghai"), -12600000 gives -3, and zero is shown as "+0".
        int h = value / 1000 / 60 / 60;
        String deviceInfo = String.format("%s%d %s", h >= 0 ? "+" : "-", Math.abs(h), defTZ.getID());
        mapParams.put("deviceinfo", deviceInfo);

        String typeInfo = DeviceInfo.getManufacturerAndModel();
        if (StringUtil.isValid(typeInfo)) {
            // Spaces become underscores before the value is sent as a parameter.
            typeInfo = typeInfo.replaceAll(" ", "_");
            mapParams.put("dev_type", typeInfo);
        }

        String osvInfo = DeviceInfo.getOsVersion();
        if (StringUtil.isValid(osvInfo)) {
            osvInfo = osvInfo.replaceAll(" ", "_");
            mapParams.put("os_version", osvInfo);
        }

        String appVer = DeviceInfo.getVersionString();
        mapParams.put("app_version", appVer);

        // A relative path is prefixed with the test or the production LBS host, depending on
        // UrlConstants.isDebug.
        if (UrlUtils.isRelativePath(strUrlPath)) {
            String strUrlHost;
            if (UrlConstants.isDebug) {
                strUrlHost = "https://lbs-test.example";
            } else {
                strUrlHost = "https://lbs.example";
            }
            strUrlPath = strUrlHost + strUrlPath;
        }

        HttpClient.request(strUrlPath, mapParams, new HttpCallback2() {
            @Override
            public void onSuccess(Object content, int httpCode) {
                String jsonResponse = (String) content;
                Log.i(TAG_CONNECT, "获取LBS地址组返回结果:" + httpCode + jsonResponse, true);
                // Only a 200 response with a non-empty body is parsed; otherwise the previously
                // stored list is kept for connect.
                if (httpCode == 200 && StringUtil.isValid(jsonResponse)) {
                    try {
                        JSONObject object = new JSONObject(jsonResponse);
                        int resultCode = object.getInt("code");
                        if (resultCode == 0) {
                            SharedPreferences sp = LbsConfig.getSharedPref();
                            JSONArray jsonArray = object.getJSONArray("data");
                            int dataNums = jsonArray.length();
                            // An empty data array keeps the old list; a non-empty one replaces it
                            // completely.
                            if (dataNums > 0) {
                                LbsConfig.clear();
                                LbsConfig.setLbsResult(dataNums);
                                for (int i = 0; i < dataNums; i++) {
                                    String ps = jsonArray.getString(i);
                                    Log.i(TAG_CONNECT, "服务端LBS地址：" + i + "<==>" + ps, true);
                                    // Each entry is committed synchronously, so connect can read
                                    // it right after this callback.
                                    sp.edit().putString(i + "", ps).commit();
                                }
                            }
                            // When ipinfo is missing this stores "", so the user is treated as not
                            // overseas.
                            ipInfo = object.optString("ipinfo", "");
                            LbsConfig.setLbsIpInfo(ipInfo);
                            Log.i(TAG_CONNECT, "LBS返回，海外用户？" + isOverseasUser() + ", IPINFO：" + ipInfo, true);

                            int gdprNotify = object.optInt("gdpr_notify");
                            if (SharedState.instance == null) {
                                SharedState.instance = new SharedState();
                            }
                            SharedState sharedState = SharedState.instance;
                            sharedState.gdprNotify = gdprNotify;
                            // The event is posted only when gdpr_notify equals 2 and SharedState
                            // has not recorded it as handled.
                            if (gdprNotify == 2 && !sharedState.gdprHandled) {
                                EventBus.getDefault().post(sharedState.new GdprNotifyEvent());
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is logged, and the connection still goes ahead with
                        // whatever LbsConfig holds.
                        CLog.e("TCPTask", e.toString());
                    }
                }
                //串行，lbs请求结束再连接
                connect(context);
            }

            @Override
            public void onFailure(Exception error, int statusCode) {
                Log.e(TAG_CONNECT, "获取LBS地址组返回失败结果:" + statusCode, true);
                // A failed request still connects, using stored entries or the default address.
                connect(context);
            }
        });
    }

    /**
     * Lets the next connectTcp call proceed at once, whatever the interval.
     */
    public static void resetConnecting() {
        connecting = false;
    }

    private static void useDefaultHostAddress() {
        //本地默认地址
        hostAddress = TcpServerConstants.pickServerHost();
        hostPort = TcpServerConstants.serverPort;
        Log.i(TAG_CONNECT, "随机使用本地默认的TCP连接地址组：" + hostAddress + ":" + hostPort + ",准备建立TCP连接", true);
    }

    private static boolean isOverseasUser() {
        return !"".equals(ipInfo);
    }
}
