/*
 * Sends diagnostic events to a monitoring endpoint as lists of key=value strings. Each public send
 * method builds its own list and passes it with an event id to sendReportAsync, which runs
 * sendReport on the RxJava io scheduler; one crash report uses a new Thread instead. sendReport
 * drops the event when there is no network or when the AppConfig online report flag is off.
 * Otherwise it puts common device, user and connection fields first, joins everything with ",,"
 * and posts it with a LogReportCallback. pauseReport clears that shared flag, and the static
 * ReportResetHandler sets it again later on the main thread.
 */
package com.netease.cc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.format.Formatter;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.request.HttpRequest;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.login.LoginTypeHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.live.LiveInfoManager;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReportUtil {
    /**
     * Created lazily by pauseReport with the first context it receives, and reused after that.
     */
    static Handler reportHandler;

    /**
     * Shared by every report thread; formatDate locks on it because SimpleDateFormat keeps mutable
     * state while formatting.
     */
    public static SimpleDateFormat dateFormat = DateUtil.createFormat("yyyy/MM/dd HH:mm:ss.SSS");

    public static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    //发送统计,会在后台线程发送
    public static void sendReportAsync(final Context context, final String id, final List<String> data) {
        // Returns at once, leaving the report and its network work to an io thread. The disposable
        // from subscribe is not kept, so a report cannot be cancelled.
        Completable.fromAction(new Action() {
            @Override
            public final void run() {
                sendReport(context, id, data);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public static void sendTcpStatusReport(Context context, String desc, int sid, int cid, int errorcode, String tcpIp, int tcpPort,
                                           String extData) {
        List<String> data = new ArrayList<>();
        // Masks to the low 16 bits: -1 becomes 65535 and 0x12345 becomes 9029.
        data.add("sid=" + (sid & 0xffff));
        data.add("cid=" + (cid & 0xffff));
        data.add("tcp_ip=" + tcpIp);
        data.add("tcp_port=" + tcpPort);
        data.add("composite=" + errorcode);
        // errorcode goes under the composite key and extData under stack_trace.
        data.add("stack_trace=" + extData);

        String avail = "";
        // Available memory is read at call time on the caller's thread; without an ActivityManager
        // the field is sent empty, as avail_memory=.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            avail = Formatter.formatFileSize(context, mi.availMem);
        }
        data.add("avail_memory=" + avail);

        // desc is used as the event id.
        sendReportAsync(context, desc, data);
    }

    public static void sendNoSerialNumberReport(int sid, int cid) {
        List<String> data = new ArrayList<>();
        data.add("sid=" + (sid & 0xffff));
        data.add("cid=" + (cid & 0xffff));
        Context context = AppContextHolder.getApplication();
        sendReportAsync(context, "tcp_no_serial_number", data);
    }

    public static void sendTcpTimeoutReport(Context context, int sid, int cid, String tcpIp, int tcpPort) {
        List<String> data = new ArrayList<>();
        data.add("sid=" + (sid & 0xffff));
        data.add("cid=" + (cid & 0xffff));
        data.add("tcp_ip=" + tcpIp);
        data.add("tcp_port=" + tcpPort);
        sendReportAsync(context, "tcp_timeout", data);
    }

    //错误域名上报
    public static void sendWrongDevUrlReport(Context context, String devDomain) {
        // Single-element immutable list; sendReport copies it into its own list and does not
        // modify it.
        List<String> data = Collections.singletonList("url=" + devDomain);
        sendReportAsync(context, "wrong_dev_url", data);
    }

    //http请求不成功上报
    public static void sendHttpFailedReport(Context context, String originUrl, int rc, String msg) {
        List<String> data = new ArrayList<>();
        data.add("url=" + originUrl);
        data.add("rc=" + rc);
        // The reason field is added only when StringUtil.isValid accepts msg.
        if (StringUtil.isValid(msg)) {
            data.add("reason=" + msg);
        }
        Log.d("sendHttpFailedReport", originUrl + ">>" + rc + ">>" + msg, false);
        sendReportAsync(context, "http_failed", data);
    }

    //连接host成功上报
    public static void sendConnectHostSuccessReport(Context context, String host, int port, int errorCode,
                                                    String ip, String ipv6) {
        List<String> data = new ArrayList<>();
        data.add("host=" + host);
        data.add("port=" + port);
        data.add("error_code=" + errorCode);
        // ip is sent under the desc key and ipv6 under the reason key.
        data.add("desc=" + ip);
        data.add("reason=" + ipv6);
        sendReportAsync(context, "connect_host_success", data);
    }

    //连接host失败上报
    public static void sendConnectHostFailedReport(Context context, String host, int port, String errorCode,
                                                   String ip, boolean isIpv6) {
        List<String> data = new ArrayList<>();
        data.add("host=" + host);
        data.add("port=" + port);
        // errorCode is sent as reason, ip as desc, and isIpv6 as connect_state, which reads true
        // or false.
        data.add("reason=" + errorCode);
        data.add("desc=" + ip);
        data.add("connect_state=" + isIpv6);
        sendReportAsync(context, "connect_host_failed", data);
    }

    //断开连接host上报
    public static void sendDisconnectHostReport(Context context, String host, int port, String desc) {
        List<String> data = new ArrayList<>();
        data.add("host=" + host);
        data.add("port=" + port);
        data.add("desc=" + desc);
        sendReportAsync(context, "disconnect_host", data);
    }

    public static void sendTcpDisconnectQuicklyReport(boolean reason) {
        // Produces the single entry reason=true or reason=false.
        List<String> data = ReportUtil.buildParams("reason", reason);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "tcp_disconnect_quickly", data);
    }

    //心跳检测关闭上报
    public static void sendHeartbeatTestEndReport(Context context, String server, int errorCode, boolean isReconnect) {
        List<String> data = new ArrayList<>();
        data.add("host=" + server);
        // The errorCode argument is sent under the port key, and isReconnect picks reconnect or
        // cancel.
        data.add("port=" + errorCode);
        data.add("reason=" + (isReconnect ? "reconnect" : "cancel"));
        sendReportAsync(context, "tcp_heartbeat_test_end", data);
    }

    //开始连接host上报
    public static void sendBeginConnectHostReport(Context context, String domain, int port, String desc) {
        List<String> data = new ArrayList<>();
        data.add("host=" + domain);
        data.add("port=" + port);
        // error_code is always 0 for this event.
        data.add("error_code=0");
        data.add("desc=" + desc);
        sendReportAsync(context, "begin_connect_host", data);
    }

    //心跳检测开始上报
    public static void sendHeartbeatTestBeginReport(Context context, String server, int errorCode) {
        List<String> data = new ArrayList<>();
        data.add("host=" + server);
        // As in the end report, errorCode is sent under the port key.
        data.add("port=" + errorCode);
        sendReportAsync(context, "tcp_heartbeat_test_begin", data);
    }

    /**
     * Pairs consecutive arguments as key=value; e.g. ("desc", "x", "where", "y") gives [desc=x,
     * where=y]. Values go through string concatenation, so a null value prints as null. Null or
     * empty input returns an immutable empty list, and an odd count throws
     * IllegalArgumentException.
     */
    public static List<String> buildParams(Object... keyValue) {
        if (keyValue == null || keyValue.length == 0) {
            return Collections.emptyList();
        }

        if (keyValue.length % 2 != 0) {
            throw new IllegalArgumentException("Params num must be even");
        }

        List<String> params = new ArrayList<>();
        int num = keyValue.length / 2;
        for (int i = 0; i < num; i++) {
            params.add(keyValue[i * 2] + "=" + keyValue[i * 2 + 1]);
        }

        return params;
    }

    //初始化sdk上报
    public static void sendInitSdkReport(Context context) {
        // Null data is accepted; sendReport then sends only the common fields.
        ReportUtil.sendReportAsync(context, "init_sdk", null);
    }

    //权限申请失败上报
    public static void sendPermissionApplyErrorReport(Context context, int code, String message, String manufacturer,
                                                      int deviceVersion) {
        List<String> data = new ArrayList<>();
        data.add("code=" + code);
        data.add("reason=" + message);
        data.add("deviceType=" + manufacturer);
        data.add("diviceVersion=" + deviceVersion);
        sendReportAsync(context, "permsiion_apply_error", data);
    }

    //上传debug文件出错上报
    public static void sendUploadDebugFailedSizeReport(Context context, String rc, long size) {
        List<String> data = new ArrayList<>();
        data.add("rc=" + rc);
        // Size is reported only when positive; both upload failure methods share the
        // upload_debug_failed id.
        if (size > 0) {
            data.add("size=" + size);
        }
        sendReportAsync(context, "upload_debug_failed", data);
    }

    //上传debug文件出错上报
    public static void sendUploadDebugFailedReport(Context context, String rc, String message) {
        List<String> data = new ArrayList<>();
        data.add("rc=" + rc);
        if (StringUtil.isValid(message)) {
            data.add("desc=" + message);
        }
        sendReportAsync(context, "upload_debug_failed", data);
    }

    //app出错退出1
    public static void sendClientCrashThreadReport(final Context context, String time) {
        final List<String> data = new ArrayList<>();
        data.add("crash_time=" + time);

        // Uses a dedicated new Thread rather than the io scheduler, and its event id
        // client_crash_1 tells it apart from sendClientCrashReport.
        new Thread() {
            @Override
            public final void run() {
                sendReport(context, "client_crash_1", data);
            }
        }.start();
    }

    //app出错退出2
    public static void sendClientCrashReport(Context context, String time) {
        List<String> data = new ArrayList<>();
        data.add("crash_time=" + time);

        sendReportAsync(context, "client_crash_2", data);
    }

    //登录上报
    // first 是否第一次登录
    public static void sendLoginBeginReport(boolean first, int loginType) {
        List<String> data = new ArrayList<>();
        // relogin is 0 for a first login and 1 otherwise; ip joins the TCPClient address and port
        // as host:port.
        data.add("relogin=" + (first ? 0 : 1));
        data.add("ip=" + String.format("%s:%s", TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort()));
        data.add("login_type=" + LoginTypeHelper.getTypeName(loginType));
        appendEmailLoginInfo(data, loginType);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "login_begin", data);
    }

    //登录失败上报
    public static void sendLoginFailedReport(String urs, int rc, String message, int loginType, String phase) {
        List<String> data = new ArrayList<>();
        data.add("login_urs=" + urs);
        data.add("rc=" + rc);
        data.add("reason=" + message);
        data.add("login_type=" + LoginTypeHelper.getTypeName(loginType));
        data.add("phase=" + phase);
        appendEmailLoginInfo(data, loginType);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "login_failed", data);
    }

    /**
     * 登录成功上报
     *
     * @param loginAddress 登录的ip地址
     */
    public static void sendLoginOkReport(Context context, String loginAddress, int loginType) {
        List<String> data = new ArrayList<>();
        // relogin is always 0 here.
        data.add("relogin=" + 0);
        data.add("ip=" + loginAddress);
        data.add("login_type=" + LoginTypeHelper.getTypeName(loginType));
        appendEmailLoginInfo(data, loginType);
        sendReportAsync(context, "login_ok", data);
    }

    /**
     * 第三方登录授权失败上报
     */
    public static void sendThirdLoginOauthFailedReport(Context context, String message) {
        List<String> data = new ArrayList<>();
        data.add("desc=" + message);
        // login_type is fixed at 7 for this event rather than taken from LoginTypeHelper.
        data.add("login_type=7");
        sendReportAsync(context, "check_third_login_oauth_failed", data);
    }

    private static void appendEmailLoginInfo(@NonNull List<String> data, int loginType) {
        // Only login type 0 gets the urssdk_email_login field, whose value is read from online
        // config.
        if (loginType == 0) {
            data.add("urssdk_email_login=" + OnlineAppConfig.getDBValue("enable_urssdk_email_login"));
        }
    }

    //sdk返回数据上报 type返回的类型  result是否返回成功 code 返回码
    public static void sendMliveSdkResReport(String type, String result, String code) {
        List<String> data = new ArrayList<>();
        data.add("type=" + type);
        data.add("result=" + result);
        data.add("code=" + code);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "mlive_sdk_res", data);
    }

    //开播申请上报
    public static void sendBeginLiveReport(String rid, String topcid, String cid) {
        List<String> data = new ArrayList<>();
        data.add("rid=" + rid);
        data.add("topcid=" + topcid);
        data.add("cid=" + cid);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "begin_live", data);
    }

    //开播申请返回码上报
    public static void sendBeginLiveResReport(String rc, String token, String rid, String cid) {
        List<String> data = new ArrayList<>();
        data.add("rc=" + rc);
        data.add("uuid=" + token);
        data.add("rid=" + rid);
        data.add("cid=" + cid);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "begin_live_res", data);
    }

    //toast类异常上报
    public static void sendShowToastErrorReport(String desc, String where) {
        List<String> data = ReportUtil.buildParams("desc", desc, "where", where);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "show_toast_error", data);
    }

    // 注意这个是开播失败错误的统计
    public static void sendOpenLiveFailReport(String string, String livetype) {
        List<String> data = new ArrayList<>();
        // User ids and the live game name and type are read when the report is built, not when it
        // is sent.
        data.add("uid=" + UserConfig.getUserUID());
        data.add("user_ccid=" + UserConfig.getUserCCID());
        data.add("gamename=" + LiveInfoManager.getInstance().gameName);
        data.add("gametype=" + LiveInfoManager.getInstance().gameType);
        AppContextHolder.getApplication();
        data.add("version=" + DeviceInfo.getVersionString());
        data.add("reason=" + string);
        data.add("livetype=" + livetype);
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), "sdk_open_live_fail", data);
    }

    // Adds the common device and user fields and posts the report, if the network is up and reporting is on
    private static void sendReport(Context context, String id, List<String> data) {
        // Logged before the checks, so dropped reports still appear in the log.
        Log.i("ReportUtil", "begin sendReport id: " + id + "," + StringUtil.join(data, ",,"), true);

        // The network is checked before the online report flag; failing either check drops the
        // event with no retry.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            return;
        }

        if (!AppConfig.getOnlineLogReportState()) {
            return;
        }

        String version = DeviceInfo.getVersionString();

        // Common fields always come first and in this order, followed by the caller's fields; e.g.
        // a timeout report reads id=tcp_timeout,,time=...,,src=android,, and so on, ending with
        // ,,tcp_port=....
        List<String> trueData = new ArrayList<>();
        trueData.add("id=" + id);
        Date now = new Date();
        // time uses the shared yyyy/MM/dd HH:mm:ss.SSS format through formatDate.
        trueData.add("time=" + formatDate(now));
        trueData.add("src=android");
        trueData.add("device_type=" + DeviceInfo.getManufacturerAndModel());
        trueData.add("sys_version=" + DeviceInfo.getOsVersion());
        trueData.add("version=" + version);
        trueData.add("deviceid=" + AppConfig.getDeviceSN());
        trueData.add("urs=" + UserConfig.getUserAccount());
        trueData.add("network=" + NetWorkUtil.getNetworkType(context));
        trueData.add("client_ip=" + AppConfig.getClientIp());
        trueData.add("tcp_server_name=" + TCPClient.getInstance(context).getTcpServerName());

        if (data != null) {
            trueData.addAll(data);
        }

        Log.i("ReportUtil", "sendReport info: " + StringUtil.join(trueData, ",,"), true);

        Map<String, String> params = new HashMap<>();
        // The whole report travels as a single info parameter, tagged with app=record_sdk.
        params.put("info", StringUtil.join(trueData, ",,"));
        params.put("app", "record_sdk");
        // Posted to errorReportPath on the monitor host; the response is handled by
        // LogReportCallback.
        HttpRequest request = HttpClient.post().url(UrlUtils.toMonitorUrl(UrlConstants.errorReportPath));
        request.params = params;
        request.build().execute(new LogReportCallback(context));
    }

    // Turns reporting off; ReportResetHandler turns it back on after ten minutes
    static void pauseReport(Context context) {
        Log.d("pauseReport", "pauseReport", false);
        // Every report after this point is dropped by sendReport until the flag is set again.
        AppConfig.setOnlineLogReportState(false);
        if (reportHandler == null) {
            reportHandler = new ReportResetHandler(context);
        }
        // Each call queues another message, and the flag returns on the first one due: calls at
        // minute 0 and minute 5 re-enable reporting at minute 10.
        reportHandler.sendEmptyMessageDelayed(0, 600000L);
    }

    public static final class ReportResetHandler extends Handler {

        public Context context;

        public ReportResetHandler(Context context) {
            // Bound to the context's main looper, so handleMessage runs on the main thread.
            super(context.getMainLooper());
            this.context = context;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only what 0, the value pauseReport sends, re-enables reporting.
            if (msg.what == 0) {
                Log.d("pauseReport", "resetReport", false);
                AppConfig.setOnlineLogReportState(true);
            }
            super.handleMessage(msg);
        }
    }
}
