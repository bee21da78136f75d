/*
 * Wraps a native live-stream recorder. Java gathers settings and metadata for native prepare,
 * forwards raw or encoded audio and video frames, and mirrors the native lifecycle in an integer
 * status. Native events arrive through postEventFromNative and are re-posted to a handler on a
 * dedicated thread, which turns them into QoS codes and info or error listener calls. Network loss
 * seen by a connectivity broadcast or a native error starts a reconnect cycle: reconnect at once,
 * wait up to ten seconds for the network, or report a timeout. SD-card broadcasts and a free-space
 * check can stop the local file while streaming goes on. The expected order is constructor,
 * prepare, start, stop, release; release ends the handler thread.
 */
package live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import live.utils.DiskUtils;

public class RecordEngine implements DYMediaRecorderInterface {
    private static final String TAG = "ZC_JAVA_RecordEngine";

    public static final int VIDEO_CODEC_TYPE_AVC = 1;
    public static final int VIDEO_CODEC_TYPE_HEVC = 2;

    /**
     * How long handleDisconnected waits for a connectivity broadcast before the handler reports a
     * reconnect timeout: 10000 ms, ten seconds.
     */
    private static final int RECONNECT_TIMEOUT_MS = 10000;

    /**
     * Lifecycle code: 0 after construction or release, 2 after a successful prepare, 3 after a
     * successful start, 4 only while native_stopRecorder runs inside stop, and 5 after stop; 6 is
     * the value isPause tests and stop also accepts.
     */
    private int mStatus = 0;

    private IQOSListener mQOSListener = null;
    private long mNativeContext; // accessed by native methods
    private DYMediaRecorderInterfaceOnInfoListener mOnInfoListener;

    private EventHandler mEventHandler;
    private double mCurrentTime = 0;
    /**
     * True only when the last video prepare got a non-empty diskPath; it gates the free-space
     * check in pushVideoEncodedData.
     */
    private boolean mIsRecord = false;
    /**
     * Set once the local file has been stopped, by stop or by the disk check, so
     * native_stopDiskRecorder is not called again for the same file; prepare and start clear it.
     */
    private boolean isFileStoped;

    /**
     * True from the moment handleDisconnected acts until the handler receives
     * NP_MSG_RECONNECT_FINISHED; while it is set, further disconnect events return at once.
     */
    private boolean mIsReconnecting = false;
    /**
     * True while a disconnect waits for the network to return; handleReconnect acts only when it
     * is set and then clears it.
     */
    private boolean mIsReconnectPending = false;
    /**
     * Stream URL from the last prepare, reused by both reconnect paths.
     */
    private String mReconnectUrl = null;
    /**
     * Counts reconnect calls; getQoS reports the count and can reset it.
     */
    private int mDisConnectCount = 0;

    private long mFrameNum;
    private MyReceiver mBroadcastReceiver = null;
    private BroadcastReceiver mSDReceiver;
    /**
     * Guards mSDReceiver so listenSd never registers it twice and unListenSd never unregisters it
     * when it is not registered, which would throw.
     */
    private boolean mRegistered;
    /**
     * Kept by reference and read only inside getMetaData, so entries present when prepare runs are
     * the ones sent.
     */
    private Map<String, String> mMetadataMap;

    // Log level
    private static int LOG_LEVEL_ASSERT = 0;
    /**
     * Levels climb from ASSERT = 0: ERROR is 1, WARNING 2, INFO 3, DEBUG 4 and VERBOSE 5; log()
     * compares native levels against these.
     */
    private static int LOG_LEVEL_ERROR = LOG_LEVEL_ASSERT + 1;
    private static int LOG_LEVEL_WARNING = LOG_LEVEL_ERROR + 1;
    private static int LOG_LEVEL_INFO = LOG_LEVEL_WARNING + 1;
    private static int LOG_LEVEL_DEBUG = LOG_LEVEL_INFO + 1;
    private static int ELOG_LVL_VERBOSE = LOG_LEVEL_DEBUG + 1;

    private static boolean isLogEnable = true;
    /**
     * Evaluated once at class load; initHandler passes it to setVideoLogPath for the native
     * logger.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/douyu/logs/videolib";

    static {
        // Runs at class load, ahead of the constructor's native calls. The static log helpers
        // still check XEffectJniUtils.isLoad(), because calling a native method whose library is
        // not loaded throws UnsatisfiedLinkError.
        XEffectJniUtils.loaderJni();
    }

    /**
     * Takes effect only at the next prepare, where getMetaData copies the entries in.
     */
    public void setMetadata(Map<String, String> metaData) {
        mMetadataMap = metaData;
    }

