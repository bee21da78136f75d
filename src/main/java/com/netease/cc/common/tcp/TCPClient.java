/*
 * Runs one app-wide TCP link over a native interface. connectToHost opens the link. send queues
 * marshalled messages on a single background thread. Incoming packets come back through dispatch
 * to TcpHelper, EventBus and the status handler. Each send can arm an alarm-based timeout in
 * TcpConnectTimeout, keyed by the expected response sid/cid, and a successful connect status
 * cancels the connect timer. Requests marked for logging leave a template in logManage, which
 * writeLog completes when the matching response or a TCPTimeoutEvent arrives, while a main-thread
 * Handler drives the heartbeat from startHeartbeat until a non-success status or disconnect.
 */
package com.netease.cc.common.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.event.TcpHeartBeatEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.stetho.TcpInject;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.NamedThreadFactory;
import com.netease.cc.utils.network.NetWorkUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TCPClient {

    static {
        // A load failure is only logged and swallowed, so the class still loads.
        try {
            System.loadLibrary("csimpletcp");
        } catch (Throwable e) {
            Log.e("TCPClient", "System.loadLibrary(\"csimpletcp\") error", e, true);
        }
    }

    /**
     * Status codes handed to tcpConnectStatusChange; any value other than 0, 1 or 2 takes its
     * timeout branch.
     */
    public static final int TCP_STATUS_CONNECT_SUCCESS = 0;
    public static final int TCP_STATUS_DISCONNECTED = 1;
    public static final int TCP_STATUS_CONNECT_FAIL = 2;
    public static final int TCP_STATUS_CONNECT_TIMEOUT = 3;

    private static final String TAG = "TCPClient";

    public interface TcpHostAddressHandler {
        public void fetchHostAddress(Context context, String from);
    }

    public interface TcpConnectStatusHandler {
        public void onTcpConnectStatusChanged(int state, int arg1, int arg2);
        public void onDispatchMessage(short sid, short cid, JsonData data);
        public void onTcpConnectBegan();
    }

    /**
     * Lazily created singleton; getInstance is not synchronized, and onDestroy clears it so the
     * next getInstance builds a fresh client.
     */
    private static TCPClient tcpClient;

    /**
     * Set by each constructor call and used for network checks and timeout alarms, including from
     * the executor thread.
     */
    private static Context context;
    /**
     * Request log templates keyed by response sid, then cid; sendAsync writes them and writeLog
     * reads them, both under the TCPClient.class lock.
     */
    private static Map<Short, HashMap<Short, String>> logManage;
    public static Map<Short, Class<?>> eventManage;

    /**
     * A single worker thread, so sends and disconnects run one at a time in the order they were
     * queued.
     */
    private final static ScheduledExecutorService sExecutor = new ScheduledThreadPoolExecutor(1,
            new NamedThreadFactory("TCPClient"));

    private TcpInject tcpInject = null;
    /**
     * Bound to the main looper; only the heartbeat chain is posted here, so removing all its
     * callbacks stops the heartbeat.
     */
    private final Handler tcpHeartBeatHandler = new Handler(Looper.getMainLooper());

    private TcpHostAddressHandler mAddressHandler = null;
    private TcpConnectStatusHandler mTcpConnectHandler = null;

    /**
     * Cleared on disconnect and destroy; isConnectedAndRegisterDevice also needs the socket to be
     * connected.
     */
    public static volatile boolean tcpConnectAndRegisterDevice = false;

    /**
     * Sends a heartbeat, announces it on the EventBus and reposts itself, so once started it
     * repeats until the handler's callbacks are removed.
     */
    private final Runnable sendHeartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
            EventBus.getDefault().post(new TcpHeartBeatEvent());
            tcpHeartBeatHandler.postDelayed(this, 40000L);// 40秒
        }
    };

    public final TCPNativeInterface tcpInterface;

    /**
     * Registers for TCPTimeoutEvent and routes TcpHelper sends into send.
     */
    protected TCPClient(Context context){
        TCPClient.context = context;
        tcpInterface = new TCPNativeInterface();
        tcpInterface.setTCPClient(this);
        // Replacing these static maps drops every earlier registMessageEvent entry and pending log
        // template when a new instance is built.
        eventManage = new HashMap<Short, Class<?>>();
        logManage = new HashMap<Short, HashMap<Short, String>>();
        // The check avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initTcpHelper();
    }

    public static TCPClient getInstance() {
        return getInstance(AppContextHolder.getApplication());
    }

    /**
     * The context matters only when the singleton is first created; later calls ignore it.
     */
    public static TCPClient getInstance(Context context) {
        if(tcpClient == null) {
            tcpClient = new TCPClient(context);
        }
        return tcpClient;
    }

    private void initTcpHelper() {
        final TCPClient client = this;
        TcpHelper.getInstance().setTcpHandler(new TcpHelper.TcpHandler() {
            @Override
            public void send(short sid, short cid, short _sid, short _cid, JsonData jData, boolean isTimeOut, boolean isWriteFile) {
                client.send(sid, cid, _sid, _cid, jData, isTimeOut, isWriteFile);
            }
        });
    }

    public TcpInject getTcpInject(){
        return tcpInject;
    }

    /**
     * 每个模块负责注册处理的Message Event，以及Message Cls
     */
    public void registMessageEvent(short sid, Class<?> cls) {
        // One class per sid; a later registration for the same sid replaces the earlier one.
        eventManage.put(sid, cls);
    }

    public void setHostAddressHandler(TcpHostAddressHandler h){
        mAddressHandler = h;
    }

    /**
     * Does nothing until setHostAddressHandler has been called; the address lookup itself belongs
     * to that handler.
     */
    public void startConnectTcp(Context c, String from) {
        if (mAddressHandler != null) {
            mAddressHandler.fetchHostAddress(c, from);
        }
    }

    public void connectToHost(String ip, int port, int readTimeout){
        // Ignored while already connected; readTimeout goes straight to the native connect.
        if (!isConnected()) {
            try {
                Log.i("TAG_CONNECT", "开始建立TCP连接,ip:" + ip + ",port:" + port, false);
                tcpInterface.ip = ip;
                tcpInterface.port = port;
                if(tcpInject != null){
                    tcpInject.setServer(ip, port);
                }
                // Without network no connect timer is armed, so this attempt gets no alarm-driven
                // timeout.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    Log.i("TAG_CONNECT", "当前网络正常，启动TCP连接定时器,默认10秒", false);
                    // 先清除所有超时定时器，再启动连接超时定时器
                    TcpConnectTimeout.cancelAll(context);
                    // Pair 0/0 is on TcpConnectTimeout's quick list, so this alarm uses the 5
                    // second interval; tcpConnectStatusChange cancels it on success.
                    TcpConnectTimeout.start(context, 0, 0, JsonData.obtain().toString());// 连接tcp的超时时间
                }
                // the timer is set before the link starts: its success cancels it
                tcpInterface.connect(ip, port, readTimeout);
                // Reached only if connect did not throw; a throw skips this callback and is only
                // logged.
                if (mTcpConnectHandler != null) {
                    mTcpConnectHandler.onTcpConnectBegan();
                }
            } catch (Throwable e) {
                Log.e("TAG_CONNECT", "connectTCP error", e, true);
            }
        }
    }

    public String getIp() {
        return tcpInterface.ip;
    }

    public int getPort() {
        return tcpInterface.port;
    }

    public String getTcpServerName() {
        return tcpInterface.ip + ":" + tcpInterface.port;
    }

    public void sendHeartbeat() {
        Log.i("TAG_CONNECT", "发送心跳", true);
        // Pair 6144/5 (0x1800/5) is on the quick list, so each heartbeat arms a 5 second timeout;
        // isWriteFile is false, so heartbeats never enter the request log.
        send((short) 6144, (short) 5, (short) 6144, (short) 5, JsonData.obtain(), true, false);
    }

    public void setTcpConnectHandler(TcpConnectStatusHandler handler) {
        mTcpConnectHandler = handler;
    }

    /**
     * Success cancels only the connect timer (0/0) and does not start the heartbeat; every other
     * state stops it, and the handler hears about every state.
     */
    public void tcpConnectStatusChange(int state, int arg1, int arg2) {
        if (state == TCP_STATUS_CONNECT_SUCCESS) {
            Log.i("TAG_CONNECT", "TCP连接成功,取消TCP连接定时器", true);
            TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(0, 0, context);//连接tcp的超时时间
        } else if (state == TCP_STATUS_DISCONNECTED) {
            Log.i("TAG_CONNECT", "TCP连接断开,当前网络环境:" + NetWorkUtil.isNetworkAvailable(context), true);
            removeHeartbeatRunnable();
        } else if (state == TCP_STATUS_CONNECT_FAIL) {
            Log.i("TAG_CONNECT", "TCP连接失败,当前网络环境:" + NetWorkUtil.isNetworkAvailable(context), true);
            removeHeartbeatRunnable();
        } else {
            Log.i("TAG_CONNECT", "TCP连接超时,当前网络环境:" + NetWorkUtil.isNetworkAvailable(context), true);
            removeHeartbeatRunnable();
        }

        if (mTcpConnectHandler != null) {
            mTcpConnectHandler.onTcpConnectStatusChanged(state, arg1, arg2);
        }
    }

    /**
     * Always asynchronous, returning before the message is marshalled; the worker recycles jData
     * afterwards, so callers must not touch it after this call.
     */
    public void send(short sid, short cid, short _sid, short _cid, JsonData jData, boolean isTimeOut, boolean isWriteFile) {
        sendAsync(sid, cid, _sid, _cid, jData, isTimeOut, isWriteFile);
    }

    private void sendAsync(final short sid, final short cid, final short _sid, final short _cid, final JsonData jData, final boolean isTimeOut, final boolean isWriteFile) {
        try {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageHeader header = new MessageHeader(sid, cid, 0, jData);
                        // The request text is captured here because jData is recycled in the
                        // finally block.
                        String req = jData.toString();
                        // Requests on sid 0x2001 are also logged in full under the CCPay tag.
                        if (sid == 0x2001) {
                            Log.i("CCPay", String.format("send pay data sid %s, cid %s, data %s", sid, cid, req), true);
                        }
                        byte[] data = header.marshal();
                        // The timer is keyed by the expected response pair _sid/_cid, not sid/cid,
                        // and is armed even when the message is then held back as unconnected, so
                        // such a request still times out.
                        if (isTimeOut) {
                            //发送tcp请求、包括心跳的时候，建立超时监听
                            // set before the send: a quick reply cancels it
                            TcpConnectTimeout.start(context, _sid, _cid, req);
                        }
                        // Pair 6144/105 goes out even while isConnected reports false; every other
                        // message is dropped with a warning.
                        if (!tcpInterface.isConnected() && !(sid == 6144 && cid == 105)) {
                            Log.w("TCP", String.format("send message before connected, sid %s cid %s", sid, cid), true);
                        } else {
                            tcpInterface.send(data, data.length);
                        }
                        if (tcpInject != null) {
                            tcpInject.send(header);
                        }
                        // The literal %1$s and %2$s are passed as arguments, so they survive
                        // formatting as placeholders that writeLog later fills with the time and
                        // the response or timeout text. Sid and cid appear as their low 12 bits,
                        // e.g. 0x1800 becomes 2048. A newer logged request for the same _sid/_cid
                        // replaces the older template.
                        if (isWriteFile) {
                            //写文件
                            String reqS = String.format("resp_time=[%s] urs=[%s] sn=[%s] os_type=[%s] server=[%s] port=[%s] sid=[%s] cid=[%s] req=[%s] resp=[%s] network=[%s] dev_type=[%s] deviceName=[%s]",
                                    "%1$s"
                                    , UserConfig.getUserUID()
                                    , AppConfig.getDeviceSN(), "1"
                                    , tcpInterface.ip, "" + tcpInterface.port, "" + (_sid & 0x00FFF)
                                    , "" + (_cid & 0x00FFF), req, "%2$s"
                                    , NetWorkUtil.networkType, DeviceInfo.getModel(), DeviceInfo.getManufacturerAndModel());
                            //记录下这个Log格式，是为了收到包或者超时的时候，能相应的输出Log
                            synchronized (TCPClient.class) {
                            // Runs under the lock shared with writeLog, so containsKey, get and
                            // put see one consistent map.
                            if (logManage.containsKey(_sid)) {
                                HashMap<Short, String> subLogManage = logManage.get(_sid);
                                if (subLogManage != null) {
                                    subLogManage.put(_cid, reqS);
                                }
                            } else {
                                HashMap<Short, String> subLogManage = new HashMap<Short, String>();
                                subLogManage.put(_cid, reqS);
                                logManage.put(_sid, subLogManage);
                            }
                            }
                        }
                    } catch (Throwable e) {
                        Log.e("TCP", "SEND DATA ERROR sid " + sid + " cid " + cid, e, true);
                    } finally {
                        // Runs whether or not the send succeeded, so jData always goes back to
                        // JsonData.recycle.
                        JsonData.recycle(jData);
                    }
                }
            });
        } catch (Exception ex) {
            // Only submission failures land here, such as the executor rejecting the task; errors
            // inside the task are logged by the inner catch.
            Log.e(TAG, "mResourcePool.execute(runnable) exception!", ex, true);
        }
    }


    /**
     * Runs on an EventBus background thread; the int sid/cid are narrowed to short to match the
     * logManage keys, and a null JsonData is fine because writeLog takes its timeout branch.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent timeoutEvent) {
        //接口超时，记录Log
        writeLog((short) timeoutEvent.sid, (short) timeoutEvent.cid, null, true);
    }

    /**
     * 收包实现
     */
    public void dispatch(short sid, short cid, JsonData jsonData) throws Throwable {
        // TcpHelper sees the packet first, then EventBus subscribers, then the request log, then
        // the status handler; an exception from any step propagates to the caller and skips the
        // later steps.
        TcpHelper.getInstance().processTcpRecv(sid, cid, jsonData);

        ActEvent event = new ActEvent(sid, cid, jsonData);

        // The ActEvent is posted only when something subscribes to it.
        if (EventBus.getDefault().hasSubscriberForEvent(ActEvent.class)) {
            EventBus.getDefault().post(event);
        }

        writeLog(sid, cid, jsonData, false);

        if (mTcpConnectHandler != null) {
            mTcpConnectHandler.onDispatchMessage(sid, cid, jsonData);
        }
    }

    public void disconnect(final String desc) {
        // The heartbeat stop, report and flag reset happen at once on the caller's thread, while
        // the native disconnect is queued behind any sends already waiting on the executor.
        removeHeartbeatRunnable();

        ReportUtil.sendDisconnectHostReport(AppContextHolder.getApplication(), tcpInterface.ip, tcpInterface.port, desc);
        tcpConnectAndRegisterDevice = false;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tcpInterface.disconnect();
                    Log.i("TAG_CONNECT", "tcpclient disconnect desc =" + desc, true);
                } catch (Throwable e) {
                    Log.e("TAG_CONNECT", " disconnect() error desc =" + desc, e, true);
                }
            }
        });
    }

    /**
     * True only when the socket is up and tcpConnectAndRegisterDevice has been set since the last
     * disconnect.
     */
    public boolean isConnectedAndRegisterDevice() {
        return isConnected() && tcpConnectAndRegisterDevice;
    }

    /**
     * Any Throwable from the native check is logged and read as not connected.
     */
    public boolean isConnected() {
        try {
            return tcpInterface.isConnected();
        } catch (Throwable e) {
            Log.e("TAG_CONNECT", " isConnected() error", e, true);
        }
        return false;
    }

    public void setRc4Key(String key) {

        // 每个字符减一得到实际密钥
        StringBuilder dstKey = new StringBuilder();
        // For example "Bc" becomes "Ab"; a null key throws on length().
        for (int i = 0; i < key.length(); i++) {
            dstKey.append((char) (key.charAt(i) - 1));
        }

        // The bytes use the platform default charset, and only their length is logged.
        byte[] bytes = dstKey.toString().getBytes();

        Log.i("CONNECT", "setRc4Key length: " + bytes.length, false);

        tcpInterface.setRc4Key(bytes, bytes.length);
    }

    public int getPriority(short sid, short cid) {
        return 0;
    }

    /**
     * Fills the template stored by sendAsync for this sid/cid with the current time. A timeout is
     * logged as an error. A response is logged only when its result is not 0, and a missing result
     * reads as -1 and is logged. The template is kept, so later responses for the same pair log
     * again.
     */
    private void writeLog(short sid, short cid, JsonData jsonData, boolean isTimeOut) {
        synchronized (TCPClient.class) {
        if (logManage.containsKey(sid)) {
            HashMap<Short, String> subMap = logManage.get(sid);
            if (subMap != null && subMap.containsKey(cid)) {
                String reqLog = subMap.get(cid);
                if (StringUtil.isValid(reqLog)) {
                    long now = System.currentTimeMillis();
                    reqLog = reqLog.replace("%1$s", DateUtil.createFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
                    if (isTimeOut) {
                        Log.e("TCP", reqLog.replace("%2$s", "error=timeout;"), true);
                    } else {
                        final int ret = jsonData.mJsonData.optInt("result", -1);
                        if (ret != 0) {
                            Log.d("TCP", reqLog.replace("%2$s", jsonData.toString()), false);
                        }
                    }
                }
            }
        }
        }
    }

    public void startHeartbeat() {
        // Clearing first keeps at most one heartbeat chain, and the first heartbeat goes out
        // immediately rather than after 40 seconds.
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
        tcpHeartBeatHandler.post(sendHeartbeatTask);
    }

    public void removeHeartbeatRunnable() {
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        // Acts on the static singleton; nulling it makes the next getInstance construct a new
        // client.
        if(tcpClient != null) {
            EventBusHelper.unregister(tcpClient);//再次取消接收消息
            tcpHeartBeatHandler.removeCallbacksAndMessages(null);//删除心跳

            tcpClient.disconnect("【销毁】断开tcp连接");

            //标识tcp信号重连还有通讯连接已注册为false
            tcpConnectAndRegisterDevice = false;
            tcpClient = null;
        }
    }
}
