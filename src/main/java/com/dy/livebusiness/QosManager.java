/*
 * A singleton that builds QOS reports on a background HandlerThread and passes each to a
 * QosCallback. Callers set the listener, callback and debug flag, then call init, which starts the
 * thread, data map and battery receiver only when qosOpen is true. pushSingleMessage queues a
 * report with csc and eec codes. DOT_START_LIVE also starts a periodic report every mGapTime, and
 * DOT_STOP_LIVE clears the queue. Each report merges listener fields, csc/eec and
 * BatteryChangeReceiver readings, and goes to the callback and the debug log. release detaches
 * everything and stops the thread, so init must run again before reports are queued.
 */
package com.dy.livebusiness;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dy.livebusiness.battery.BatteryChangeReceiver;

import java.util.HashMap;
import java.util.Map;

public class QosManager {

    /**
     * 日志TAG
     */
    private static final String TAG = "[主播端QOS]";

    /**
     * QOS Handler线程名字
     */
    private static final String THREAD_NAME = "qosThread";

    /**
     * Thirty seconds in milliseconds, the same as mGapTime's starting value; callers can pass it
     * as init's gapTime.
     */
    public static final int DEFAULT_GAP_TIME = 30000;

    /**
     * 手动发QOS
     */
    public static final int EVENT_QOS_SINGLE = 53;

    /**
     * 自动间隔发QOS
     */
    private static final int EVENT_QOS_TASK = 746;

    /**
     * As csc, this also schedules the periodic report chain after its own report; setInfo sends an
     * empty eec for it because it is not below 10000.
     */
    public static final int DOT_START_LIVE = 10000;

    /**
     * As csc, this removes every pending message on the handler after its report, which ends the
     * periodic chain; eec is empty for it because it is not above 0.
     */
    public static final int DOT_STOP_LIVE = 0;

    /**
     * 日志开关
     */
    private static boolean DEBUG = true;

    private static QosManager mQosManager;


    private Context mContext;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private QosCallback mQosCallback;

    private IQOSMapListener mQOSMapListener;

    /**
     * Delay in milliseconds between periodic reports, replaced by init's gapTime; a zero or
     * negative value makes the next report due at once.
     */
    private long mGapTime = 30 * 1000;


    /**
     * Allocated by init and cleared by release; reports themselves are built in a fresh map per
     * message inside handleMessage.
     */
    private Map<String, String> mQOSMap;


    /**
     * Null when init got a null context or never ran with qosOpen true; setBatteryQos then reports
     * zeros.
     */
    private BatteryChangeReceiver mBatteryChangeReceiver;


    private QosManager() {

    }


    /**
     * 提供外部调用
     */
    public static QosManager getInstance() {
        // The outer test skips locking once the instance exists. The inner test stops two threads
        // that both saw null from each creating an instance.
        if (mQosManager == null) {
            synchronized (QosManager.class) {
                if (mQosManager == null) {
                    mQosManager = new QosManager();
                }
            }
        }
        return mQosManager;
    }


    /**
     * 设置QOSMap回调
     */
    public QosManager setQOSMapListener(IQOSMapListener qosMapListener) {
        mQOSMapListener = qosMapListener;
        return this;
    }


    /**
     * 设置打点回调
     */
    public QosManager setQosCallback(QosCallback qosCallback) {
        mQosCallback = qosCallback;
        return this;
    }


    /**
     * 设置日志开关
     */
    public QosManager setDebug(final boolean debug) {
        // The flag is static, so it affects logging for every caller and takes effect even before
        // init.
        DEBUG = debug;
        return this;
    }


    /**
     * 初始化功能
     */
    public QosManager init(Context context, final boolean qosOpen, long gapTime) {

        if (DEBUG) {
            Log.e(TAG, " QOS开关 = " + qosOpen);
            Log.e(TAG, " QOS间隔 = " + gapTime);
        }

        // With QOS off, no thread or receiver is created here and the earlier context and gap time
        // are kept.
        if (!qosOpen) {
            return this;
        }

        mContext = context;

        //初始化线程handler
        initThreadHandler();


        //初始化数据
        mQOSMap = new HashMap<>();

        mGapTime = gapTime;


        if (mContext != null) {
            //注册电量广播接收者
            mBatteryChangeReceiver = new BatteryChangeReceiver();
            mBatteryChangeReceiver.register(mContext);
        }

        return this;
    }


    /**
     * Messages already queued may still run after this; handleMessage builds each report in its own
     * map and skips the cleared listener and callback.
     */
    public void release() {


        if (mQosCallback != null) {
            mQosCallback = null;
        }

        if (mQOSMapListener != null) {
            mQOSMapListener = null;
        }

        if (mBatteryChangeReceiver != null) {
            //反注册电量广播接收者
            mBatteryChangeReceiver.unregister(mContext);
            mBatteryChangeReceiver = null;
        }


        if (mQOSMap != null) {
            mQOSMap.clear();
            mQOSMap = null;
        }


        if (mHandlerThread != null) {
            // quitSafely, available from API 18, still delivers messages that are already due and
            // drops later ones such as the next periodic task; quit drops everything pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
            // mHandler stays set, but pushSingleMessage also needs mHandlerThread, so later calls
            // are dropped until init runs again.
            mHandlerThread = null;
        }

    }


    /**
     * 开播关播必须调用
     * <p>
     * 非开播关播周期调用，提供外部接口，手动发送QOS
     */
    public void pushSingleMessage(int csc, int eec) {
        // Both fields are set only by init with qosOpen true, and release clears the thread, so
        // calls outside that window do nothing.
        if (mHandlerThread != null && mHandler != null) {

            Message message = new Message();
            message.what = EVENT_QOS_SINGLE;
            // arg1 carries csc and arg2 carries eec; handleMessage reads them back in that order.
            message.arg1 = csc;
            message.arg2 = eec;

            mHandler.sendMessage(message);

        }

    }