    /**
     * Returns the negative native code on failure, leaving mStatus unchanged and no connectivity
     * receiver registered. On success it registers the receiver and sets status 2, which start
     * requires.
     */
    public int prepare(String url, String diskPath, final int codecId, final int width, final int height,
                       final int videoBps, final int frameRate,
                       int angle, int audioBps, final int channels, final int frequency,
                       final int flag1, final int flag2,
                       final int colorType, final int adaptive, final int rtmpType) {

        DYLog.log_w(TAG, "[prepare] ");
        // Reset on each prepare so a stale time from a previous session is not reported.
        mCurrentTime = 0.0;

        // DYMediaRecorder passes the stream URL first and the local file path (may be empty) second.
        File outputfile = TextUtils.isEmpty(diskPath) ? null : new File(diskPath).getAbsoluteFile();
        // Creates missing parent directories before the native side opens the output file.
        if (outputfile != null && !outputfile.getParentFile().exists()) {
            outputfile.getParentFile().mkdirs();
        }

        /**
         * 如果进行了两次prepare操作，需要重置上一次的状态
         */
        DiskUtils.reset();
        // A null or empty diskPath gives false. pushVideoEncodedData checks the disk only while
        // this is true.
        if (!TextUtils.isEmpty(diskPath)) {
            mIsRecord = true;
        } else {
            mIsRecord = false;
        }

        DYConstant.VIDEO_FRAMERATE = frameRate;
        // true adds the profile and level entries that the audio-only prepare leaves out.
        Map<String, String> metaDataMap = getMetaData(true);
        int count = metaDataMap.size();
        String[] keys = new String[count];
        String[] values = new String[count];
        int i = 0;
        // Flattens the map into two parallel arrays for JNI. keys[i] and values[i] always come
        // from the same entry, though HashMap order is unspecified. With no caller metadata, the
        // video path yields 9 entries, so both arrays have length 9.
        for (Iterator iter = metaDataMap.keySet().iterator(); iter.hasNext(); i++) {
            keys[i] = (String) iter.next();
            values[i] = metaDataMap.get(keys[i]);
        }

        mFrameNum = 0;
        // Cleared so the disk check can run again for the new file.
        isFileStoped = false;

        // Stored before the native call, so even a failed prepare replaces the URL used by later
        // reconnects.
        mReconnectUrl = url;
        int res = native_prepareRecorder(url, diskPath, codecId, width,
                height, videoBps, frameRate, angle,
                audioBps, channels, frequency, flag1,
                flag2, colorType, adaptive, rtmpType, keys, values);

        if (res < 0) {
            DYLog.log_e(TAG, "[prepare] native_prepareRecorder failed .res = " + res);
            return res;
        }

        // Reached only on success, so a failed prepare registers no connectivity receiver.
        registerReceiver();
        mStatus = 2;
        return 0;
    }

    /**
     * Audio-only counterpart with the same flow minus the video parameters, DiskUtils.reset and
     * the mIsRecord update. Its metadata has seven default entries instead of nine.
     */
    public int prepare(String url, String diskPath, final int audioBps, final int channels,
                       final int frequency, final int flag,
                       final int rtmpType) {

        DYLog.log_w(TAG, "[prepare audio live] ");
        mCurrentTime = 0.0;

        // DYMediaRecorder passes the stream URL first and the local file path (may be empty) second.
        File outputfile = TextUtils.isEmpty(diskPath) ? null : new File(diskPath).getAbsoluteFile();
        if (outputfile != null && !outputfile.getParentFile().exists()) {
            outputfile.getParentFile().mkdirs();
        }
        Map<String, String> metaDataMap = getMetaData(false);
        int count = metaDataMap.size();
        String[] keys = new String[count];
        String[] values = new String[count];
        int i = 0;
        for (Iterator iter = metaDataMap.keySet().iterator(); iter.hasNext(); i++) {
            keys[i] = (String) iter.next();
            values[i] = metaDataMap.get(keys[i]);
        }
        mFrameNum = 0;
        isFileStoped = false;

        mReconnectUrl = url;
        int res = native_prepareAudioRecorder(url, diskPath, audioBps, channels,
                frequency, flag, rtmpType, keys, values);

        if (res < 0) {
            DYLog.log_e(TAG, "[prepare] native_prepareAudioRecorder failed .res = " + res);
            return res;
        }

        registerReceiver();
        mStatus = 2;

        return 0;
    }

