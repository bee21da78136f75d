/*
 * Wraps a native danmu library behind a process-wide singleton. Construction loads the native
 * library once, starts a background HandlerThread and hands native code a weak reference to this
 * object through native_setup. Each public method logs its arguments when debug is on and forwards
 * them in the same order to a matching native method. Native code calls back into the static
 * postEventFromNative with that weak reference, and the event is queued on EventHandler. On the
 * background thread each event is decoded with MessageDecode and passed to every registered
 * interceptor under the shared lock, which addInterceptor and removeInterceptor also take.
 */
package com.evmeto.lib.xdanmuku.x;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evmeto.lib.huskar.lib.HuskarLoadLibrary;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.xdanmuku.danmuku.intercceptor.DanmuMsgInterceptor;
import com.evmeto.sdk.danmu.decode.MessageDecode;
import com.orhanobut.logger.MasterLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class JniDanmu {

    private static final String TAG = "JniDanmu";

    /**
     * Public codes for message kinds; handleMessage passes msg.what through to interceptors
     * without comparing it against these values.
     */
    public static final int MSG_TYPE_DATA = 100;
    public static final int MSG_TYPE_STATUS = 101;

    private Context context;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to threads that skip the synchronized block.
     */
    private static volatile JniDanmu instance;

    private EventHandler eventHandler;

    /**
     * Static, and overwritten from MasterLog.isDebug() whenever the constructor runs; it gates all
     * argument logging here and the per-interceptor log line in handleMessage.
     */
    private static boolean debug = true;

    /**
     * Not synchronized itself; loadLibrary is reached only from the constructor, which getInstance
     * runs while holding the class lock.
     */
    private static boolean libraryLoaded = false;

    /**
     * Guards interceptors: add, remove and the dispatch loop in handleMessage all synchronize on
     * it, so the HashSet is never changed by those methods while the loop iterates.
     */
    private final Object lock = new Object();

    private HashSet<DanmuMsgInterceptor> interceptors = new HashSet<>();

    /**
     * Bound to the RecordEngine HandlerThread's looper, so decoding and interceptor callbacks run
     * there rather than on the thread that called postEventFromNative.
     */
    private class EventHandler extends Handler {

        private JniDanmu danmu;

        public EventHandler(JniDanmu danmu, Looper looper) {
            super(looper);
            this.danmu = danmu;
        }

        @Override
        public void handleMessage(Message msg) {

            // Decoded once per message and before taking the lock, so every interceptor receives
            // the same map; msg.obj must be a String or null for this cast.
            HashMap<String, String> msgBody = MessageDecode.decodeMessage((String) msg.obj);

            synchronized (lock) {
                for (DanmuMsgInterceptor interceptor : interceptors) {
                    if (debug) {
                        MasterLog.e("luy", TAG + " -- " + msg.what + "," + msg.obj);
                    }
                    // Each interceptor gets the raw what code, the raw string and the shared
                    // decoded map; a HashSet gives no fixed order among interceptors.
                    interceptor.onMessage(msg.what, (String) msg.obj, msgBody);
                }
            }
        }
    }

    /**
     * Must run after context is assigned, because native_setup receives it; the handler is created
     * first, so an event native code posts during setup already finds eventHandler set.
     */
    void init() {

        HandlerThread thread = new HandlerThread("RecordEngine");
        // The thread is started before getLooper, which waits until the thread's looper exists.
        thread.start();

        eventHandler = new EventHandler(this, thread.getLooper());

        // Native code keeps a WeakReference rather than this, and hands it back to
        // postEventFromNative, which has to unwrap it.
        native_setup(new WeakReference<>(this), context);
    }

    /**
     * The order is required: the library is loaded before init, because init calls native_setup.
     */
    private JniDanmu(Context context) {

        debug = MasterLog.isDebug();

        if (debug) {
            log("[JniDanmu]");
        }

        // 加载library
        loadLibrary();

        this.context = context;

        // 初始化事件队列处理线程
        init();
    }

    /**
     * Double-checked locking: only the first call's context is kept, and later calls ignore their
     * argument.
     */
    public static JniDanmu getInstance(Context context) {
        if (instance == null) {
            synchronized (JniDanmu.class) {
                if (instance == null) {
                    instance = new JniDanmu(context);
                }
            }
        }
        return instance;
    }

    public void addInterceptor(DanmuMsgInterceptor interceptor) {
        synchronized (lock) {
            interceptors.add(interceptor);
        }
    }

    public void removeInterceptor(DanmuMsgInterceptor interceptor) {
        synchronized (lock) {
            interceptors.remove(interceptor);
        }
    }

    private void log(String msg) {
        MasterLog.i(TAG, msg);
    }

    /**
     * The libraryLoaded flag makes repeat calls return early, so the library is loaded at most
     * once per process.
     */
    private static void loadLibrary() {
        if (libraryLoaded) {
            return;
        }

        HuskarLoadLibrary.loadLibrary("danmu");

        libraryLoaded = true;
    }

    /**
     * set params
     */
    public int setParameters(HashMap<String, String> paramentsInfo, int[] paramentsToken) {
        if (debug) {
            log("[setParaments] paramentsInfo:" + (paramentsInfo != null ? paramentsInfo.toString() : "null"));
        }
        return native_setParameters(paramentsInfo, paramentsToken);
    }

    /**
     * 启动弹幕
     */
    public int start(Context context, String[] ip, int[] port, String[] repeaterIp, int[] repeaterPort, int cacheTimeOut, int ipInteral, int ipPosition, long timestamp, int retryCount) {
        if (debug) {
            log("[start]"
                    + " ip:" + Arrays.toString(ip)
                    + ",port:" + Arrays.toString(port)
                    + ",repeaterIp:" + Arrays.toString(repeaterIp)
                    + ",repeaterPort:" + Arrays.toString(repeaterPort)
                    + ",timestamp:" + timestamp
                    + ",retrycount:" + retryCount
                    + ",cacheTimeOut:" + cacheTimeOut
                    + ",ipInteral:" + ipInteral
                    + ",ipPosition:" + ipPosition
            );
        }
        return native_start(context, ip, port, repeaterIp, repeaterPort, cacheTimeOut, ipInteral, ipPosition, timestamp, retryCount);
    }

    /**
     * 关闭弹幕接口
     */
    public int stop() {
        if (debug) {
            log("[stop]");
        }
        return native_stop();
    }

    /**
     * 发送弹幕msg
     */
    public int sendDanmu(HashMap<String, String> paramentMap) {

        if (debug) {
            log("[sendDanmu]msg:" + (paramentMap != null ? paramentMap.toString() : "null"));
        }

        return native_sendDanmu(paramentMap);
    }

    /**
     * 回放上传播放时间戳
     */
    public int sendPlayPoint(String playPoint) {

        if (debug) {
            log("[sendPlayPoint]" + "msg:" + playPoint);
        }

        return native_sendPlayPoint(playPoint);
    }

    /**
     * 弹幕分表上报
     */
    public int setAutoShield(String[] danmu, String blackType, String limitTime, int flag) {
        if (debug) {
            log("[danma_report]config:" + Arrays.toString(danmu) + "\nblacktype" + blackType + "\nlimittime" + limitTime
                    + "\nflag" + flag);
        }
        return native_auto_shield(danmu, blackType, limitTime, flag);
    }

    public String getSubData(String[] subKey) {
        return native_getSubData(subKey);
    }

    /**
     * c加密的数据进行解析
     */
    public String decryptString(String string) {
        if (debug) {
            log("[getDecryptString]" + "encryptString:" + string);
        }
        return native_decrypt_string(string);
    }

    /**
     * 获取弹幕发送数据
     */
    public String getSendToServerInfo(HashMap<String, String> paramentMap) {
        if (debug) {
            log("[getSendToServerInfo] data:" + (paramentMap != null ? paramentMap.toString() : "null"));
        }
        return native_getSendToServerInfo(paramentMap);
    }

    /**
     * 发送反馈数据到后台
     */
    public int sendInfoToServer(String strInfo) {

        if (debug) {
            log("[sendInfoToServer] data : " + strInfo);
        }

        return native_sendInfoToServer(strInfo);
    }

    /**
     * 发送反馈数据到弹幕
     */
    public int sendInfoToDanmuServer(String strInfo) {

        if (debug) {
            log("[sendInfoToDanmuServer] data : " + strInfo);
        }

        return native_sendInfoToDanmuServer(strInfo);
    }

    /**
     * 弹幕分级策略
     *
     * @param level 弹幕丢弃等级
     */
    public int setDanmuDiscardLevel(int level) {
        if (debug) {
            log("[setDanmuDiscardLevel] level = " + level);
        }
        return native_danma_discard_level(level);
    }

    /**
     * Unlike the other forwarding methods, this discards the native return value.
     */
    public void setDanmuDelevelPer(int[] hots, int[] levels, int[] percents, int hotStart, int freeLevel, int per) {

        if (debug) {
            log("[setDanmuDiscardLevel]"
                    + " \nhots = " + Arrays.toString(hots)
                    + "\nlevels = " + Arrays.toString(levels)
                    + "\npercents = " + Arrays.toString(percents)
                    + "\nhotStart = " + hotStart
                    + "\nfreeLevel = " + freeLevel
            );
        }

        native_danmuDelevelPer(hots, levels, percents, hotStart, freeLevel, per);
    }


    public int release() {

        if (debug) {
            log("[release]");
        }

        return native_release();
    }

    public int setDanmuForbidden(int[] forbiddens) {
        if (debug) {
            log("[setDanmuForbidden]" + "forbiddens: " + forbiddens);
        }
        return native_set_danmu_forbidden(forbiddens);
    }

    /**
     * 获取douyuid，供native层调用
     */
    private static String getDanmuD() {
        return DYUUIDUtils.getUuid();
    }

    /**
     * native层日志回调，空实现
     */
    private static void postLogEventFromNative(final String key, final String value) {

    }

    /**
     * Unwraps the reference from native_setup. It returns quietly on a null ref, and logs and
     * drops the event when the JniDanmu has been collected or has no handler.
     */
    private static void postEventFromNative(Object ref, int what, int arg1, int arg2, Object obj) {

        if (ref == null) {
            return;
        }

        // Unchecked cast: ref has to be the WeakReference given to native_setup.
        JniDanmu danmu = ((WeakReference<JniDanmu>) ref).get();
        if (danmu == null) {
            MasterLog.e("[postEventFromNative] RecordEngine is null");
            return;
        }

        EventHandler eventHandler = danmu.eventHandler;
        if (eventHandler != null) {
            // what and obj reach handleMessage, while arg1 and arg2 ride along in the Message but
            // are not read there.
            Message m = eventHandler.obtainMessage(what, arg1, arg2, obj);
            danmu.eventHandler.sendMessage(m);
        } else {
            MasterLog.e("[postEventFromNative] mEventHandler is null");
        }
    }

    /**
     * Each public wrapper above forwards its arguments to one of these native methods in the same
     * order.
     */
    private native int native_setup(Object weakThis, Context context);

    private native int native_setParameters(Object paramentsInfo, int[] paramentsToken);

    private native int native_start(Context context, String[] ip, int[] port, String[] repeaterIp, int[] repeaterPort, int cacheTimeOut, int ipInteral, int ipPosition, long timestamp, int retryCount);

    private native int native_stop();

    private native int native_danma_discard_level(int count);

    private native int native_danmuDelevelPer(int[] params, int[] newParams, int[] limit, int num, int total, int per);

    private native int native_sendDanmu(Object paramentMap);

    private native int native_sendPlayPoint(String playPoint);

    /**
     * 弹幕分表上报
     */
    private native int native_auto_shield(String[] danmu, String blackType, String limitTime, int flag);

    private native int native_release();

    /**
     * 发送反馈数据到后台
     */
    private native int native_sendInfoToServer(String strInfo);

    /**
     * 发送反馈数据到弹幕
     */
    private native int native_sendInfoToDanmuServer(String strInfo);

    /**
     * 设置弹幕屏蔽
     */
    private native int native_set_danmu_forbidden(int[] forbiddens);

    private native String native_getSubData(String[] subKey);

    /**
     * c加密的数据进行解析
     */
    private native String native_decrypt_string(String string);

    /**
     * 获取弹幕发送数据
     */
    private native String native_getSendToServerInfo(Object data);
}
