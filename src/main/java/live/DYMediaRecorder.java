/*
 * Runs a live push session by wiring capture controllers to a RecordEngine that takes encoded
 * video, encoded audio and small side-channel data blobs. Hardware encoder output reaches two
 * IEncoderListener fields. They copy each MediaCodec buffer into a reusable array, rebase its time
 * on the static mFirstPts and tag it as config, key frame or other before pushing it to the
 * engine. The expected order is setGLSurfaceView (LIVE only), setParameters, prepare, start, then
 * stop and release; mState blocks late encoder output once stopped. QoS maps and dot reports
 * combine engine QoS snapshots with mDotInfo and go out through QosManager and DotHeart.
 */
package live;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.dy.livebusiness.QosCallback;
import com.dy.livebusiness.QosManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.bean.Size;
import live.bean.WatermarkBean;
import live.callback.IQosCallback;
import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.common.controller.ISourceListener;
import live.common.controller.audio.GameAudioController;
import live.common.controller.audio.IAudioController;
import live.common.controller.audio.ScreenAudioController;
import live.common.controller.video.CameraVideoController;
import live.common.controller.video.IVideoController;
import live.common.controller.video.ScreenVideoController;
import live.common.encoder.IEncoderListener;
import live.common.media.MediaCodecHelper;
import live.common.media.MediaType;
import live.jni.JniOpenGLES;
import live.utils.DYUtils;
import live.utils.SystemUtils;

import org.json.JSONObject;

/**
 * mType is fixed at construction. It selects which controllers setParameters builds, which
 * RecordEngine.prepare call prepare makes, and the start order used by start.
 */
public class DYMediaRecorder {
    /**
     * Transport selector passed through to RecordEngine.prepare. Any value above TCP makes an
     * engine error -100 reach the app listener as -108 (see MROnInfoListener.onError).
     */
    public static final int RTMP_TYPE_TCP = 0;
    public static final int RTMP_TYPE_QUIC = 1;
    public static final int RTMP_TYPE_SRT = 2;

    private static final String TAG = "DYMediaRecorder";
    /**
     * Shared by every instance: the microsecond base subtracted from every presentation time. -1
     * means unset; stop and release put it back to -1 for all instances at once.
     */
    private static long mFirstPts = -1L;
    /**
     * Annex-B start codes; checkStartCode compares against them to find where the NAL header byte
     * sits in externally pushed video.
     */
    private static final byte[] AVC_START_CODE_3 = {0x00, 0x00, 0x01};
    private static final byte[] AVC_START_CODE_4 = {0x00, 0x00, 0x00, 0x01};

    /**
     * Encoder callbacks drop their output once this is STOP. pauseDYAudioModule and
     * resumeDYAudioModule switch the controller only in START or PAUSE.
     */
    private State mState = State.NONE;
    /**
     * Guards only the two encoder error callbacks; the public lifecycle methods synchronize on the
     * instance instead.
     */
    private Object mLock = new Object();

    private RecordEngine mRecordEngine;
    private IVideoController mVideoController;
    private IAudioController mAudioController;
    private VideoConfiguration mVideoConfiguration;
    private AudioConfiguration mAudioConfiguration;
    private int mVideoAngle;
    private String mRtmpUrl;
    private String mDiskPath;
    private WatermarkBean mWaterMarkBean;
    /**
     * Set after the first SPS or PPS unit of an external stream is pushed as config. Later SPS/PPS
     * units go out as ordinary frames until start or stop clears it.
     */
    private boolean mHasSendSPSPPS = false;
    /**
     * Reusable copy targets for encoder output. They only grow, so one may be longer than the
     * current packet; the length passed to the engine is what bounds the data.
     */
    private byte[] mVideoByteBuffer = null;
    private byte[] mAudioByteBuffer = null;
    private DYGLCameraView mGLSurfaceView;
    private int mMaxDBValue = 0;
    /**
     * Latest 0..100 input level from dbValueCallback, computed only for AUDIO_LIVE; stop resets it
     * to 0.
     */
    private int mCurDBValue = 0;

    private IQosCallback mQosCallback;
    private Map<String, String> mQosMap;
    private Map<String, String> mDotInfo;
    private DotHeart mDotHeart;
    /**
     * start() stores the wall-clock start in ms here; onStartRecorder turns it into elapsed
     * startup time, and any non-bitrate onInfo event zeroes it.
     */
    private long mStartTime;
    /**
     * Created on first use and refreshed in place by every getExtQoS call.
     */
    private DYExtQoS mDYExtQoS;
    private int mRtmpType = RTMP_TYPE_TCP;