    /**
     * Counts every attempt, whether from callers or from handleDisconnected and handleReconnect,
     * before delegating; the native result is returned unchanged.
     */
    public int reconnect(String uploadUrl) {
        mDisConnectCount++;
        return native_reconnect(uploadUrl);
    }

    /**
     * Builds the metadata sent to native prepare. Defaults go in first and caller entries from
     * setMetadata next, so they replace same-named defaults. Timezone and start time go in last
     * and always reflect this call: a caller "dy_location" wins, but a caller "dy_timezone" is
     * overwritten.
     */
    private Map<String, String> getMetaData(boolean isVideo) {
        HashMap<String, String> metaDataMap = new HashMap<String, String>();

        metaDataMap.put("dy_app_version", DYConstant.APP_VERSION_CODE);
        metaDataMap.put("dy_device_model", android.os.Build.BRAND + " " + android.os.Build.MODEL
                + " " + android.os.Build.PRODUCT);
        metaDataMap.put("dy_os_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        metaDataMap.put("dy_network", DYConstant.APP_NETWORK_NAME + " " + DYConstant.APP_NETWORK_TYPE);
        metaDataMap.put("dy_location", "" + DYConstant.APP_LOCATION);

        if (isVideo) {
            metaDataMap.put("dy_profile", DYConstant.APP_X264_P);
            metaDataMap.put("dy_level", DYConstant.APP_X264_L);
        }
        if (mMetadataMap != null && mMetadataMap.size() > 0) {
            for (Map.Entry<String, String> entry : mMetadataMap.entrySet()) {
                metaDataMap.put(entry.getKey(), entry.getValue());
            } // end for each map entry
        }
        metaDataMap.put("dy_timezone", TimeZone.getDefault().getID());
        // Date.toString formats in the default time zone, the same zone recorded under
        // dy_timezone.
        metaDataMap.put("dy_live_start_time", new Date().toString());
        return metaDataMap;
    }

    /**
     * The status predicates only compare mStatus with the codes described at the field and make no
     * native call.
     */
    public boolean isUnknow() {
        return mStatus == 0;
    }

    public boolean isPrepare() {
        return mStatus == 2;
    }

    public boolean isRecording() {
        return mStatus == 3;
    }

    public boolean isPause() {
        return mStatus == 6;
    }

    public boolean isStop() {
        return mStatus == 5;
    }

    public boolean isSupportPauseAndResume() {
        return true;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * These static log controls do nothing, or return false, until the JNI library reports loaded,
     * so they can be called before or without it.
     */
    public static void setVideoLogEnable(boolean logEnable) {
        if (XEffectJniUtils.isLoad()) {
            native_setLogEnable(logEnable);
        }
    }

    public static boolean isVideoLogEnable() {
        if (XEffectJniUtils.isLoad()) {
            return native_getLogEnable();
        }
        return false;
    }

    public static void setVideoLogPath(String path) {
        if (XEffectJniUtils.isLoad()) {
            native_setLogPath(path);
        }
    }

    public static void Log_e(String tag, String message) {
        if (!XEffectJniUtils.isLoad()) {
            return;
        }

        // A fresh Exception's stack trace has this method at index 0, so index 1 is the caller
        // whose class, method and line go to the native logger.
        StackTraceElement[] elements = (new Exception()).getStackTrace();
        native_loge(tag, elements[1].getClassName(), elements[1].getMethodName(), elements[1].getLineNumber(), message);

    }

    /**
     * Same caller lookup as Log_e; only the native level function differs, as in the three methods
     * below.
     */
    public static void Log_w(String tag, String message) {
        if (!XEffectJniUtils.isLoad()) {
            return;
        }
        StackTraceElement[] elements = (new Exception()).getStackTrace();
        native_logw(tag, elements[1].getClassName(), elements[1].getMethodName(), elements[1].getLineNumber(), message);
    }

    public static void Log_i(String tag, String message) {
        if (!XEffectJniUtils.isLoad()) {
            return;
        }
        StackTraceElement[] elements = (new Exception()).getStackTrace();
        native_logi(tag, elements[1].getClassName(), elements[1].getMethodName(), elements[1].getLineNumber(), message);
    }

    public static void Log_d(String tag, String message) {
        if (!XEffectJniUtils.isLoad()) {
            return;
        }
        StackTraceElement[] elements = (new Exception()).getStackTrace();
        native_logd(tag, elements[1].getClassName(), elements[1].getMethodName(), elements[1].getLineNumber(), message);
    }

    public static void Log_v(String tag, String message) {
        if (!XEffectJniUtils.isLoad()) {
            return;
        }
        StackTraceElement[] elements = (new Exception()).getStackTrace();
        native_logv(tag, elements[1].getClassName(), elements[1].getMethodName(), elements[1].getLineNumber(), message);
    }


    /**
     * Acts only in status 2; from any other status res stays -1 and nothing native runs. The
     * SD-card receiver is registered only when native_start returns 0.
     */
    public int start() {
        DYLog.log_w(TAG, "[start] mStatus:" + mStatus);
        int res = -1;
        if (mStatus == 2) {
            mFrameNum = 0;
            isFileStoped = false;
            res = native_start(DYLivecore.INSTANCE().getContext());
            if (res == 0) {
                listenSd();
            }
        }
        DYLog.log_w(TAG, "[start] res = " + res);
        // Reset on every call, whether or not native start ran.
        mCurrentTime = 0.0;
        // Set only when native start succeeded, so isRecording() stays false after a skipped or
        // failed start.
        if (res == 0) {
            mStatus = 3;
        }

        return res;
    }

    /**
     * Only status 3 or 6 reaches native_stopRecorder; from other statuses res stays -1. Either way
     * the SD listener is removed and status ends at 5, so calling stop after prepare without start
     * still makes isStop true.
     */
    public int stop(boolean forceStop, boolean keepFile) {
        int res = -1;
        DYLog.log_w(TAG, "[stop] mStatus:" + mStatus);

        if (mStatus == 3 || mStatus == 6) {
            // Status 4 marks the native stop in progress; 5 replaces it before returning.
            mStatus = 4;
            res = native_stopRecorder(forceStop ? 1 : 0, keepFile ? 1 : 0);
            // Keeps pushVideoEncodedData from running the disk check and stopping the file a
            // second time.
            isFileStoped = true;
        }
        unListenSd();
        DYLog.log_w(TAG, "[stop] res = " + res);
        mStatus = 5;
        return res;
    }

    public void setBufferSeconds(int bufferSeconds) {
        native_setBufferSeconds(bufferSeconds);
    }

    public void resetBufferList() {
        native_resetBufferList();
    }

    /**
     * Media broadcasts carry file: URIs, and an IntentFilter without a data scheme does not match
     * intents that carry data, so these actions arrive only with the scheme added. The method is
     * synchronized on the same monitor as the push and reconnect methods.
     */
    public synchronized void listenSd() {
        if (mRegistered) {
            return;
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addDataScheme("file");
        DYLivecore.INSTANCE().getContext().registerReceiver(mSDReceiver, iFilter);
        mRegistered = true;
    }

    /**
     * Called from stop in every state; the guard makes unregisterReceiver run only for a receiver
     * this object registered.
     */
    public synchronized void unListenSd() {
        if (mRegistered) {
            DYLivecore.INSTANCE().getContext().unregisterReceiver(mSDReceiver);
        }
        mRegistered = false;
    }

    /**
     * Unregisters the connectivity receiver, stops with force and without keeping the file, sets
     * status 0, releases native state and ends the handler thread. unregisterReceiver throws when
     * the receiver was never registered, for example with no successful prepare, and the catch
     * turns that into a log line.
     */
    public int release() {
        DYLog.log_w(TAG, "[release] mStatus:" + mStatus);
        try {
            Context context = DYLivecore.INSTANCE().getContext();
            if (context != null) {
                context.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            DYLog.log_e(TAG, "unregister exception！");
        }
        stop(true, false);
        // Status 0 makes getRecordingTime return 0.0 and isUnknow true again.
        mStatus = 0;

        int res = native_release();
        // quitSafely, available from API 18, lets already-due messages run before the thread ends.
        // quit on older versions drops everything still queued, including a pending reconnect
        // timeout; messages sent after either call are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mEventHandler.getLooper().quitSafely();
        } else {
            mEventHandler.getLooper().quit();
        }
        DYLog.log_w(TAG, "[release] res:" + res);
        return res;
    }

    /**
     * Status 0 gives 0.0. Status 5 returns the cached value without a native call; any other
     * status asks native and caches the answer. For example, if polling returned 12.5 while
     * recording and stop followed, later calls return 12.5.
     */
    public double getRecordingTime() {
        if (mStatus == 0) {
            return 0.0;
        }

        if (mStatus == 5) {
            return mCurrentTime;
        }

        mCurrentTime = native_getRecordingTime();
        return mCurrentTime;
    }

    /**
     * Passes the level straight to native and returns its result; the constructor uses 2.
     */
    public int setLogLevel(int logLevel) {
        return native_setLogLeave(logLevel);
    }

    public void pushAudioData(byte[] buffer, final int sampleSize, long pts) {
        native_writeAudio(buffer, sampleSize, pts);
    }

    /**
     * Passes -1 for the four crop arguments and 0.0F for scale; only the frame data, length, pts
     * and size come from the caller.
     */
    public void pushVideoData(byte[] buffer, final int length, long pts, int width, int height) {
        native_writeVideo(buffer, length, pts,
                width, height, -1, -1, -1, -1, 0.0F);
    }

    /**
     * synchronized shares this object's monitor with pushVideoEncodedData, listenSd, unListenSd
     * and the reconnect handlers, so encoded audio and video writes never run at the same time.
     */
    public synchronized int pushAudioEncodedData(byte[] buffer,
                                                 int sampleSize, long pts,
                                                 int keyFrame) {

        return native_writeEncodecAudio(buffer, sampleSize, pts, keyFrame);
    }

    public synchronized int pushVideoEncodedData(byte[] buffer,
                                                 int sampleSize, long pts,
                                                 int keyFrame) {

        // The free-space check runs only after a file-backed video prepare and only until the file
        // is stopped. Stopping passes 1 and marks the file stopped, while the frame below still
        // goes to the stream.
        if (mIsRecord && !isFileStoped && DiskUtils.diskNotEnough(sampleSize)) {
            DYLog.log_i(TAG, "diskNotEnough is true");
            native_stopDiskRecorder(1);
            isFileStoped = true;
        }
        return native_writeEncodecVideo(buffer, sampleSize, pts, keyFrame);
    }

    public int getStatisticsInfos(long[] stats) {
        return native_getStatisticsInfo(stats);
    }

    /**
     * Copies the reconnect count before the native fill. For example, three reconnects followed by
     * getQoS(q, true) report 3, and the next call reports 0 unless another reconnect happened.
     */
    public int getQoS(DYSPQoS qos, boolean isResetDisCon) {
        qos.mDisconnectCount = mDisConnectCount;
        if (isResetDisCon) {
            mDisConnectCount = 0;
        }
        return native_getQoS(qos);
    }

    /**
     * Scales each fraction by 10000 and truncates to int, so x = 0.25 becomes 2500 and 0.33333
     * becomes 3333; the boolean becomes 1 or 0.
     */
    public int setRemoteVideoCoordinate(boolean remote, float x, float y, float w, float h) {
        return native_setRemoteVideoCoordinate(remote ? 1 : 0, (int) (x * 10000), (int) (y * 10000),
                (int) (w * 10000), (int) (h * 10000));
    }

    public int toggleWindow(int who) {
        return native_toggleWindow(who);
    }

    /**
     * Static, so it needs no instance; the native string is returned as is.
     */
    public static String genLinkMicAuthKey(String rid, int audioRate, long timestamp,
                                           int acodec, int vcodec, String channels) {
        return native_genLinkMicAuthKey(rid, audioRate, timestamp, acodec, vcodec, channels);
    }

    public static void glReadPixel4PBO(int width, int height) {
        native_glReadPixel4PBO(width, height);
    }

    public void pushData(byte[] buffer, int length) {
        native_writeData(buffer, length);
    }

    /**
     * The share controls delegate directly and return native codes; none of them checks or changes
     * mStatus.
     */
    public int startShare(String filePath) {
        return native_startShare(filePath);
    }

    public int stopShare() {
        return native_stopShare();
    }

    public int pauseShare() {
        return native_pauseShare();
    }

    public int resumeShare() {
        return native_resumeShare();
    }

    /**
     * Read on the handler thread in handleMessage; null turns QoS callbacks off.
     */
    public void setOnQOSListener(IQOSListener listener) {
        mQOSListener = listener;
    }

    /**
     * Replaces the logging MyOnInfoListener installed by initHandler; null suppresses info and
     * error callbacks.
     */
    public void setOnInfoListener(DYMediaRecorderInterfaceOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * initHandler runs first, so the event handler exists before native_setup is called and before
     * the log settings below reach native code.
     */
    public RecordEngine() {
        initHandler();
        mRegistered = false;

        // 监听SD卡的广播
        mSDReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                DYLog.log_i(TAG, "action:" + action);
                if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                    // sd卡被移除或者被拔出的时候,需要通知JNI,停止文件写入并且保存文件
                    native_stopDiskRecorder(0);
                } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

                }
            }
        };

        setLogLevel(2);
        setVideoLogEnable(true);
    }

