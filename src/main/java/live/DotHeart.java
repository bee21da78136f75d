/*
 * Collects streaming telemetry and passes it to a native library as JSON strings tagged with a
 * report id and the room id. The constructor loads the library and runs the native static init
 * once per process. When reporting is enabled it also registers a battery receiver and binds a
 * native object to this instance through a weak reference. start schedules a timer that every 60
 * seconds asks IDotElementCallback for a JSON object, adds CPU usage and battery temperature, and
 * sends it as a heartbeat. The public sendDot also takes direct reports and stamps them with the
 * pid from native_getUuid. Reports go out only between start and stop; release stops the timer and
 * frees the native side and the receiver.
 */
package live;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import live.broadcast.BatteryChangeReceiver;
import live.utils.CpuOccupied;

import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class DotHeart {

    /**
     * Report ids passed to native_sendDot. The timer uses only DOT_REPORT_ID_HEARTBEAT; the others
     * are for callers of the public sendDot.
     */
    public static final int DOT_REPORT_ID_START_PUSH = 300;
    public static final int DOT_REPORT_ID_HEARTBEAT = 301;
    public static final int DOT_REPORT_ID_STOP_PUSH = 302;
    public static final int DOT_REPORT_ID_ADAPTIVE_BITRATE = 303;

    public static final String DOT_KEY_PUSHER_IS_HEARTBEAT = "is_heartbeat"; // 是否为心跳数据埋点
    public static final String DOT_KEY_PUSHER_DISCONNECT_COUNT = "disc_count"; // 主播断流次数
    public static final String DOT_KEY_PUSHER_IS_ERR = "is_err"; // 告警埋点标记
    public static final String DOT_KEY_PUSHER_EMD = "emd"; // 告警信息
    public static final String DOT_KEY_PUSHER_LIVETYPE = "livetype"; // 开播类型
    public static final String DOT_KEY_PUSHER_MAN = "man"; // 手机制造商信息
    public static final String DOT_KEY_PUSHER_DEV = "dev"; // 手机型号
    public static final String DOT_KEY_PUSHER_VCID = "vcid"; // video codec id
    public static final String DOT_KEY_PUSHER_WIDTH = "width"; // 视频宽
    public static final String DOT_KEY_PUSHER_HEIGHT = "height"; // 视频高
    /**
     * sendDot always writes this key itself, replacing any value the caller put there.
     */
    public static final String DOT_KEY_PUSHER_PID = "pid"; // 推流id
    public static final String DOT_KEY_PUSHER_SIP = "sip"; // 推流ip
    public static final String DOT_KEY_PUSHER_RID = "rid"; // 房间id

    public static final String DOT_KEY_PUSHER_CT = "ct"; // 流控，目标码率
    public static final String DOT_KEY_PUSHER_URL = "url"; // rtmp url
    public static final String DOT_KEY_PUSHER_SPC = "spc"; // 发送的包数量 pkt
    public static final String DOT_KEY_PUSHER_CPU = "cpu"; // cpu
    public static final String DOT_KEY_PUSHER_EC = "ec"; // err count
    public static final String DOT_KEY_PUSHER_D_EC = "d_ec"; // 该时间段err count
    public static final String DOT_KEY_PUSHER_SPV = "spv"; // 发送的视频流的包数量
    public static final String DOT_KEY_PUSHER_ADBR = "adbr"; // audio bitrate
    public static final String DOT_KEY_PUSHER_BRM = "brm"; // brm
    public static final String DOT_KEY_PUSHER_LFR = "lfr"; // 最近一秒视频帧率
    public static final String DOT_KEY_PUSHER_FPS = "fps"; // fps
    public static final String DOT_KEY_PUSHER_CURBR = "vbr"; // 当前视频码率
    public static final String DOT_KEY_PUSHER_L_CURBR = "l_curbr"; // 最近一秒当前码率(视频码率+音频码率)
    public static final String DOT_KEY_PUSHER_L_VBR = "l_vbr"; // 最近视频发送码率
    public static final String DOT_KEY_PUSHER_CV = "cv"; // 目标视频码率
    public static final String DOT_KEY_PUSHER_DLY = "delay"; // 发送缓存包情况
    public static final String DOT_KEY_PUSHER_GPU_T = "gpu_t"; // gpu大小
    public static final String DOT_KEY_PUSHER_GPU_DV = "gpu_dv"; // gpu使用情况
    public static final String DOT_KEY_PUSHER_TEMP = "temp"; // 手机温度
    public static final String DOT_KEY_PUSHER_OS = "os"; // 手机系统型号
    public static final String DOT_KEY_PUSHER_RT = "rt"; // 耗时操作累计时间
    public static final String DOT_KEY_PUSHER_STIME = "stime"; // 开播时长（ms）
    public static final String DOT_KEY_PUSHER_NET = "net"; // 网络情况

    private static final int LOGGER_VERBOSE = 0;
    private static final int LOGGER_DEBUG = 1;
    private static final int LOGGER_INFO = 2;
    private static final int LOGGER_WARNING = 3;
    private static final int LOGGER_ERROR = 4;

    private static final String TAG = "DotHeart";
    /**
     * Static flags shared by all instances. loadLibrariesOnce and initNativeOnce set them with
     * double-checked locking on the class; volatile makes the unlocked first read see the latest
     * write.
     */
    private static volatile boolean mIsLibLoaded = false;
    /**
     * Once true, initDot returns early, so native_initDot is not called again by any instance.
     */
    private static volatile boolean mIsDotInited = false;
    // 保证native初始化只执行一次
    private static volatile boolean mIsNativeInitialized = false;

    private Context mContext;
    private BatteryChangeReceiver mBatteryChangeReceiver;

    public interface ILogCallback {
        void i(String tag, String msg);
    }

    private static ILogCallback mLogCallback;
    private IDotElementCallback mDotElementCallback;
    @SuppressWarnings("unused")
    // accessed from native
    private long mNativeContext = 0;
    /**
     * Decided once in the constructor. When false, start, stop, release, sendDot and finalize make
     * no native calls, so an instance still works without the library.
     */
    private boolean mEnableDot = false;
    private String mPid = null;
    private int mRoomId = 0;
    private Timer mDotTimer = null;

    private boolean mStarted = false;

    /**
     * native_setup gets a WeakReference, so a native-side reference to it does not keep this
     * object from being collected, and finalize can still call native_finalize.
     */
    public DotHeart(Context context) {
        loadLibrariesOnce();

        // 判断是否支持埋点
        mEnableDot = canStartDot();

        if (mEnableDot) {
            // 初始化native
            initNativeOnce();

            // 监听电池信息
            if (context != null) {
                mContext = context;
                mBatteryChangeReceiver = new BatteryChangeReceiver();
                mBatteryChangeReceiver.register(mContext);
            }

            // 构建native对象
            native_setup(new WeakReference<DotHeart>(this));
        }
    }

    /**
     * Catching Throwable also covers UnsatisfiedLinkError. A failure is logged and leaves the flag
     * false, so the next instance tries loading again.
     */
    private static void loadLibrariesOnce() {
        if (!mIsLibLoaded) {
            synchronized (DotHeart.class) {
                if (!mIsLibLoaded) {
                    try {
                        System.loadLibrary("dypusherdot");
                        mIsLibLoaded = true;
                    } catch (Throwable e) {
                        log(e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only reached when the library loaded, because canStartDot returns false otherwise and the
     * constructor skips this call.
     */
    private static void initNativeOnce() {
        if (!mIsNativeInitialized) {
            synchronized (DotHeart.class) {
                if (!mIsNativeInitialized) {
                    native_init();
                    mIsNativeInitialized = true;
                }
            }
        }
    }

    /**
     * Spaces in Build.MODEL become hyphens, for example "Model X 2" becomes "Model-X-2", and
     * canStartDot compares against this hyphenated form.
     */
    private static String getMobileModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        model = model.replaceAll(" ", "-");
        return model;
    }

    /**
     * Returns false when the library failed to load or when the hyphenated model equals the one
     * excluded model string.
     */
    private static boolean canStartDot() {
        // 动态库加载失败，无法开启埋点
        if (!mIsLibLoaded) {
            return false;
        }

        // 屏蔽不支持的机型
        if ("MI-PAD-2".equals(getMobileModel())) {
            log("Unsupported dot, mobile model: " + getMobileModel());
            return false;
        }

        return true;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public void setDotElementCallback(IDotElementCallback dotElementCallback) {
        mDotElementCallback = dotElementCallback;
    }

    /**
     * Any earlier timer is cancelled first, so repeated start calls leave a single timer. The
     * first tick comes after 60000 ms and then every 60000 ms, on the Timer's own thread. mStarted
     * opens the gate in sendDot.
     */
    public boolean start() {
        log("start()");
        if (mEnableDot) {
            // 取容器数据，1分钟发送1次
            if (mDotTimer != null) {
                mDotTimer.cancel();
            }
            mDotTimer = new Timer();
            mDotTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If no element callback is set, the tick is only logged and the timer keeps
                    // running.
                    if (mEnableDot && mDotElementCallback != null) {
                        final JSONObject dotElement = mDotElementCallback.onGetDotElement();
                        if (dotElement != null) {
                            setBatteryCpuInfo(dotElement);
                            sendDot(DOT_REPORT_ID_HEARTBEAT, dotElement);
                        }
                    } else {
                        log("mDotElementCallback is null");
                    }
                }
            }, 60000, 60000);
            mStarted = true;
        }
        return false;
    }

    /**
     * 停止定时上报
     */
    public void stop() {
        // Cancelling the timer and clearing mStarted makes sendDot drop any later report until
        // start is called again.
        log("stop()");
        if (mEnableDot) {
            if (mDotTimer != null) {
                mDotTimer.cancel();
                mDotTimer = null;
            }
            mStarted = false;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // stop cancels the timer before native_release. mContext is cleared even when reporting
        // was disabled.
        log("release()");
        stop();
        if (mEnableDot) {
            native_release();
            if (mBatteryChangeReceiver != null) {
                mBatteryChangeReceiver.unregister(mContext);
                mBatteryChangeReceiver = null;
            }
        }
        mContext = null;
    }
    /**
     * synchronized, so the timer thread and other callers do not interleave the pid lookup and the
     * send. The pid is fetched lazily and cached. If native_getUuid returns null, an empty pid is
     * sent and the lookup is retried on the next report. The caller's JSONObject is modified in
     * place.
     */
    public synchronized void sendDot(int reportId, JSONObject info) {
        if (mEnableDot && mStarted && info != null) {
            if (mPid == null) {
                mPid = native_getUuid();
            }
            try {
                if (mPid != null) {
                    info.put(DOT_KEY_PUSHER_PID, mPid);
                } else {
                    info.put(DOT_KEY_PUSHER_PID, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendDot(reportId, info.toString());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mEnableDot) {
            native_finalize();
        }
    }

    /**
     * A CPU rate of 0.12345 becomes (int) 123.45 = 123, divided by 10 gives 12.3. The receiver
     * temperature is scaled by 0.1, so 365 becomes 36.5. Negative CPU rates and non-positive
     * temperatures are sent as 0.
     */
    private void setBatteryCpuInfo(JSONObject info) {
        if (mBatteryChangeReceiver == null || info == null) {
            return;
        }
        float cpuRate = (float) CpuOccupied.getInstance().getCpuPercent();
        float temperature = mBatteryChangeReceiver.getTemperature() * 0.1f;
        try {
            if (cpuRate >= 0.0f) {
                info.put(DOT_KEY_PUSHER_CPU, (int) (cpuRate * 1000) / (float) 10);
            } else {
                log("getCurProcessCpuRate error: " + cpuRate);
                info.put(DOT_KEY_PUSHER_CPU, (double) 0);
            }

            if (temperature > 0) {
                info.put(DOT_KEY_PUSHER_TEMP, temperature);
            } else {
                log("getTemperature error: " + temperature);
                info.put(DOT_KEY_PUSHER_TEMP, (double) 0);
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Static, so one log callback serves every instance; log drops messages while it is null.
     */
    public static void setCallback(ILogCallback callback) {
        mLogCallback = callback;
    }

    private static void log(String msg) {
        if (mLogCallback != null) {
            mLogCallback.i(TAG, msg);
        }
    }

    // 初始化dot上报
    private synchronized boolean initDot() {
        // Retried on every send until native_initDot first returns true.
        if (mIsDotInited) {
            return true;
        }

        final boolean initResult = native_initDot();
        if (initResult) {
            mIsDotInited = true;
        }
        log("initDot: mIsDotInited=" + mIsDotInited);
        return initResult;
    }

    // 发送统计信息
    private void sendDot(int reportId, String dotInfo) {
        // Chosen over the public overload by its String argument. It calls initDot first, so
        // native reporting setup happens lazily on the first report.
        log("report_id=" + reportId + " " + dotInfo);
        initDot();
        native_sendDot(reportId, dotInfo, mRoomId);
    }

    private native boolean native_initDot();

    private native void native_sendDot(int reportId, String dotInfo, int roomId);

    private native void native_release();

    private native void native_finalize();

    private native void native_setup(Object dotHeart_this);

    private native static void native_init();

    private native static String native_getUuid();
}