    /**
     * 初始化线程
     */
    private void initThreadHandler() {

        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();

        // The handler is bound to the background looper, so reports are built and the callback is
        // invoked on that thread, one message at a time.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each report starts empty, so no keys carry over from the previous one. The map is
                // local to this thread, so release on another thread cannot clear or null it.
                final Map<String, String> qosMap = new HashMap<>();


                switch (msg.what) {
                    // The listener fills the map first, so setInfo and setBatteryQos overwrite any
                    // keys it wrote named csc, eec, batt, power, temperature or plugged.
                    case EVENT_QOS_SINGLE:
                        if (mQOSMapListener != null) {
                            mQOSMapListener.setQOSMap(qosMap);
                        }
                        setInfo(qosMap, msg.arg1, msg.arg2);
                        setBatteryQos(qosMap);
                        addDot(qosMap);

                        //csc
                        if (msg.arg1 == DOT_START_LIVE && mHandler != null) {
                            //发送间隔QOS信息
                            mHandler.sendEmptyMessageDelayed(EVENT_QOS_TASK, mGapTime);
                        }
                        // This clears every pending message, including the delayed periodic task
                        // and any queued single reports. Each DOT_START_LIVE report schedules its
                        // own chain, so two starts without a stop between them leave two chains
                        // running.
                        if (msg.arg1 == DOT_STOP_LIVE && mHandler != null) {
                            //取消循环任务
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        break;

                    // In a periodic report csc and eec are empty. The task then reschedules itself
                    // mGapTime later, so the chain runs until DOT_STOP_LIVE or release ends it.
                    case EVENT_QOS_TASK:
                        if (mQOSMapListener != null) {
                            mQOSMapListener.setQOSMap(qosMap);
                        }
                        setInfo(qosMap, -1, -1);
                        setBatteryQos(qosMap);
                        addDot(qosMap);

                        if (mHandler != null) {
                            //发送间隔QOS信息
                            mHandler.sendEmptyMessageDelayed(EVENT_QOS_TASK, mGapTime);
                        }
                        break;
                }

            }
        };

        if (DEBUG) {
            Log.e(TAG, "[主播端QOS] 初始化QOS线程id = " + mHandlerThread.getThreadId());
        }
    }


    /**
     * 设置电量埋点数据
     */
    private void setBatteryQos(Map<String, String> map) {
        if (map == null) {
            return;
        }

        float dischargeRate = 0.0f;
        int plugged = 0;
        int temperature = 0;
        int batteryLevel = 0;


        // Without a receiver, all four values stay 0. With one, values read before the first
        // battery broadcast are -1 for level, temperature and plugged, and 0 for the rate.
        if (mBatteryChangeReceiver != null) {
            dischargeRate = mBatteryChangeReceiver.getDischargeRate();
            temperature = mBatteryChangeReceiver.getTemperature();
            plugged = mBatteryChangeReceiver.getPlugged();
            batteryLevel = mBatteryChangeReceiver.getLevel();
            mBatteryChangeReceiver.getBatteryCapacity();
        }

        // batt is a percentage, and power is the receiver's discharge rate. plugged is 0 or 1, or
        // -1 before any broadcast.
        map.put("batt", String.valueOf(batteryLevel));
        map.put("power", String.valueOf(dischargeRate));
        map.put("temperature", String.valueOf(temperature));
        map.put("plugged", String.valueOf(plugged));

    }


    /**
     * 设置发送的数据
     */
    private void setInfo(Map<String, String> map, int csc, int eec) {

        if (map == null) {
            return;
        }

        // A negative csc, as passed by the periodic task, becomes an empty string.
        map.put("csc", csc >= 0 ? String.valueOf(csc) : "");
        // eec is sent only when csc is strictly between 0 and 10000. For example, csc 500 with eec
        // 3 gives "3", while 10000, 0 and -1 all give an empty eec.
        map.put("eec", csc > 0 && csc < 10000 ? String.valueOf(eec) : "");

    }


    /**
     * 添加埋点
     */
    private void addDot(final Object mapQOS) {

        if (mapQOS == null) {
            return;
        }

        if (!(mapQOS instanceof Map)) {
            return;
        }

        Map map = (Map) mapQOS;

        // setInfo always writes both keys, so every map built in handleMessage reaches the
        // callback and the log.
        if (map.containsKey("csc") && map.containsKey("eec")) {
            //此处回调 统一打点
            if (mQosCallback != null) {
                // This runs on the QOS thread with the same map that is logged next, so any change
                // the callback makes to the map shows in the log.
                mQosCallback.callback(map);
            }
            //记录QOS手机上报日志
            logCat(map);
        }
    }


    /**
     * 记录Map日志
     */
    private void logCat(final Map<String, String> mapQOS) {

        if (mapQOS == null) {
            return;
        }

        if (mapQOS != null && mapQOS.size() <= 0) {
            return;
        }

        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append('{');
            for (Map.Entry<String, String> entry : mapQOS.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Each entry goes on its own line inside braces, in HashMap iteration order, which
                // has no fixed sequence.
                builder.append("\n").append(key).append('=').append(value);
            }
            builder.append("\n}");
            Log.e(TAG, " 记录数据" + builder.toString());
        }

    }


    /**
     * Lets callers add their own fields to each report, on the QOS thread, before QosManager
     * writes its fixed keys.
     */
    public interface IQOSMapListener {

        void setQOSMap(Map<String, String> mapQOS);

    }

}