    /**
     * The looper thread starts before the handler is built, and getLooper blocks until that looper
     * exists. native_setup receives a WeakReference, so native code holding it does not keep this
     * engine reachable.
     */
    void initHandler() {
        setOnInfoListener(new MyOnInfoListener());

        HandlerThread mHandlerThread = new HandlerThread("RecordEngine");
        mHandlerThread.start();

        mEventHandler = new EventHandler(this, mHandlerThread.getLooper());
        native_setup(new WeakReference<RecordEngine>(this), DYLivecore.INSTANCE().getContext());

        RecordEngine.setVideoLogPath(PATH);
        DYLog.log_e(TAG, "VideoLib Version:" + DYConstant.VIDEOLIB_VERSION);
    }

    private native int native_setLogLeave(int level);

    private native int native_setup(Object weakThis, Context context);

    private native int native_prepareAudioRecorder(String url, String diskPath,
                                                   final int audioBps, final int channels,
                                                   final int frequency, final int flag,
                                                   final int rtmpType, String[] k, String[] v);

    private native int native_prepareRecorder(String url, String diskPath, final int codecId, final int width,
                                              final int height, final int videoBps, final int frameRate,
                                              int angle, int audioBps, final int channels, final int frequency,
                                              final int flag1, final int flag2,
                                              final int colorType, final int adaptive, final int rtmpType, String[] k, String[] v);