    private MediaFormat mVideoMediaFormat;
    private MediaFormat mAudioMediaFormat;
    private IQOSListener mQOSListener = null;
    private DYMediaRecorderInterfaceOnInfoListener mInfolistener = null;
    /**
     * NV12 output for the software-encode path, width*height*3/2 bytes: 1280x720 needs 1382400.
     */
    private byte[] mRGBAToYUVData = null;
    private Type mType;
    private boolean mMicEnable;
    private boolean mVoipEnable = false;
    private Bitmap mPrivacyBitmap = null;
    private boolean mPrivacyEnable = false;
    /**
     * Privacy cover scaled to the frame size as RGBA. It is cached with the Bitmap it came from,
     * mPrivacyRGBABitmap, so it is rebuilt only when the frame size or the bitmap changes.
     */
    private byte[] mPrivacyRGBA = null;
    private Bitmap mPrivacyRGBABitmap = null;
    private boolean mIsMuxer = false;
    private MuxerInfoListener mMuxerInfoListener;
    private boolean mIsIFrame = false;
    /**
     * Receives the hardware video encoder's output. In hardware modes start() starts only the
     * video controller, so the format callback here is what starts audio capture and the engine.
     */
    private IEncoderListener mDYVideoEncoderListener = new IEncoderListener() {
        @Override
        public void onEncodeOutputFormat(MediaType mediaType, MediaFormat format) {
            DYLog.log_w(TAG, mediaType + " -- OutputFormatChange : " + format);
            // The first output format means the encoder is ready; audio starts with the current
            // mic setting, and the engine starts after it.
            mVideoMediaFormat = format;
            if (mAudioController != null) {
                mAudioController.enableMic(mMicEnable);
                mAudioController.start();
            }
            if (mRecordEngine != null) {
                mRecordEngine.start();
            }
        }

        @Override
        public void onEncodeData(MediaType mediaType, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // After stop, late encoder output is dropped instead of being pushed into a stopped
            // engine.
            if (mState == State.STOP) {
                return;
            }
            if (byteBuffer == null || bufferInfo == null) {
                return;
            }
            int len = bufferInfo.size;
            // Reallocates only when the packet is larger than the buffer: a 4000-byte buffer is
            // kept for a later 3000-byte packet.
            if (mVideoByteBuffer == null || mVideoByteBuffer.length < len) {
                mVideoByteBuffer = new byte[len];
            }
            // Limit comes before position because Buffer.position throws if the new position lies
            // beyond the current limit. Together the two calls expose exactly bytes [offset,
            // offset+size).
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.get(mVideoByteBuffer, 0, len);
            // Rebases onto the shared start time, and a packet stamped before the base clamps to
            // 0. With presentationTimeUs 5,000,000 and base 4,200,000 the stamp is 800,000.
            long stamp = bufferInfo.presentationTimeUs - mFirstPts;
            if (stamp < 0) {
                stamp = 0;
            }
            // 2 for codec config, 1 for a plain key frame, 0 otherwise (see getEncodeFlag).
            int flag = getEncodeFlag(bufferInfo);
            if (mRecordEngine != null) {
                mRecordEngine.pushVideoEncodedData(mVideoByteBuffer, len, stamp, flag);
            }
        }

        @Override
        public void onEncodeError(MediaType mediaType, int errorCode, Exception e) {
            // Error callbacks can arrive from encoder threads; the lock serializes the listener
            // calls made from them.
            synchronized (mLock) {
                DYLog.log_e(TAG, e);
                if (mQOSListener != null) {
                    // Encoder error codes map to numeric QoS messages: -203 to 12 and -202 to 14.
                    // Other codes are only logged.
                    if (errorCode == -203) {
                        mQOSListener.onMessage(12, 0);
                    }
                    if (errorCode == -202) {
                        mQOSListener.onMessage(14, 0);
                    }
                }
                // Only error -203, and only while the configured MIME is HEVC, reaches the app
                // listener, as error -1000.
                if (mInfolistener != null && errorCode == -203) {
                    if (mVideoConfiguration != null && TextUtils.equals(mVideoConfiguration.getMime(), MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        // HEVC 编码出错时通知上层
                        mInfolistener.onError(-1000, 0);
                    }
                }
            }
        }

        @Override
        public void onEncodeRelease(MediaType mediaType) {

        }
    };

    /**
     * Receives the audio encoder's output. Unlike the video listener, its format callback only
     * records the format and starts nothing.
     */
    private IEncoderListener mDYAudioEncoderListener = new IEncoderListener() {
        @Override
        public void onEncodeOutputFormat(MediaType mediaType, MediaFormat format) {
            if (mediaType == MediaType.AUDIO) {
                DYLog.log_w(TAG, mediaType + " -- OutputFormatChange : " + format);
                mAudioMediaFormat = format;
            }
        }

        @Override
        public void onEncodeData(MediaType mediaType, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Same stop gate as the video path.
            if (mState == State.STOP) {
                return;
            }
            if (byteBuffer == null || bufferInfo == null) {
                return;
            }
            int len = bufferInfo.size;
            // Same grow-only reuse as the video buffer.
            if (mAudioByteBuffer == null || mAudioByteBuffer.length < len) {
                mAudioByteBuffer = new byte[len];
            }
            // Limit before position, as in the video path, so exactly bytes [offset, offset+size)
            // are read.
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.get(mAudioByteBuffer, 0, len);
            // Audio uses the same shared base as video, so both streams sit on one timeline;
            // negative values clamp to 0.
            long stamp = bufferInfo.presentationTimeUs - mFirstPts;
            if (stamp < 0) {
                stamp = 0;
            }
            // Each audio packet gives the voice-change heartbeat a chance to fire, using the
            // packet's rebased time in microseconds.
            pushVoiceInfoLoop(stamp, (byte) 18);
            // Audio config buffers get flag 2 just like video ones.
            int flag = getEncodeFlag(bufferInfo);
            if (mRecordEngine != null) {
                mRecordEngine.pushAudioEncodedData(mAudioByteBuffer, len, stamp, flag);
            }
        }

        @Override
        public void onEncodeError(MediaType mediaType, int errorCode, Exception e) {
            synchronized (mLock) {
                DYLog.log_e(TAG, e);
                if (mQOSListener != null) {
                    // Audio error codes map to QoS messages: -205 to 13 and -204 to 15.
                    if (errorCode == -205) {
                        mQOSListener.onMessage(13, 0);
                    }
                    if (errorCode == -204) {
                        mQOSListener.onMessage(15, 0);
                    }
                }
            }
        }

        @Override
        public void onEncodeRelease(MediaType mediaType) {

        }
    };

    /**
     * Kept so that setParameters can replay text marks onto a controller or view that is attached
     * after setTextMark.
     */
    private List<WatermarkBean> mTextmarkBeanList = null;

    /**
     * The engine is created here, so setOnInfoListener and the log settings work before
     * setParameters. The mic starts enabled, and mMaxDBValue starts at -1.
     */
    public DYMediaRecorder(Type type) {
        mType = type;
        mRecordEngine = new RecordEngine();
        mMaxDBValue = -1;
        mMicEnable = true;
        BaselineWhiteList.INSTANCE().init();
        // DotHeart's log callback is static, so each new recorder replaces the previous one.
        DotHeart.setCallback(new DotHeart.ILogCallback() {
            @Override
            public void i(String tag, String info) {
                DYLog.log_i(tag, info);
            }
        });
    }

    /**
     * Fans one QoS listener out to the view, the engine and this class. Passing null clears all
     * three, which releaseQosManager relies on.
     */
    private void setOnQOSListener(IQOSListener listener) {
        mQOSListener = listener;
        if (mGLSurfaceView != null) {
            mGLSurfaceView.setOnQOSListener(listener);
        }
        if (mRecordEngine != null) {
            mRecordEngine.setOnQOSListener(listener);
        }
    }

    /**
     * Ignored after release (engine gone) or for a null listener. The wrapper times startup,
     * applies bitrate adjustments and remaps fallback errors before anything reaches the app. It
     * also sets up QosManager from the listener's bundle, creates the dot heart and installs the
     * QoS fan-out.
     */
    public void setOnInfoListener(DYMediaRecorderInterfaceOnInfoListener listener) {
        if (mRecordEngine == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        mInfolistener = new MROnInfoListener(listener);
        mRecordEngine.setOnInfoListener(mInfolistener);

        // for Qos info
        initQosManager(listener);

        // for dot
        initDotHeart();

        // Each QoS message goes both to QosManager and out as a one-off error dot.
        setOnQOSListener(new IQOSListener() {
            @Override
            public void onMessage(int msg, int val) {
                // send to qos
                QosManager.getInstance().pushSingleMessage(msg, val);
                // send to dot
                sendSingleDot(msg, val);
            }
        });
    }

    /**
     * Inner wrapper around the app listener. It reads and writes the recorder's mStartTime,
     * mDotHeart and controllers directly.
     */
    class MROnInfoListener implements DYMediaRecorderInterfaceOnInfoListener {
        DYMediaRecorderInterfaceOnInfoListener mListener;

        public MROnInfoListener(DYMediaRecorderInterfaceOnInfoListener listener) {
            mListener = listener;
        }

        @Override
        public void onStartRecorder() {
            // Turns the start timestamp into elapsed milliseconds: start at 1,000,000 and a report
            // at 1,000,850 give 850.
            mStartTime = System.currentTimeMillis() - mStartTime;
            if (mListener != null) {
                mListener.onStartRecorder();
            }
            if (mDotHeart != null) {
                try {
                    JSONObject dot = new JSONObject();
                    // The start dot carries the common fields without running statistics, plus the
                    // startup time.
                    setDotElement(dot, false);
                    dot.put("is_err", 0);
                    dot.put("stime", (int) mStartTime);
                    dot.put("ec", 0);
                    dot.put("d_ec", 0);
                    mDotHeart.sendDot(DotHeart.DOT_REPORT_ID_START_PUSH, dot);
                } catch (Exception e) {
                    DYLog.log_e(TAG, e.toString());
                }
            }
        }

        @Override
        public void onStopRecorder() {
            if (mListener != null) {
                mListener.onStopRecorder();
            }
        }

        @Override
        public void onInfo(int arg0, int arg1, int arg2) {
            // Event 124 carries a new target bitrate in arg1 and the current one in arg2. arg1
            // goes to the video controller, both are sent as an adaptive-bitrate dot, and the app
            // listener never sees the event.
            if (arg0 == 124) {
                if (mVideoController != null) {
                    mVideoController.setBitRate(arg1);
                }
                onVideoBitrateChanged(arg1, arg2);
            } else {
                // Every other info event zeroes mStartTime before it is forwarded.
                mStartTime = 0;
                if (mListener != null) {
                    mListener.onInfo(arg0, arg1, arg2);
                }
            }
        }

        @Override
        public void onError(int arg0, int arg1) {
            if (mListener != null) {
                // With QUIC or SRT selected, error -100 reaches the app as -108; over TCP it stays
                // -100.
                if (mRtmpType > 0 && arg0 == -100) {
                    DYLog.log_w(TAG, "Fallback from mRtmpType(" + mRtmpType + ") to tcp");
                    arg0 = -108;
                }
                mListener.onError(arg0, arg1);
            }
        }

        @Override
        public Bundle getBundleExtra(String key) {
            // Unlike the other callbacks this doesn't check mListener; setOnInfoListener never
            // wraps a null listener.
            return mListener.getBundleExtra(key);
        }
    }

    /**
     * Same as the full overload with TCP transport.
     */
    public void setParameters(String rtmpUrl,
                              String diskPath,
                              int videoAngle,
                              VideoConfiguration videoConfiguration,
                              AudioConfiguration audioConfiguration) {
        setParameters(rtmpUrl, diskPath, videoAngle, videoConfiguration, audioConfiguration, RTMP_TYPE_TCP);
    }

    /**
     * Stores the session settings and builds controllers for mType. For LIVE, setGLSurfaceView
     * must be called first or this throws. EXTERNALDATA_LIVE stores the values and builds nothing.
     * Watermarks, text marks and the privacy cover set earlier are replayed onto the new targets,
     * so their setters may be called before or after this method.
     */
    public void setParameters(String rtmpUrl,
                              String diskPath,
                              int videoAngle,
                              VideoConfiguration videoConfiguration,
                              AudioConfiguration audioConfiguration,
                              int rtmpType) {
        DYLog.log_d(TAG, "setParameters : " + videoConfiguration
                + ", " + audioConfiguration + ", rtmpType = " + rtmpType);
        if (mType == null) {
            throw new RuntimeException("DYMediaRecorder --> setParameters --> mType can't null!");
        }
        mRtmpUrl = rtmpUrl;
        mDiskPath = diskPath;
        mVideoAngle = videoAngle;
        mVideoConfiguration = videoConfiguration;
        mAudioConfiguration = audioConfiguration;
        mRtmpType = rtmpType;

        // External-data sessions push already-encoded data, so they need no capture controllers,
        // watermark routing or privacy cover.
        if (mType == Type.EXTERNALDATA_LIVE) {
            return;
        }
        if (mVideoConfiguration != null) {
            if (mType == Type.LIVE) {
                if (mGLSurfaceView == null) {
                    throw new RuntimeException("DYMediaRecorder --> setParameters --> mGLSurfaceView can't null!");
                }
                // Software encoding: there is no video controller. The view hands raw RGBA frames
                // to mFrameDatalistener, which converts them to NV12 and pushes them to the
                // engine.
                if (mVideoConfiguration != null
                    && !mVideoConfiguration.isHwEncode()) {  // 软编码时走RGBA数据逻辑
                    mVideoController = null;
                    mGLSurfaceView.setDataListener(mFrameDatalistener); //直接暴露rgba数据
                } else {
                    // Hardware encoding: the controller encodes from the view's renderer and
                    // reports through mDYVideoEncoderListener.
                    mVideoController = new CameraVideoController(mGLSurfaceView.getRenderer(), mVideoConfiguration);
                    mVideoController.setEncodeListener(mDYVideoEncoderListener);
                }

            } else if (mType == Type.SCREEN) {
                mVideoController = new ScreenVideoController(mVideoConfiguration);
                mVideoController.setEncodeListener(mDYVideoEncoderListener);
            } else {
                // AUDIO_LIVE gets no video controller even when a video configuration is given.
                mVideoController = null;
            }
        }
        // 水印传递
        if (mType == Type.SCREEN) {
            // 投屏水印图片
            if (mWaterMarkBean != null && mVideoController != null) {
                // SCREEN marks go to the controller because no GL view is involved.
                mVideoController.setWaterMark(mWaterMarkBean);
            }
            // 投屏水印文本
            if (mTextmarkBeanList != null && mVideoController != null) {
                mVideoController.setTextMark(mTextmarkBeanList);
            }

        } else {
            // For other types the marks go to the GL view.
            if (mWaterMarkBean != null && mGLSurfaceView != null) {
                mGLSurfaceView.setWaterMark(mWaterMarkBean);
            }

            if (mTextmarkBeanList != null && mGLSurfaceView != null) {
                mGLSurfaceView.setTextMark(mTextmarkBeanList);
            }
        }

        // SCREEN uses GameAudioController, and LIVE and AUDIO_LIVE use ScreenAudioController. Each
        // feeds mDYAudioSourceListener for level metering and mDYAudioEncoderListener for output.
        if (mType == Type.SCREEN) {
            if (audioConfiguration != null) {
                mAudioController = new GameAudioController(audioConfiguration);
                mAudioController.setEncodeListener(mDYAudioEncoderListener);
                mAudioController.setSourceListener(mDYAudioSourceListener);

            }
        } else {
            if (audioConfiguration != null) {
                mAudioController = new ScreenAudioController(audioConfiguration);
                mAudioController.setEncodeListener(mDYAudioEncoderListener);
                mAudioController.setSourceListener(mDYAudioSourceListener);
            }
        }

        // 私密模式封面图片
        if (mType == Type.SCREEN) {
            if (null != mPrivacyBitmap && mVideoController != null) {
                mVideoController.setPrivacyBitmap(mPrivacyBitmap);
            }
        } else {
            // Only hardware-encoded LIVE gets the cover through its controller; software LIVE
            // applies it per frame in mFrameDatalistener.
            if (mType == Type.LIVE) {
                if (mVideoConfiguration != null && mVideoConfiguration.isHwEncode()) {
                    if (mVideoController != null) {
                        if (null != mPrivacyBitmap) {
                            mVideoController.setPrivacyBitmap(mPrivacyBitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * For LIVE this must come before setParameters, which reads the view.
     */
    public void setGLSurfaceView(DYGLCameraView view) {
        this.mGLSurfaceView = view;
    }

    public DYGLCameraView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void setQosCallback(IQosCallback callback) {
        mQosCallback = callback;
    }

    /**
     * Supplies key_rid, key_did, key_cv, key_spc and key_cdn to the dot builders. It must be set
     * before setOnInfoListener for initDotHeart to pick up the room id.
     */
    public void setDotInfo(Map<String, String> dotInfo) {
        mDotInfo = dotInfo;
    }

    // for Qos
    private void initQosManager(DYMediaRecorderInterfaceOnInfoListener listener) {
        // Settings come from the app's "qosBundle". enable defaults to false, the interval to
        // 30000 and debug to false; without a bundle QosManager is not initialised here.
        if (listener == null) {
            return;
        }
        Bundle bundle = listener.getBundleExtra("qosBundle");
        if (bundle == null) {
            return;
        }
        boolean enable = bundle.getBoolean("qosEnable", false);
        long inter = bundle.getLong("qosInter", 30000);
        boolean isdebug = bundle.getBoolean("qosDebug", false);
        QosManager.getInstance()
                .init(DYLivecore.INSTANCE().getContext(), enable, inter)
                .setDebug(isdebug)
                .setQOSMapListener(new QosManager.IQOSMapListener() {
                                       @Override
                                       public void setQOSMap(Map<String, String> map) {
                                           // Every map QosManager builds receives the current
                                           // engine snapshot and the start time.
                                           map.putAll(getQosMap());
                                           map.put("starttime", "" + mStartTime);
                                       }
                                   }
                ).setQosCallback(new QosCallback() {
            @Override
            public void callback(Map<String, String> map) {
                // Reads mQosCallback at report time, so the callback may be set after
                // initialisation.
                if (mQosCallback != null) {
                    mQosCallback.callback(map);
                }
            }
        });
    }

    /**
     * Also clears the QoS listener on the view, the engine and this class, and releases the dot
     * heart.
     */
    private void releaseQosManager() {
        QosManager.getInstance().release();
        mQosCallback = null;
        setOnQOSListener(null);
        releaseDotHeart();
    }

    /**
     * Maps the network name to a code: WIFI 2, 3G 3, 4G 4, 5G 5. 2G, an empty name and any other
     * name give 0.
     */
    private int getNetType() {
        String nettype = SystemUtils.getNetWorkType();
        if (TextUtils.isEmpty(nettype)) {
            return 0;
        } else {
            if (nettype.equals("WIFI")) {
                return 2;
            } else if (nettype.equals("2G")) {
                return 0;
            } else if (nettype.equals("3G")) {
                return 3;
            } else if (nettype.equals("4G")) {
                return 4;
            } else if (nettype.equals("5G")) {
                return 5;
            } else {
                return 0;
            }
        }
    }

    /**
     * Fills obj with the fields shared by every dot. When the engine gives no QoS snapshot (for
     * example -1 after release) it returns that negative value and leaves obj empty. Otherwise it
     * returns 0 even if a put fails, because exceptions are logged and swallowed. withStats adds
     * fps, current bitrate, delay, frame loss and disconnect count.
     */
    private int setDotElement(JSONObject obj, boolean withStats) {
        DYSPQoS qos = new DYSPQoS();
        int ret = getQoS(qos, true);
        if (ret < 0) {
            DYLog.log_e(TAG, "getQos() failed: ret = " + ret);
            return ret;
        }
        try {
            // A missing or empty room id is logged and sent as 0; a non-numeric one also ends up 0
            // once the parse fails.
            if (mDotInfo == null || TextUtils.isEmpty(mDotInfo.get("key_rid"))) {
                if (mDotInfo == null) {
                    DYLog.log_e(TAG, "mDotInfo is null");
                } else {
                    String rid = mDotInfo.get("key_rid");
                    if (rid == null) {
                        DYLog.log_e(TAG, "rid is null");
                    } else {
                        DYLog.log_e(TAG, "rid=" + rid);
                    }
                }
                obj.put("rid", 0);
            } else {
                int room_id = 0;
                String rid = mDotInfo.get("key_rid");
                try {
                    room_id = Integer.parseInt(rid);
                } catch (Exception e) {
                    DYLog.log_e(TAG, "parse room id failed: rid=" + rid);
                    DYLog.log_e(TAG, e.toString());
                }
                obj.put("rid", room_id);
            }

            // Missing or empty device and client fields are logged and sent as empty strings.
            if (mDotInfo == null || TextUtils.isEmpty(mDotInfo.get("key_did"))) {
                if (mDotInfo == null) {
                    DYLog.log_e(TAG, "mDotInfo is null");
                } else {
                    String did = mDotInfo.get("key_did");
                    if (did == null) {
                        DYLog.log_e(TAG, "did is null");
                    } else {
                        DYLog.log_e(TAG, "did=" + did);
                    }
                }
                obj.put("did", "");
            } else {
                obj.put("did", mDotInfo.get("key_did"));
            }

            obj.put("ct", 2);

            if (mDotInfo == null || TextUtils.isEmpty(mDotInfo.get("key_cv"))) {
                if (mDotInfo == null) {
                    DYLog.log_e(TAG, "mDotInfo is null");
                } else {
                    String cv = mDotInfo.get("key_cv");
                    if (cv == null) {
                        DYLog.log_e(TAG, "cv is null");
                    } else {
                        DYLog.log_e(TAG, "cv=" + cv);
                    }
                }
                obj.put("cv", "");
            } else {
                obj.put("cv", mDotInfo.get("key_cv"));
            }

            obj.put("spv", qos.mLibVersion);
            obj.put("sip", qos.mServerIP);
            obj.put("url", qos.mStreamUrl);

            if (mDotInfo != null) {
                // The spc empty case logs the value and sends an empty string.
                if (TextUtils.isEmpty(mDotInfo.get("key_spc"))) {
                    String spc = mDotInfo.get("key_spc");
                    if (spc == null) {
                        DYLog.log_e(TAG, "spc is null");
                    } else {
                        DYLog.log_e(TAG, "spc=" + spc);
                    }
                    obj.put("spc", "");
                } else {
                    obj.put("spc", mDotInfo.get("key_spc"));
                }
                String cdn = mDotInfo.get("key_cdn");
                // key_cdn equal to "ws", ignoring case, sets man to 1; anything else, including
                // null, gives 0.
                if (cdn != null && cdn.equalsIgnoreCase("ws")) {
                    obj.put("man", 1);
                } else {
                    obj.put("man", 0);
                }
            } else {
                obj.put("spc", "");
                obj.put("man", 0);
            }
            obj.put("brm", qos.mBitRate);
            obj.put("adbr", qos.mAdaptiveBitrate);

            // emd is -1 without a video configuration, 10 for hardware and 50 for software;
            // getQosMap uses 0 and 1 for the same two modes.
            if (mVideoConfiguration == null) {
                obj.put("emd", -1);
            } else if (mVideoConfiguration.isHwEncode()) {
                obj.put("emd", 10);
            } else {
                obj.put("emd", 50);
            }

            obj.put("vcid", qos.mVideoCodecId);
            DYExtQoS extQos = getExtQoS();
            if (extQos != null) {
                obj.put("livetype", extQos.livetype);
            } else {
                obj.put("livetype", 0);
            }

            obj.put("rt", qos.mProtocal);
            // Negative dimensions from the engine are reported as 0.
            obj.put("width", qos.mWidth < 0 ? 0 : qos.mWidth);
            obj.put("height", qos.mHeight < 0 ? 0 : qos.mHeight);
            obj.put("net", getNetType());
            obj.put("dev", SystemUtils.getMobileModel());
            obj.put("os", "Android " + SystemUtils.getOSInfo());
            obj.put("gpu_t", "");
            obj.put("gpu_dv", "");

            if (withStats) {
                // The lfr put below keeps one decimal place of a percentage: a loss rate of 0.1234
                // becomes (int)123.4 = 123, then 12.3.
                obj.put("fps", qos.mFPS);
                obj.put("vbr", qos.mCurBitrate);
                obj.put("delay", qos.mDelay);
                // lfr: 00.0%
                obj.put("lfr", (int) (qos.mFrameRateLR * 1000.0f) / 10.0f);
                obj.put("disc_count", qos.mDisconnectCount);
            }
        } catch (Exception e) {
            DYLog.log_e(TAG, e.toString());
        }
        return 0;
    }

    /**
     * Builds the heart only once, so later calls keep the existing one and its room id. The room
     * id is read from mDotInfo at this moment and never again.
     */
    private void initDotHeart() {
        if (mDotHeart == null) {
            mDotHeart = new DotHeart(DYLivecore.INSTANCE().getContext());
            if (mDotInfo == null || TextUtils.isEmpty(mDotInfo.get("key_rid"))) {
                if (mDotInfo == null) {
                    DYLog.log_e(TAG, "mDotInfo is null");
                } else {
                    String rid = mDotInfo.get("key_rid");
                    if (rid == null) {
                        DYLog.log_e(TAG, "rid is null");
                    } else {
                        DYLog.log_e(TAG, "rid=" + rid);
                    }
                }
            } else {
                try {
                    mDotHeart.setRoomId(Integer.parseInt(mDotInfo.get("key_rid")));
                } catch (Exception e) {
                    DYLog.log_e(TAG, e.toString());
                }
            }

            // Each heartbeat pulls a full dot with statistics. When setDotElement fails the
            // callback returns null instead of a body.
            mDotHeart.setDotElementCallback(new IDotElementCallback() {
                @Override
                public JSONObject onGetDotElement() {
                    JSONObject obj = new JSONObject();
                    int ret = setDotElement(obj, true);
                    if (ret < 0) {
                        return null;
                    }
                    try {
                        obj.put("is_heartbeat", 1);
                        obj.put("is_err", 0);
                        obj.put("ec", 0);
                        obj.put("d_ec", 0);
                    } catch (Exception e) {
                        DYLog.log_e(TAG, e.toString());
                    }
                    return obj;
                }
            });
        }
    }

    private void releaseDotHeart() {
        if (mDotHeart != null) {
            mDotHeart.release();
            mDotHeart = null;
        }
    }

    /**
     * Both are no-ops until setOnInfoListener has created the heart.
     */
    private void startDotHeart() {
        if (mDotHeart != null) {
            mDotHeart.start();
        }
    }

    private void stopDotHeart() {
        if (mDotHeart != null) {
            mDotHeart.stop();
        }
    }

    /**
     * Turns a QoS message into an error dot. Message 1 is sent as a failed start-push report and
     * any other message as a non-heartbeat error record. d_ec carries val only when it is
     * negative, else -1: val 5 gives -1 and val -3 gives -3. The dot is sent even if setDotElement
     * failed.
     */
    private void sendSingleDot(int msg, int val) {
        if (mDotHeart != null) {
            try {
                JSONObject obj = new JSONObject();
                setDotElement(obj, false);
                int id;
                if (msg == 1) {
                    id = DotHeart.DOT_REPORT_ID_START_PUSH;
                    obj.put("is_err", 1);
                    obj.put("stime", 0);
                    obj.put("ec", msg);
                    obj.put("d_ec", (val < 0) ? val : -1);
                } else {
                    id = DotHeart.DOT_REPORT_ID_HEARTBEAT;
                    obj.put("is_heartbeat", 0);
                    obj.put("is_err", 1);
                    obj.put("ec", msg);
                    obj.put("d_ec", (val < 0) ? val : -1);
                    obj.put("cpu", 0.0);
                    obj.put("temp", 0.0);
                }
                mDotHeart.sendDot(id, obj);
            } catch (Exception e) {
                DYLog.log_e(TAG, e.toString());
            }
        }
    }

    /**
     * Sends the adaptive-bitrate dot only when the common fields were filled (setDotElement
     * returned 0).
     */
    private void onVideoBitrateChanged(int adjBitrate, int curBitrate) {
        if (mDotHeart != null) {
            try {
                JSONObject obj = new JSONObject();
                if (setDotElement(obj, false) == 0) {
                    obj.put("l_curbr", curBitrate);
                    obj.put("l_vbr", adjBitrate);
                    mDotHeart.sendDot(DotHeart.DOT_REPORT_ID_ADAPTIVE_BITRATE, obj);
                }
            } catch (Exception e) {
                DYLog.log_e(TAG, e.toString());
            }
        }
    }

    /**
     * Prepares the audio controller, then the video controller, then the engine with arguments
     * chosen by type and encode mode. The first non-zero result is returned and the state stays
     * NONE. -2 means a required configuration, or for hardware video the controller, is absent.
     * Success sets PREPARE. Must follow setParameters.
     */
    public int prepare() {
        DYLog.log_w(TAG, "prepare start : " + mType);
        mState = State.NONE;
        if (mAudioController != null) {
            int result = mAudioController.prepare();
            if (result != 0) {
                DYLog.log_e(TAG, "AudioController prepare failure!");
                return result;
            }
        }
        if (mVideoController != null) {
            int result = mVideoController.prepare();
            if (result != 0) {
                DYLog.log_e(TAG, "VideoController prepare failure!");
                return result;
            }
        }
        if (mRecordEngine != null) {
            int result = -1;
            // Audio-only: the engine gets just the audio bitrate, channel count and sample rate.
            if (mType == Type.AUDIO_LIVE) {
                if (mAudioConfiguration == null) {
                    return -2;
                }
                result = mRecordEngine.prepare(
                        mRtmpUrl,
                        mDiskPath,
                        mAudioConfiguration.getBps(),
                        mAudioConfiguration.getChannelCount(),
                        mAudioConfiguration.getFrequency(),
                        1,
                        mRtmpType
                );
            } else if (mType == Type.LIVE
                    || mType == Type.SCREEN) {
                if (mAudioConfiguration == null || mVideoConfiguration == null) {
                    return -2;
                }
                // 需要根据 mVideoConfiguration 确认实际编码形式
                if (mType == Type.LIVE
                    && !mVideoConfiguration.isHwEncode()) {  // 软编码，rgba数据由 mFrameDatalistener 推送
                    // Software path: the engine takes raw NV12 frames from mFrameDatalistener.
                    // Compared with the hardware call it passes 0 where hardware passes 1, a fixed
                    // 2 instead of the controller's color type, and the adaptive-bitrate flag
                    // instead of 0. The codec is AVC when the MIME is AVC and HEVC otherwise.
                    result = mRecordEngine.prepare(
                            mRtmpUrl,
                            mDiskPath,
                            TextUtils.equals(mVideoConfiguration.getMime(), MediaFormat.MIMETYPE_VIDEO_AVC)
                                    ? RecordEngine.VIDEO_CODEC_TYPE_AVC
                                    : RecordEngine.VIDEO_CODEC_TYPE_HEVC,
                            VideoConfiguration.getVideoSize(mVideoConfiguration.getWidth()),
                            VideoConfiguration.getVideoSize(mVideoConfiguration.getHeight()),
                            mVideoConfiguration.getBps(),
                            mVideoConfiguration.getFps(),
                            mVideoAngle,
                            mAudioConfiguration.getBps(),
                            mAudioConfiguration.getChannelCount(),
                            mAudioConfiguration.getFrequency(),
                            0,
                            1,
                            2,
                            mVideoConfiguration.isAdaptiveBitrate() ? 1 : 0,
                            mRtmpType
                    );
                } else {
                    // The hardware path needs the controller for its color type.
                    if (mVideoController == null) {
                        return -2;
                    }
                    result = mRecordEngine.prepare(
                            mRtmpUrl,
                            mDiskPath,
                            TextUtils.equals(mVideoConfiguration.getMime(), MediaFormat.MIMETYPE_VIDEO_AVC)
                                    ? RecordEngine.VIDEO_CODEC_TYPE_AVC
                                    : RecordEngine.VIDEO_CODEC_TYPE_HEVC,
                            VideoConfiguration.getVideoSize(mVideoConfiguration.getWidth()),
                            VideoConfiguration.getVideoSize(mVideoConfiguration.getHeight()),
                            mVideoConfiguration.getBps(),
                            mVideoConfiguration.getFps(),
                            mVideoAngle,
                            mAudioConfiguration.getBps(),
                            mAudioConfiguration.getChannelCount(),
                            mAudioConfiguration.getFrequency(),
                            1,
                            1,
                            mVideoController.getColorType(),
                            0,
                            mRtmpType
                    );
                }
            } else if (mType == Type.EXTERNALDATA_LIVE) {
                if (mAudioConfiguration == null) {
                    return -2;
                }
                if (mVideoConfiguration == null) {
                    return -2;
                }
                // External data is always declared AVC, matching the H.264 NAL parsing in
                // pushExternalEncodedData.
                result = mRecordEngine.prepare(
                        mRtmpUrl,
                        mDiskPath,
                        RecordEngine.VIDEO_CODEC_TYPE_AVC,
                        VideoConfiguration.getVideoSize(mVideoConfiguration.getWidth()),
                        VideoConfiguration.getVideoSize(mVideoConfiguration.getHeight()),
                        mVideoConfiguration.getBps(),
                        mVideoConfiguration.getFps(),
                        mVideoAngle,
                        mAudioConfiguration.getBps(),
                        mAudioConfiguration.getChannelCount(),
                        mAudioConfiguration.getFrequency(),
                        1,
                        1,
                        0,
                        0,
                        mRtmpType
                );
            }
            if (result != 0) {
                DYLog.log_e(TAG, "RecordEngine prepare failure!");
                return result;
            }
        }
        mState = State.PREPARE;
        DYLog.log_w(TAG, "prepare end");
        return 0;
    }

    /**
     * Only controllers expose a surface; software LIVE, AUDIO_LIVE and EXTERNALDATA_LIVE get null.
     */
    public Surface getInputSurface() {
        if (mVideoController != null) {
            return mVideoController.getInputSurface();
        }
        return null;
    }

    /**
     * The start order depends on the mode. In hardware video modes only the video controller
     * starts here, and audio plus the engine follow from the encoder's format callback. Software
     * LIVE starts the engine then audio, and AUDIO_LIVE starts audio then the engine. mStartTime
     * is stamped last for the startup-time dot.
     */
    public synchronized void start() {
        DYLog.log_w(TAG, "start start : " + mType);
        // Only the first start of any instance sets the zero point, so a second instance started
        // later shares the earlier base. It is set before any source starts, so no packet is stamped
        // before it exists.
        if (mFirstPts == -1L) {
            mFirstPts = System.nanoTime() / 1000;
        }
        // The heartbeat begins before any data flows; it does nothing if setOnInfoListener was
        // never called.
        startDotHeart();
        if (mType == Type.LIVE
                || mType == Type.SCREEN) {
            QosManager.getInstance().pushSingleMessage(QosManager.DOT_START_LIVE, 0);
            if (mType == Type.LIVE
                    && mVideoConfiguration != null
                    && !mVideoConfiguration.isHwEncode()) {
                if (mRecordEngine != null) {
                    mRecordEngine.start();
                }

                if (mAudioController != null) {
                    mAudioController.enableMic(mMicEnable);
                    mAudioController.start();
                }
            } else {
                if (mVideoController != null) {
                    mVideoController.start();
                }
            }
        } else if (mType == Type.AUDIO_LIVE) {
            if (mAudioController != null) {
                mAudioController.enableMic(mMicEnable);
                mAudioController.start();
            }
            if (mRecordEngine != null) {
                mRecordEngine.start();
            }
        } else if (mType == Type.EXTERNALDATA_LIVE) {
            // A new external stream must send its SPS/PPS as config again.
            mHasSendSPSPPS = false;
            if (mRecordEngine != null) {
                mRecordEngine.start();
            }
        }
        mState = State.START;
        mStartTime = System.currentTimeMillis();
        DYLog.log_w(TAG, "start end");
    }

    /**
     * Sends a stop-push dot, then stops the heart and the engine, then any running controllers.
     * delete goes to the engine. Resetting the shared mFirstPts means the next start of any
     * instance sets a new base.
     */
    public synchronized void stop(boolean delete) {
        DYLog.log_w(TAG, "stop start : " + mType);
        QosManager.getInstance().pushSingleMessage(QosManager.DOT_STOP_LIVE, 0);
        if (mDotHeart != null) {
            JSONObject obj = new JSONObject();
            setDotElement(obj, false);
            mDotHeart.sendDot(DotHeart.DOT_REPORT_ID_STOP_PUSH, obj);
        }
        stopDotHeart();
        if (mRecordEngine != null) {
            mRecordEngine.stop(delete, false);
        }
        if (mAudioController != null
                && mAudioController.isRunning()) {
            mAudioController.stop();
        }
        if (mVideoController != null
                && mVideoController.isRunning()) {
            mVideoController.stop();
        }
        mHasSendSPSPPS = false;
        mFirstPts = -1L;
        mState = State.STOP;
        mCurDBValue = 0;
        mMaxDBValue = 0;
        DYLog.log_w(TAG, "stop end");
    }

    /**
     * Stops first only in START; a session in PAUSE is released without stop(true). Afterwards the
     * engine is null, so most methods do nothing and isUnknow returns true.
     */
    public synchronized void release() {
        DYLog.log_w(TAG, "release : " + mType);
        if (mState == State.START) {
            stop(true);
        }
        if (mAudioController != null) {
            mAudioController.release();
            mAudioController = null;
        }
        if (mVideoController != null) {
            mVideoController.release();
            mVideoController = null;
        }
        if (mRecordEngine != null) {
            mRecordEngine.release();
            mRecordEngine = null;
        }
        mFirstPts = -1L;
        mState = State.NONE;
        mMaxDBValue = -1;
        releaseQosManager();
        if (mDYExtQoS != null) {
            mDYExtQoS = null;
        }
        // Balances the init call made in the constructor.
        BaselineWhiteList.INSTANCE().release();
        mGLSurfaceView = null;
    }

    /**
     * Returns the start-code length, which is also the index of the NAL header byte: 00 00 01
     * gives 3, 00 00 00 01 gives 4, anything else 0, so buf[0] is then read as the header. It
     * reads data[3] whenever the first three bytes aren't 00 00 01, so such buffers need at least
     * four bytes.
     */
    private int checkStartCode(byte[] data) {
        byte[] data4 = new byte[]{data[0], data[1], data[2]};
        if (Arrays.equals(data4, AVC_START_CODE_3)) {
            return 3;
        }
        data4 = Arrays.copyOf(data4, 4);
        data4[3] = data[3];
        if (Arrays.equals(data4, AVC_START_CODE_4)) {
            return 4;
        }
        return 0;
    }

    /**
     * Pushes frames the caller has already encoded. Audio of exactly 2 bytes is flagged as config
     * (2) and other audio as 0. Video is classified by the H.264 NAL type in the low 5 bits of the
     * header byte.
     */
    public synchronized void pushExternalEncodedData(MediaType mediaType,
            byte[]buf,
            int len,
            long timeStamp) {
        if (mRecordEngine == null
            || buf == null
            || len <= 0) {
            return;
        }
        if (mediaType == MediaType.AUDIO) {
            if (len == 2) {
                mRecordEngine.pushAudioEncodedData(buf, len, timeStamp, 2);
            } else {
                mRecordEngine.pushAudioEncodedData(buf, len, timeStamp, 0);
            }
        }
        if (mediaType == MediaType.VIDEO) {
            // For 00 00 00 01 67 ..., the header is at index 4 and 0x67 & 0x1F = 7, an SPS.
            byte naluheader = buf[checkStartCode(buf)];
            int type = naluheader & 0x1F;
            // SPS (7) and PPS (8) are flagged as config only for the first such unit after start;
            // IDR slices (5) are flagged as key frames and the rest as 0.
            if ((type == 7 || type == 8) && !mHasSendSPSPPS) {  // SPS / PPS
                mHasSendSPSPPS = true;
                mRecordEngine.pushVideoEncodedData(buf, len, timeStamp, 2);
            } else if (type == 5) {
                mRecordEngine.pushVideoEncodedData(buf, len, timeStamp, 1);
            } else {
                mRecordEngine.pushVideoEncodedData(buf, len, timeStamp, 0);
            }
        }
    }

    /**
     * Forwarded only when an audio controller exists, so EXTERNALDATA_LIVE and released recorders
     * drop the data.
     */
    public synchronized void fillExternalAudioData(byte[] data, int len) {
        if (mAudioController != null) {
            mAudioController.fillExternalAudioData(data, len);
        }
    }

    public synchronized void fillExternalAudioData(byte[] data, int len, long pts) {
        if (mAudioController != null) {
            mAudioController.fillExternalAudioData(data, len, pts);
        }
    }

    /**
     * For AUDIO_LIVE the level is metered from offset 0 before the data is passed on.
     */
    public synchronized void fillExternalAudioDataWithPts(byte[] data, int len, long pts) {
        if (mAudioController != null) {
            if (mType == Type.AUDIO_LIVE) {
                dbValueCallback(data, 0, len);
            }
            mAudioController.fillExternalAudioData(data, len, pts);
        }
    }

    /**
     * Stamps each frame on arrival against the shared base in microseconds, so software frames and
     * encoded audio share one clock.
     */
    public synchronized void pushVideoData(byte[] data, int size, int width, int height) {
        if (mRecordEngine != null) {
            long pts = System.nanoTime() / 1000 - mFirstPts;
            mRecordEngine.pushVideoData(data, size, pts, width, height);
        }
    }

    /**
     * 声音通道拿走声音
     */
    public synchronized void pauseDYAudioModule() {
        DYLog.log_w(TAG, "pauseDYAudioModule");
        // The flag is kept even when not started and adds 16 to the function value in getExtQoS;
        // the controller switches to external audio only in START or PAUSE.
        mVoipEnable = true;
        if (mState == State.START || mState == State.PAUSE) {
            if (mAudioController != null) {
                mAudioController.enableExternalAudio(true);
            }
        }
    }

    /**
     * 声音通道返还声音
     */
    public synchronized void resumeDYAudioModule() {
        DYLog.log_w(TAG, "resumeDYAudioModule");
        // Clearing the flag drops the extra 16 from the function value.
        mVoipEnable = false;
        if (mState == State.START || mState == State.PAUSE) {
            if (mAudioController != null) {
                mAudioController.enableExternalAudio(false);
            }
        }
    }

    /**
     * Uses prefix 16.
     */
    public synchronized void pushVolume(HashMap<Integer, Integer> volumeMap) {
        pushVolume((byte) 16, volumeMap);
    }

    /**
     * Packs per-user volumes into one blob: prefix byte, entry-count byte, then for each entry a
     * big-endian 2-byte id length, the id's decimal digits and a 1-byte volume. {123:40} with
     * prefix 16 gives 10 01 00 03 '1' '2' '3' 28, eight bytes. Only bb.position() bytes are sent.
     * The map must fit in 1024 bytes or put throws BufferOverflowException.
     */
    public synchronized void pushVolume(byte prefix, HashMap<Integer, Integer> volumeMap) {
        if (mRecordEngine == null
                || volumeMap == null
                || volumeMap.size() <= 0) {
            return;
        }
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(prefix);
        bb.put((byte) (volumeMap.size() & 0xFF));

        for (Map.Entry<Integer, Integer> entry : volumeMap.entrySet()) {
            Integer k = entry.getKey();
            Integer v = entry.getValue();
            String userId = k.toString();
            int volume = v.intValue();
            if (userId.length() > 0) {
                bb.putShort((short) userId.length());
                bb.put(userId.getBytes());
                bb.put((byte) (volume & 0xFF));
            }
        }
        byte[] sendData = bb.array();
        mRecordEngine.pushData(sendData, bb.position());
    }

    /**
     * Software-encode feed: the view hands RGBA frames here, and they are converted to NV12 on the
     * caller's thread and pushed through pushVideoData.
     */
    private DYGLCameraView.DataListener mFrameDatalistener = new DYGLCameraView.DataListener() {
        @Override
        public void rgbaData(byte[] rgba, int bufferSize, int width, int height) {
            // Frames arriving before the engine reports recording are dropped.
            if (isRecording()
                 && rgba != null) {
                if (mRGBAToYUVData == null
                    || (mRGBAToYUVData != null && bufferSize != mRGBAToYUVData.length)) {
                    mRGBAToYUVData = new byte[width * height * 3 / 2];
                }
                // rgba数据转换
                if (!mPrivacyEnable) {
                    JniOpenGLES.rgbaToNV12(rgba, mRGBAToYUVData, width, height);
                } else {
                    // 私密模式下优先使用封面图数据
                    if (processPrivacyBitmap(mPrivacyBitmap, width, height)) {
                        JniOpenGLES.rgbaToNV12(mPrivacyRGBA, mRGBAToYUVData, width, height);
                    } else {
                        JniOpenGLES.rgbaToNV12(rgba, mRGBAToYUVData, width, height);
                    }
                }
                //push 业务yuv数据到引擎
                pushVideoData(mRGBAToYUVData, mRGBAToYUVData.length, width, height);
            }
        }

        @Override
        public void yuvData(byte[] data, int size, int width, int height, int type) {
        }
    };

    /**
     * Reads the engine's own state, not mState; false after release.
     */
    public boolean isRecording() {
        if (mRecordEngine != null) {
            return mRecordEngine.isRecording();
        }
        return false;
    }

    public void setMetadata(Map<String, String> data) {
        if (mRecordEngine != null) {
            mRecordEngine.setMetadata(data);
        }
    }

    /**
     * Pauses audio and the engine's local-recording share, then reports muxer code 2. The video
     * controller isn't paused here, though onResume does resume it.
     */
    public synchronized void onPause() {
        DYLog.log_w(TAG, "onPause");
        mState = State.PAUSE;
        if (mAudioController != null) {
            mAudioController.pause();
        }
        if (mRecordEngine != null) {
            mRecordEngine.pauseShare();
        }
        if (mMuxerInfoListener != null) {
            mMuxerInfoListener.onMuxerInfo(2, "");
        }
    }

    /**
     * Resumes audio, video and the share, then reports muxer code 3.
     */
    public synchronized void onResume() {
        DYLog.log_w(TAG, "onResume");
        mState = State.START;
        if (mAudioController != null) {
            mAudioController.resume();
        }
        if (mVideoController != null) {
            mVideoController.resume();
        }
        if (mRecordEngine != null) {
            mRecordEngine.resumeShare();
        }
        if (mMuxerInfoListener != null) {
            mMuxerInfoListener.onMuxerInfo(3, "");
        }
    }

    /**
     * Takes effect on the running controller at once, unlike enableMic, which applies only at the
     * next start.
     */
    public void setMuteValue(boolean mute) {
        DYLog.log_w(TAG, "setMuteValue ： " + mute);
        if (mAudioController != null) {
            mAudioController.mute(mute);
        }
    }

    /**
     * The configured target, not the live rate; 0 without a configuration.
     */
    public int getVideoBitrate() {
        if (mVideoConfiguration != null) {
            return mVideoConfiguration.getBps();
        }
        return 0;
    }

    /**
     * Config wins: any flags with the codec-config bit give 2. 1 is returned only when the flags
     * equal the key-frame bit exactly, so a key frame with any other bit set gives 0.
     */
    private int getEncodeFlag(MediaCodec.BufferInfo bufferInfo) {
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return 2;
        }
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            return 1;
        }
        return 0;
    }

    /**
     * Fills infos from the engine and returns its result; 0 when there is no engine.
     */
    public int getStatisticsInfos(long[] infos) {
        if (mRecordEngine != null) {
            return mRecordEngine.getStatisticsInfos(infos);
        }
        return 0;
    }

    /**
     * True once release has dropped the engine.
     */
    public boolean isUnknow() {
        if (mRecordEngine != null) {
            return mRecordEngine.isUnknow();
        }
        return true;
    }

    public boolean isPrepare() {
        if (mRecordEngine != null) {
            return mRecordEngine.isPrepare();
        }
        return false;
    }

    public boolean isPause() {
        if (mRecordEngine != null) {
            return mRecordEngine.isPause();
        }
        return false;
    }

    public boolean isStop() {
        if (mRecordEngine != null) {
            return mRecordEngine.isStop();
        }
        return false;
    }

    /**
     * -1 when there is no engine.
     */
    public int getStatus() {
        if (mRecordEngine != null) {
            return mRecordEngine.getStatus();
        }
        return -1;
    }

    /**
     * One map is reused and cleared on every call, so a returned map changes on the next call; the
     * initQosManager listener copies it at once. Engine fields are added only when getQoS returns
     * 0, but function and livetype are added every time. br is the configured bitrate divided by
     * 1000: 2000000 gives 2000.
     */
    public Map<String, String> getQosMap() {
        if (mQosMap == null) {
            mQosMap = new HashMap<String, String>();
        }
        mQosMap.clear();
        DYSPQoS qos = new DYSPQoS();
        if (getQoS(qos, false) == 0) {
            mQosMap.put("sip", qos.mServerIP);
            mQosMap.put("ibw", String.valueOf(qos.mBitRate));
            mQosMap.put("dly", String.valueOf(qos.mDelay));
            mQosMap.put("fps", String.valueOf(qos.mFPS));
            mQosMap.put("rdly", String.valueOf(qos.mRDelay));
            mQosMap.put("dnq", String.valueOf(qos.mNDelay));
            mQosMap.put("ibwlr", String.valueOf(qos.mBitRateLR));
            mQosMap.put("lfr", String.valueOf(qos.mFrameRateLR));
            mQosMap.put("br", String.valueOf(getVideoBitrate() / 1000));
            mQosMap.put("dn", qos.mStreamUrl);
            if (mVideoConfiguration == null) {
                mQosMap.put("emd", String.valueOf(-1));
            } else if (mVideoConfiguration.isHwEncode()) {
                mQosMap.put("emd", String.valueOf(0));
            } else {
                mQosMap.put("emd", String.valueOf(1));
            }
            mQosMap.put("adbr", String.valueOf(qos.mAdaptiveBitrate));
        }
        DYExtQoS extQos = getExtQoS();
        if (extQos != null) {
            mQosMap.put("function", String.valueOf(extQos.func));
            mQosMap.put("livetype", String.valueOf(extQos.livetype));
        }
        return mQosMap;
    }

    /**
     * mini is passed through to the engine: setDotElement asks with true, getQosMap with false. -1
     * when there is no engine.
     */
    private int getQoS(DYSPQoS qos, boolean mini) {
        if (mRecordEngine != null) {
            return mRecordEngine.getQoS(qos, mini);
        }
        return -1;
    }

    /**
     * Recomputes both values on each call. func is the view's function value, or 0 without a view,
     * plus 16 while external audio is on. livetype is 4 for AUDIO_LIVE and 3 for SCREEN. LIVE
     * gives 2 when width exceeds height (1280x720 gives 2), 1 otherwise and 0 without a
     * configuration. EXTERNALDATA_LIVE keeps the previous value, 0 on first use.
     */
    private DYExtQoS getExtQoS() {
        if (mDYExtQoS == null) {
            mDYExtQoS = new DYExtQoS();
        }
        if (mGLSurfaceView != null) {
            mDYExtQoS.func = mGLSurfaceView.getFunctionDot();
        } else {
            mDYExtQoS.func = 0;
        }
        if (mVoipEnable) {
            mDYExtQoS.func += 16;
        }
        if (mType == Type.AUDIO_LIVE) {
            mDYExtQoS.livetype = 4;
        } else if (mType == Type.SCREEN) {
            mDYExtQoS.livetype = 3;
        } else if (mType == Type.LIVE) {
            if (mVideoConfiguration == null) {
                mDYExtQoS.livetype = 0;
            } else if (mVideoConfiguration.getWidth() > mVideoConfiguration.getHeight()) {
                mDYExtQoS.livetype = 2;
            } else {
                mDYExtQoS.livetype = 1;
            }
        }
        return mDYExtQoS;
    }

    public boolean isMute() {
        if (mAudioController != null) {
            return mAudioController.isMute();
        }
        return false;
    }

    /**
     * 设置小视频窗口坐标信息
     */
    public int setRemoteVideoCoordinate(boolean enabledVideoChat, float x, float y, float w, float h) {
        // Logs under its own tag, then forwards to the engine; -1 when there is no engine.
        Log.i("DYVoip", "setRemoteVideoCoordinate " + enabledVideoChat + "," + x + "," + y + "," + w + "," + h);
        if (mRecordEngine != null) {
            return mRecordEngine.setRemoteVideoCoordinate(enabledVideoChat, x, y, w, h);
        }
        return -1;
    }

    /**
     * 切换大小窗口
     */
    public int toggleWindow(int toggle) {
        if (mRecordEngine != null) {
            return mRecordEngine.toggleWindow(toggle);
        }
        return -1;
    }

    /**
     * Returns false for a null or recycled bitmap, a non-positive size, or any exception while
     * scaling. The cached RGBA, width*height*4 bytes, is rebuilt when its length doesn't match
     * or the bitmap has changed.
     */
    private boolean processPrivacyBitmap(Bitmap bitmap, int width, int height) {
        boolean ret = false;
        if (bitmap == null) {
            return false;
        }
        if (bitmap != null
              &&  bitmap.isRecycled()) {
            return false;
        }
        if (width > 0 && height > 0) {
            try {
                boolean privacyNull = (mPrivacyRGBA == null);
                boolean privacyLength = (mPrivacyRGBA != null
                        && (mPrivacyRGBA.length != width * height * 4));
                // Identity comparison: a different Bitmap object with the same pixels still
                // triggers a rescale.
                if (privacyNull || privacyLength || bitmap != mPrivacyRGBABitmap) {
                    byte[] privacyRGBA = new byte[width * height * 4];
                    byte[] rgba = zoomImage(bitmap, width, height);
                    // Copies exactly width*height*4 bytes. If the scaled bitmap holds fewer,
                    // arraycopy throws and the method returns false.
                    System.arraycopy(rgba, 0, privacyRGBA, 0, privacyRGBA.length);
                    mPrivacyRGBA = privacyRGBA;
                    mPrivacyRGBABitmap = bitmap;
                }
                ret = true;
            } catch (Exception e) {
                // 获取 rgba 失败时返回 false
            }
        }
        return ret;
    }

    /**
     * 设置私密模式封面
     * @param bitmap
     */
    public synchronized void setPrivacyBitmap(Bitmap bitmap) {
        // The bitmap is stored for setParameters and the software frame path; it is forwarded now
        // only to a SCREEN or hardware LIVE controller.
        DYLog.log_w(TAG, "setPrivacyBitmap");
        mPrivacyBitmap = bitmap;
        if (mType == Type.SCREEN) {
            if (mVideoController != null) {
                mVideoController.setPrivacyBitmap(bitmap);
            }
        } else {
            if (mType == Type.LIVE) {
                if (mVideoConfiguration != null && mVideoConfiguration.isHwEncode()) {
                    if (mVideoController != null) {
                        mVideoController.setPrivacyBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * 开启关闭私密模式
     * @param enable true表示开启，false表示关闭
     */
    public synchronized void setPrivacyMode(boolean enable) {
        // SCREEN and hardware LIVE controllers handle the mode themselves, while software LIVE
        // relies on mPrivacyEnable in mFrameDatalistener. The audio controller is told in every
        // type that has one.
        DYLog.log_w(TAG, "setPrivacyMode");
        mPrivacyEnable = enable;
        if (mType == Type.SCREEN) {
            if (mVideoController != null) {
                mVideoController.setPrivacyMode(enable);
            }
        } else {
            if (mType == Type.LIVE) {
                if (mVideoConfiguration != null &&
                        mVideoConfiguration.isHwEncode()) {
                    if (mVideoController != null) {
                        mVideoController.setPrivacyMode(enable);
                    }
                }
            }
        }

        if (mAudioController != null) {
            if (mAudioController != null) {
                mAudioController.setPrivacyMode(enable);
            }
        }
    }

    public synchronized boolean isPrivacyMode() {
        // SCREEN and hardware LIVE ask the controller, logging and returning false if it is
        // absent; other types return the stored flag.
        if (mType == Type.SCREEN) {
            if (mVideoController != null) {
                return mVideoController.isPrivacyMode();
            } else {
                DYLog.log_e(TAG, "Invalid EncoderCoreVideo");
                return false;
            }
        } else {
            if (mType == Type.LIVE) {
                if (mVideoConfiguration != null && mVideoConfiguration.isHwEncode()) {
                    if (mVideoController != null) {
                        return mVideoController.isPrivacyMode();
                    } else {
                        DYLog.log_e(TAG, "Invalid EncoderCoreVideo");
                        return false;
                    }
                }
            }
        }
        return mPrivacyEnable;
    }

    /**
     * 引擎日志
     * 设置日志等级
     * @param level 日志等级
     */
    public void setLogLevel(int level){
        // Reaches the engine only while it exists, so calls after release do nothing.
        DYLog.log_w(TAG, "setLogLevel");
        if (mRecordEngine != null) {
            mRecordEngine.setLogLevel(level);
        }
    }

    /**
     * 设置是否开启写引擎日志
     * @param enable true 表示开启引擎日志输出
     *               false表示关闭引擎日志输出
     */
    public static void  setLogEnable(boolean enable) {
        // A static engine-wide switch that needs no recorder instance.
        DYLog.log_w(TAG, "setLogEnable");
        RecordEngine.setVideoLogEnable(enable);
    }

    /**
     * 获取引擎日志开关状态
     * @return 是否写日志 true表示写日志， false表示关闭写日志
     */
    public static boolean isLogEnable() {
        DYLog.log_w(TAG, "isLogEnable");
        return RecordEngine.isVideoLogEnable();
    }

    /**
     * 设置引擎日志文件路径
     * @param path 绝对路径
     */
    public static void  setLogPath(String path) {
        DYLog.log_w(TAG, "setLogPath");
        RecordEngine.setVideoLogPath(path);
    }

    /**
     * 开始本地录制
     * @param filePath 文件路径
     */
    public synchronized void startMuxer(String filePath) {
        // mIsMuxer records the request, not the engine's result. A camera controller is asked to
        // sync a frame first. Result 0 reports code 0, a negative result reports -1 with a
        // message, and a positive result reports nothing.
        DYLog.log_w(TAG, "startMuxer save path ：" + filePath);
        mIsMuxer = true;
        if (mVideoController != null && mVideoController instanceof CameraVideoController) {
            ((CameraVideoController)mVideoController).syncFrame();
        }
        if (mRecordEngine != null) {
            int r = mRecordEngine.startShare(filePath);
            if (r == 0) {
                if (mMuxerInfoListener != null) {
                    mMuxerInfoListener.onMuxerInfo(0, "");
                }
            } else if (r < 0) {
                if (mMuxerInfoListener != null) {
                    mMuxerInfoListener.onMuxerInfo(-1, "开始录制异常");
                }
            }
        }
    }

    /**
     * 停止本地录制
     */
    public synchronized void stopMuxer() {
        // Same result mapping as startMuxer, with code 1 on success.
        DYLog.log_w(TAG, "stopMuxer");
        mIsMuxer = false;
        if (mRecordEngine != null) {
            int r = mRecordEngine.stopShare();
            if (r == 0) {
                if (mMuxerInfoListener != null) {
                    mMuxerInfoListener.onMuxerInfo(1, "");
                }
            } else if (r < 0) {
                if (mMuxerInfoListener != null) {
                    mMuxerInfoListener.onMuxerInfo(-1, "停止录制异常");
                }
            }
        }
    }

    /**
     * 获取本地录制状态
     */
    public boolean isMuxer() {
        return mIsMuxer;
    }

    public void setMuxerInfoListener(MuxerInfoListener listener) {
        mMuxerInfoListener = listener;
    }

    public interface MuxerInfoListener {
        //  0 开始录制成功  -1  录制异常  1  停止录制成功    2  录制暂停   3 录制重新开始
        void onMuxerInfo(int code, String msg);
    }

    /**
     * 设置水印
     * @param bean  水印
     */
    public void setWaterMark(WatermarkBean bean) {
        // Stored so setParameters can replay it. A null bean is stored but not forwarded to any
        // target.
        mWaterMarkBean = bean;
        if (mType == Type.SCREEN) {
            // 投屏水印图片
            if (mWaterMarkBean != null && mVideoController != null) {
                mVideoController.setWaterMark(mWaterMarkBean);
            }
        } else {
            if (mWaterMarkBean != null && mGLSurfaceView != null) {
                mGLSurfaceView.setWaterMark(mWaterMarkBean);
            }
        }
    }

    /**
     * 设置文本水印
     */
    public void setTextMark(List<WatermarkBean> locationList) {
        // Unlike setWaterMark, null is forwarded to the target. The list is logged entry by entry
        // at error level first.
        if (locationList != null) {
            String str = "setTextMark调用入口传入参数：   ";
            for (WatermarkBean bean : locationList) {
                str += bean.toString() + "\r\n";
            }
            Log.e(TAG, "textMarksLocation: beanList：  " + str +" \r\n" +
                    "videoCOnfiguration:" + mVideoConfiguration);
        } else {
            Log.e(TAG, "setTextMark: beanList is null !");
        }

        mTextmarkBeanList = locationList;
        if (mType == Type.SCREEN) {
            // 投屏水印文本
            if (mVideoController != null) {
                mVideoController.setTextMark(mTextmarkBeanList);
            }
        } else {
            if (mGLSurfaceView != null) {
                mGLSurfaceView.setTextMark(mTextmarkBeanList);
            }
        }
    }

    /**
     * 音频自定义回调
     */
    private ISourceListener mDYAudioSourceListener = new ISourceListener() {
        @Override
        public byte[] onSourceData(byte[] data, int offset, int length) {
            // Meters the PCM level only for AUDIO_LIVE and returns the same array, so the audio
            // itself is never altered.
            if (mType == Type.AUDIO_LIVE) {
                dbValueCallback(data, offset, length);
            }
            return data;
        }
    };

    //  实现3s 发送声音信息一次
    private long mSendVoiceTime = 0;
    /**
     * Gates both voice-change senders. mSendVoiceTime above is the start of the heartbeat window
     * in microseconds, with 0 meaning not yet opened.
     */
    private boolean mIsEnableVoiceChange = false;

    /**
     * 开始变声
     */
    public synchronized void changeVoiceStart(Map<String, Object> params) {
        // Only the two known audio controller classes support voice change. The flag is set before
        // message 18 is pushed, since pushVoiceChangeInfo sends nothing while it is false.
        if (mAudioController != null &&
                (mAudioController instanceof ScreenAudioController ||
                        mAudioController instanceof GameAudioController)) {
            DYLog.log_d(TAG, "changeVoiceStart If = " + params + ", " + mAudioController);
            mIsEnableVoiceChange = true;
            mAudioController.enableVoiceChange(true, params);
            pushVoiceChangeInfo((byte) 18);
        } else {
            DYLog.log_d(TAG, "changeVoiceStart Else = " + params);
        }
    }

    /**
     * 停止变声
     */
    public synchronized void changeVoiceStop() {
        if (mAudioController != null &&
                (mAudioController instanceof ScreenAudioController ||
                        mAudioController instanceof GameAudioController)) {
            DYLog.log_d(TAG, "changeVoiceStop If : " + mAudioController);
            mAudioController.enableVoiceChange(false, null);
            // Sent while the flag is still set; clearing it first would suppress message 19.
            pushVoiceChangeInfo((byte) 19);
            mIsEnableVoiceChange = false;
        } else {
            DYLog.log_d(TAG, "changeVoiceStop Else");
        }
    }

    public synchronized void updateVoiceType(int type) {
    }

    /**
     * 通知变声参数变更
     * @param params
     */
    public synchronized void changeVoiceParams(Map<String, Object> params) {
        // The parameters aren't forwarded; only message 20 is sent, and only while voice change is
        // on.
        pushVoiceChangeInfo((byte) 20);
    }


    /**
     * 判断是否变声
     */
    public synchronized boolean isChangeVoice() {
        if (mAudioController != null &&
                (mAudioController instanceof ScreenAudioController ||
                        mAudioController instanceof GameAudioController)) {
            // Other controller types always report false.
            return mAudioController.isVoiceChange();
        }
        return false;
    }

    /**
     * Called with each audio packet's rebased time in microseconds. The first call opens a window,
     * and once a packet is at least 3,000,000 µs later a one-byte blob is sent and the window
     * resets to 0. With the window at 1,000,000, a packet at 3,900,000 sends nothing and one at
     * 4,000,000 sends.
     */
    private void pushVoiceInfoLoop(long nowTime, byte soundType) {
        if (!mIsEnableVoiceChange) {
            return;
        }
        if (mSendVoiceTime == 0) {
            mSendVoiceTime = nowTime;
        }
        // 间隔大于3s上传一次
        if (nowTime - mSendVoiceTime >= 3 * 1000 * 1000) {
            // 发送变声信息
            if (mRecordEngine != null) {
                // Only bb.position() bytes, here 1, are sent from the 32-byte buffer.
                ByteBuffer bb = ByteBuffer.allocate(32);
                bb.order(ByteOrder.BIG_ENDIAN);
                bb.put(soundType);
                byte[] sendData = bb.array();
                mRecordEngine.pushData(sendData, bb.position());
            }
            mSendVoiceTime = 0;
        }
    }

    /**
     * 发送音频信息
     * @param audioType
     */
    private void pushVoiceChangeInfo(byte audioType) {
        if (!mIsEnableVoiceChange) {
            return;
        }
        DYLog.e(TAG, "pushVoiceChangeInfo : value : " + audioType);
        if (mRecordEngine != null) {
            ByteBuffer bb = ByteBuffer.allocate(32);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(audioType);
            byte[] sendData = bb.array();
            mRecordEngine.pushData(sendData, bb.position());
        }
    }

    /**
     * Layout: type byte, subType byte, big-endian 4-byte UTF-8 length, then the bytes. "ab" gives
     * 8 bytes, with 00 00 00 02 as the length. Null or empty content sends nothing, and only
     * position() bytes of the padded buffer are pushed.
     */
    public void uploadPrivacyAudioData(byte type, byte subType, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        byte[] contentBytes = null;
        try {
            contentBytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            DYLog.e(TAG, "uploadMarvelData", e);
        }
        if (contentBytes == null) {
            return;
        }
        int length = contentBytes.length;
        ByteBuffer bb = ByteBuffer.allocate(length + 32);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(type);
        bb.put(subType);
        bb.putInt(length);
        bb.put(contentBytes);
        if (mRecordEngine != null) {
            mRecordEngine.pushData(bb.array(), bb.position());
        }
    }

    /**
     * Reads data as 16-bit little-endian PCM from index 0 over size = length - offset bytes. It
     * stores the mean absolute sample times 500 over 32767, capped at 100. A mean of 3276.7 gives
     * 50, and any mean of about 6553 or more caps at 100.
     */
    private void dbValueCallback(byte[] data, int offset, int length) {
        if (null == data || 0 == length) {
            return;
        }

        int size = length - offset;
        if (size <= 0) {
            return;
        }

        long v = 0;
        for (int i = 0; i < size; i += 2) {
            // The low byte is unsigned and the high byte sign-extended; the cast to short keeps 16
            // bits. Bytes 00 80 give -32768, whose absolute value 32768 is summed as an int.
            int temp = ((data[i] & 0xFF) | (data[i + 1] << 8));
            v += Math.abs((short) temp);
        }
        float avgV = 1.0f * v / (size / 2.0f);
        float level = (500 * avgV / Short.MAX_VALUE);    // 放大系数500，再做归一化，得到结果
        if (level >= 100) {
            level = 100;
        }
        mCurDBValue = (int) level;
    }

    /**
     * Only AUDIO_LIVE updates the value; other types keep returning 0.
     */
    public int getAudioCurDBValue() {
        // 范围0-100
        return mCurDBValue;
    }

    public int getAudioMaxDBValue() {
        // 固定返回 100
        return 100;
    }

    public int getVideoWidth() {
        if (mVideoConfiguration != null) {
            return mVideoConfiguration.getWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (mVideoConfiguration != null) {
            return mVideoConfiguration.getHeight();
        }
        return 0;
    }

    /**
     * Applied only when audio next starts, in start() or the encoder format callback; it doesn't
     * change a running controller.
     */
    public void enableMic(boolean isEnableMic) {
        mMicEnable = isEnableMic;
    }

    /**
     * Goes only to the GL view; nothing happens without one.
     */
    public void adjustVbr(int adBps) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.adjustVbr(adBps);
        }
    }

    public static boolean isHEVCSupported() {
        return MediaCodecHelper.isHEVCSupported();
    }

    //check the camera Resolution
    // step1 : 设备适配
    // step2 : 画面宽高比例调整，适配宽高比例9：16， 16：9
    public Size getValidResolution(int width, int height, int winWidth, int winHeight) {
        // One specific device model is forced to 1280x720 before matching.
        if ("SM-C7000".equalsIgnoreCase(Build.MODEL)) {
            width = 1280;
            height = 720;
        }
        //set CameraSize 比例优化
        Size size = getCameraMatchSize(width, height, winWidth, winHeight);

        // Example: 1280x720 in a 2340x1080 window matches to 1560x720, which adaptRatio turns into
        // 1280x720.
        size = adaptRatio(size.getWidth(), size.getHeight());
        DYLog.log_d(TAG, "getValidResolution : return size:" + size.toString()
                + "-setting：" + width + "x" + height+ "-windowSize:" + winWidth + "x" + winHeight);
        return size;
    }

    // 画面宽高比例调整为 9:16 或 16:9
    private Size adaptRatio(int width, int height) {
        // Finds the largest unit u where 16u fits the long side and 9u the short side, caps u at
        // 120 and rounds it down to a multiple of 16. The sides are therefore multiples of 256 by
        // 144. 1920x1080 gives u = 112 and 1792x1008. A long side under 256 or a short side under
        // 144 gives 0x0. Square input comes out landscape.
        int lw = Math.max(width, height);
        int sh = Math.min(width, height);
        int a = lw / 16;
        int b = sh / 9;
        int min = Math.min(a, b);
        if (min > 120) {
            min = 120;
        }
        min = 0xFFFFFFF0 & min; // 保证最小步长为16
        if (width < height) {  // 9:16
            width = 9 * min;
            height = 16 * min;
        } else {
            width = 16 * min;
            height = 9 * min;
        }
        return new Size(width, height);
    }

    /**
     * 获取相机合适的大小
     */
    private Size getCameraMatchSize(int width, int height, int windowSurfaceWidth, int windowSurfaceHeight) {
        // A zero window dimension returns the input unchanged. Otherwise the window's aspect is
        // applied, keeping height for landscape input and width otherwise. If the result exceeds
        // the window in either dimension, the window size is returned instead.
        if (0 == windowSurfaceWidth || 0 == windowSurfaceHeight) {
            return new Size(width, height);
        }

        double windowWHRaito = (double) windowSurfaceWidth / windowSurfaceHeight;
        if (width > height) {
            width = (int) (height * windowWHRaito + 0.5);
        } else {
            height = (int) (width / windowWHRaito + 0.5);
        }

        int videoWidth = width;
        int videoHeight = height;
        if (width > windowSurfaceWidth || height > windowSurfaceHeight) {
            videoWidth = windowSurfaceWidth;
            videoHeight = windowSurfaceHeight;
        }
        return new Size(videoWidth, videoHeight);
    }

    /**
     * Scales the bitmap to width x height and returns a copy of its raw pixel bytes. For ARGB_8888
     * bitmaps copyPixelsToBuffer gives R, G, B, A order, which rgbaToNV12 receives.
     */
    private byte[] zoomImage(Bitmap bitmap, int width, int height) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float sx = ((float) width / bitmapWidth);
        float sy = ((float) height / bitmapHeight);
        // 设置缩放比例
        matrix.postScale(sx, sy);
        // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)bitmapWidth, (int)bitmapHeight, matrix, true);
        // The buffer is sized from the scaled bitmap, so its length depends on that bitmap's
        // config and rounded size.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] bytes = buffer.array();
        byte[] pixels = new byte[bytes.length];
        for (int i = 0; i < bytes.length / 4; i++) {
            pixels[4 * i + 0] = bytes[4 * i + 0];
            pixels[4 * i + 1] = bytes[4 * i + 1];
            pixels[4 * i + 2] = bytes[4 * i + 2];
            pixels[4 * i + 3] = bytes[4 * i + 3];
        }
        return pixels;
    }

    // 按屏幕宽高比调整视频尺寸，并向上对齐到 16 的倍数
    public static Size getVideoSize(int width, int height) {
        int dpiW = DYUtils.getDpiW(DYLivecore.INSTANCE().getContext());
        int dpiH = DYUtils.getDpiH(DYLivecore.INSTANCE().getContext());
        int screenLong = Math.max(dpiH, dpiW);
        float screenRatio = (float) Math.min(dpiH, dpiW) / screenLong;
        int videoLong = Math.max(width, height);
        float videoShort = Math.min(width, height);
        float videoLongF = videoLong;
        // When the aspect differs from the screen's, the long side is kept and the short side is
        // recomputed from the screen ratio and truncated. With screen 1080x2340 (ratio about
        // 0.4615) and video 1280x720, height becomes 590, and alignment gives 1280x592.
        if (screenRatio != videoShort / videoLongF) {
            if (width > height) {
                height = (int) (videoLongF * screenRatio);
                width = videoLong;
            } else {
                width = (int) (videoLongF * screenRatio);
                height = videoLong;
            }
        }
        // Rounds up to a multiple of 16: 590 / 16 = 36.875, so the ceiling 37 gives 592.
        int alignedWidth = (int) (Math.ceil(width / 16.0F) * 16.0);
        int alignedHeight = (int) (Math.ceil(height / 16.0F) * 16.0);
        return new Size(alignedWidth, alignedHeight);
    }

    /**
     * LIVE captures through the GL camera view. SCREEN uses ScreenVideoController with
     * GameAudioController, and AUDIO_LIVE sends audio only. EXTERNALDATA_LIVE takes caller-encoded
     * data through pushExternalEncodedData.
     */
    public enum Type {
        LIVE,
        SCREEN,
        AUDIO_LIVE,
        EXTERNALDATA_LIVE;
    }

    /**
     * PAUSE is entered only by onPause, and onResume returns to START. STOP blocks encoder output
     * until prepare resets the state to NONE.
     */
    private enum State {
        NONE,
        PREPARE,
        START,
        PAUSE,
        STOP;
    }
}