    private native int native_reconnect(String uploadUrl);

    private native int native_start(Context context);

    private native int native_stopRecorder(int forceStop, int keepFile);

    private native int native_stopDiskRecorder(int forceStop);

    private native double native_getRecordingTime();

    private native int native_writeAudio(byte[] buffer, final int sampleSize, long pts);

    private native int native_writeVideo(byte[] buffer, final int length, long pts, int width, int height, int cropX, int cropY, int cropW, int cropH, float scale);

    private native int native_writeData(byte[] buffer, int length);

    private native int native_writeEncodecAudio(byte[] buffer,
                                                int sampleSize, long pts,
                                                int keyFrame);

    private native int native_writeEncodecVideo(byte[] buffer,
                                                int sampleSize, long pts,
                                                int keyFrame);

    private native int native_getStatisticsInfo(long[] stats);

    private native int native_getQoS(DYSPQoS qos);

    private native int native_setRemoteVideoCoordinate(int enable, int x, int y, int width, int height);

    private native int native_toggleWindow(int who);

    private native int native_startShare(String filePath);

    private native int native_stopShare();

    private native int native_pauseShare();

    private native int native_resumeShare();

    private native int native_setBufferSeconds(int bufferSeconds);

    private native int native_resetBufferList();

    private native int native_release();

    private static native void native_setLogEnable(boolean enable);

    private static native boolean native_getLogEnable();

    private static native void native_setLogPath(String path);

    private static native void native_loge(String tag, String className, String methodName, long lineNum, String msg);

    private static native void native_logw(String tag, String className, String methodName, long lineNum, String msg);

    private static native void native_logi(String tag, String className, String methodName, long lineNum, String msg);

    private static native void native_logd(String tag, String className, String methodName, long lineNum, String msg);

    private static native void native_logv(String tag, String className, String methodName, long lineNum, String msg);

    private static native String native_genLinkMicAuthKey(String rid, int audioRate, long timestamp, int acodec, int vcodec, String channels);

    private static native void native_glReadPixel4PBO(int width, int height);

    /**
     * Called by native code with the WeakReference given to native_setup. A cleared reference
     * drops the event. Otherwise the event is queued to the handler thread, so listeners run there
     * rather than on the native caller's thread.
     */
    private static void postEventFromNative(Object mediarecorder_ref,
                                            int what, int arg1, int arg2, Object obj) {
        RecordEngine mr = (RecordEngine) ((WeakReference) mediarecorder_ref).get();
        DYLog.log_w(TAG, "[postEventFromNative] what:" + what + ",arg1:" + arg1 + ",arg2:" + arg2 + ",c:" + mr);
        if (mr == null) {
            DYLog.log_e(TAG, "[postEventFromNative] RecordEngine is null");
            return;
        }

        if (mr.mEventHandler != null) {
            Message m = mr.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mr.mEventHandler.sendMessage(m);
        } else {
            DYLog.log_e(TAG, "[postEventFromNative] mEventHandler is null");
        }
    }

    /**
     * Registered by registerReceiver without a handler, so it runs on the app's main thread. A
     * mobile or Wi-Fi connection resumes a pending reconnect, other connected types are ignored,
     * and no active connection starts the disconnect handling.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm == null) {
                    return;
                }

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                if (isConnected) {
                    DYLog.log_i(TAG, "isConnected(): true net type: " + activeNetwork.getTypeName());
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_WIFI: {
                            handleReconnect();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    DYLog.log_i(TAG, "isConnected(): false");
                    handleDisconnected();
                }
            }
        }
    }

    /**
     * The receiver object is created once and reused across prepares. The filter string equals
     * ConnectivityManager.CONNECTIVITY_ACTION, the action MyReceiver checks. Failures are logged,
     * not thrown, so prepare still returns 0.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new MyReceiver();
            }

            Context context = DYLivecore.INSTANCE().getContext();
            if (context != null) {
                context.registerReceiver(mBroadcastReceiver, filter);
            }
        } catch (Exception e) {
            DYLog.log_e(TAG, "register exception！");
        }
    }

    /**
     * Reached from a broadcast with no connection or from a native RTMP error -105. If a cycle is
     * already running it returns. Otherwise it marks one running and reconnects at once if the
     * network is already up again. Failing that, it marks the reconnect pending and schedules the
     * timeout that handleReconnect cancels.
     */
    private synchronized void handleDisconnected() {
        DYLog.log_i(TAG, "handleDisconnected");
        if (mIsReconnecting) {
            DYLog.log_i(TAG, "mIsReconnecting=true");
            return;
        }

        mIsReconnecting = true;

        Context appContext = DYLivecore.INSTANCE().getContext();
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                if (mReconnectUrl != null) {
                    DYLog.log_i(TAG, "net is already connected, reconnect now");
                    reconnect(mReconnectUrl);
                } else {
                    DYLog.log_w(TAG, "mReconnectUrl=null");
                }
                return;
            }
        }

        // Pending lets the next mobile or Wi-Fi broadcast call handleReconnect; if none arrives
        // within 10000 ms, the handler reports the timeout.
        mIsReconnectPending = true;
        if (mEventHandler != null) {
            DYLog.log_i(TAG, "send a reconnect timeout message");
            mEventHandler.sendEmptyMessageDelayed(NP_MSG_RECONNECT_TIMEOUT, RECONNECT_TIMEOUT_MS);
        }
    }

    /**
     * Does nothing unless a disconnect is pending, so ordinary connectivity broadcasts during
     * streaming trigger no reconnect. The timeout is removed first, so one outage cannot produce
     * both a reconnect and a timeout report.
     */
    private synchronized void handleReconnect() {
        DYLog.log_i(TAG, "handleReconnect()");
        if (!mIsReconnectPending) {
            DYLog.log_i(TAG, "mIsReconnectPending=false");
            return;
        }

        if (mEventHandler != null) {
            mEventHandler.removeMessages(NP_MSG_RECONNECT_TIMEOUT);
        }

        if (mReconnectUrl != null) {
            DYLog.log_i(TAG, "net is connected, reconnect now");
            reconnect(mReconnectUrl);
        } else {
            DYLog.log_w(TAG, "mReconnectUrl=null");
        }

        // Cleared after the attempt; mIsReconnecting stays set until native code posts
        // NP_MSG_RECONNECT_FINISHED.
        mIsReconnectPending = false;
    }

    /**
     * Runs on the RecordEngine handler thread and reads the outer engine's listeners and flags
     * directly.
     */
    private class EventHandler extends Handler {
        private RecordEngine mRecordEngine;

        public EventHandler(RecordEngine engine, Looper looper) {
            super(looper);
            mRecordEngine = engine;
        }

        @Override
        public void handleMessage(Message msg) {
            DYLog.log_d(TAG, "handleMessage:" + msg.what + ",msg.arg1:" + msg.arg1);
            switch (msg.what) {
                case NP_MSG_RTMP_ERROR:
                    // -105 counts as a network loss and is not passed to listeners. Other RTMP
                    // errors map -100, -107 and -1 to QoS codes 1, 6 and 5, other values send no
                    // QoS message, and all of them reach onError.
                    if (msg.arg1 == -105) {
                        handleDisconnected();
                        return;
                    } else {
                        if (mQOSListener != null) {
                            if (msg.arg1 == -100) {
                                mQOSListener.onMessage(1, msg.arg2);
                            } else if (msg.arg1 == -107) {
                                mQOSListener.onMessage(6, msg.arg2);
                            } else if (msg.arg1 == -1) {
                                mQOSListener.onMessage(5, msg.arg2);
                            }
                        }

                        if (mOnInfoListener != null) {
                            mOnInfoListener.onError(msg.arg1, msg.arg2);
                        }
                        return;
                    }

                // A timeout reports the same QoS code 6 and error -107 as an RTMP -107 error, with
                // extra 0.
                case NP_MSG_RECONNECT_TIMEOUT:
                    if (mQOSListener != null) {
                        mQOSListener.onMessage(6, 0);
                    }
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onError(-107, 0);
                    }
                    return;
                case NP_MSG_RECONNECT_FINISHED:
                    mIsReconnecting = false; // allow next disconnect event

                    // also fall through

                case 108:
                case 122:
                case 124:
                    // These info events, reconnect finished included, pass what, arg1 and arg2 to
                    // onInfo unchanged.
                    DYLog.log_i(TAG, "onInfo type:" + msg.what + " what:" + msg.arg1 + ",extra:" + msg.arg2);
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(msg.what, msg.arg1, msg.arg2);
                    }
                    return;
                // Network errors map -101, -105 and -1 to QoS codes 2, 4 and 7 and go to onInfo
                // with what 120, not to onError. Unlike the RTMP case, -105 here starts no
                // reconnect handling.
                case NP_MSG_NET_ERROR:
                    if (mQOSListener != null) {
                        if (msg.arg1 == -101) {
                            mQOSListener.onMessage(2, msg.arg2);
                        } else if (msg.arg1 == -105) {
                            mQOSListener.onMessage(4, msg.arg2);
                        } else if (msg.arg1 == -1) {
                            mQOSListener.onMessage(7, msg.arg2);
                        }
                    }
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(msg.what, msg.arg1, msg.arg2);
                    }
                    return;
                case NP_MSG_RECORDER_START:
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onStartRecorder();
                    }
                    return;
                case NP_MSG_RECORDER_STOP:
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onStopRecorder();
                    }
                    return;
                default:
                    return;
            }
        }
    }

    // Event codes posted from native code
    private static final int NP_MSG_RECORDER_START = 101;
    private static final int NP_MSG_RECORDER_STOP = 102;
    private static final int NP_MSG_RTMP_ERROR = 109;
    private static final int NP_MSG_NET_ERROR = 120;
    private static final int NP_MSG_RECONNECT_FINISHED = 125;
    /**
     * Unlike the other codes, this one is sent by handleDisconnected itself as a delayed empty
     * message and removed by handleReconnect.
     */
    private static final int NP_MSG_RECONNECT_TIMEOUT = 126;

    /**
     * Decodes the bytes with the platform default charset and routes by level. Anything at or
     * below 1, negatives included, logs as error; 2 to 5 use their own level; above 5 is dropped.
     * For example, level 3 logs as info under tag liblive.
     */
    private static void log(int logLevel, byte[] msg) {
        String logMsg = new String(msg);
        if (logLevel <= LOG_LEVEL_ERROR) {
            DYLog.log_e("liblive", logMsg);
        } else if (logLevel == LOG_LEVEL_WARNING) {
            DYLog.log_w("liblive", logMsg);
        } else if (logLevel == LOG_LEVEL_INFO) {
            DYLog.log_i("liblive", logMsg);
        } else if (logLevel == LOG_LEVEL_DEBUG) {
            DYLog.log_d("liblive", logMsg);
        } else if (logLevel == ELOG_LVL_VERBOSE) {
            DYLog.log_v("liblive", logMsg);
        }
    }

    /**
     * Default listener installed by initHandler; it only logs, and getBundleExtra returns null.
     */
    class MyOnInfoListener implements DYMediaRecorderInterfaceOnInfoListener {
        @Override
        public void onStartRecorder() {
            DYLog.d(TAG, "onStartRecorder ");
        }

        @Override
        public void onStopRecorder() {
            DYLog.log_d(TAG, "onStopRecorder");
        }

        @Override
        public void onInfo(int what, int arg1, int arg2) {
            DYLog.log_d(TAG, "onInfo type:" + what + " what:" + arg1 + ",extra:" + arg2);
        }

        @Override
        public void onError(int what, int extra) {
            DYLog.e(TAG, "onError what:" + what + ",extra:" + extra);
        }

        @Override
        public Bundle getBundleExtra(String cataTag) {
            DYLog.e(TAG, "getBundleExtra key:" + cataTag);
            return null;
        }

    }
}
