/*
 * Owns one process-wide DYMobileGesture detector and tracks whether its model is loaded. init
 * creates the detector, setModelPath passes the model path to it, loadModelAsync initialises it on
 * a pool thread, detect runs it on a YUV frame, and release destroys it. Creation, initialisation
 * and destruction of the detector run while holding lock.
 */
package com.dy.beautysdk.gesture;

import android.text.TextUtils;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.util2.ThreadPoolManager;

import live.dymobileapi.DYMobileGesture;
import live.dymobileapi.GestureAttribute;

/**
 * <p>Description:  手势包加载帮助类</p>
 */
public class GestureHelper {

    private static final String TAG = "DYMobileGestureHelper";
    private Object lock = new Object();
    private DYMobileGesture mobileGesture;
    private enum GestureState {
        STATE_FACEMODEL_NO, // 初始化状态
        STATE_FACEMODEL_LOADING, // 正在加载模型
        STATE_FACEMODEL_FINISHED,// 加载完成
    }
    /**
     * Only STATE_FACEMODEL_NO lets loadModelAsync schedule a load. Readiness itself is read from
     * the detector in isReady, not from this field.
     */
    private GestureState state = GestureState.STATE_FACEMODEL_NO;
    private String modelPath = null;

    private GestureHelper() {
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static GestureHelper INSTANCE = new GestureHelper();
    }

    public static GestureHelper getInstance() {
        return GestureHelper.SingletonHolder.INSTANCE;
    }

    public void init() {
        DYBeautyLog.debugTagged(TAG,"init");
        synchronized (lock) {
            mobileGesture = new DYMobileGesture();
        }
    }

    public String getModelPath() {
        return modelPath;
    }

    /**
     * Null or empty paths are ignored. The path reaches the detector only if init has already run,
     * since init does not reapply it. Resetting state to STATE_FACEMODEL_NO lets the next
     * loadModelAsync run.
     */
    public void setModelPath(String gestureModelzipPath) {
        DYBeautyLog.debugTagged(TAG,"setTrackerModelPath = " + gestureModelzipPath);
        if (TextUtils.isEmpty(gestureModelzipPath)) return;
        if (mobileGesture != null) {
            mobileGesture.setModelPath(gestureModelzipPath);
        }
        this.modelPath = gestureModelzipPath;
        state = GestureState.STATE_FACEMODEL_NO;
    }

    public void release() {
        DYBeautyLog.debugTagged(TAG,"release start");
        synchronized (lock) {
            if (mobileGesture != null) {
                mobileGesture.destory();
            }
            mobileGesture = null;
            state = GestureState.STATE_FACEMODEL_NO;
        }
        DYBeautyLog.debugTagged(TAG,"release end");
    }

    /**
     * 异步加载模型文件
     */
    public void loadModelAsync() {
        if (state != GestureState.STATE_FACEMODEL_NO) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                state = GestureState.STATE_FACEMODEL_LOADING;
                synchronized (lock) {
                    // A non-zero init code or a missing detector puts state back to
                    // STATE_FACEMODEL_NO so that a later frame retries; an already initialised
                    // detector counts as finished.
                    if (mobileGesture != null && !mobileGesture.isInit()) {
                        int ret = mobileGesture.init();
                        if (ret == 0) {
                            state = GestureState.STATE_FACEMODEL_FINISHED;
                        } else {
                            state = GestureState.STATE_FACEMODEL_NO;
                        }
                    } else if (mobileGesture == null) {
                        state = GestureState.STATE_FACEMODEL_NO;
                    } else {
                        state = GestureState.STATE_FACEMODEL_FINISHED;
                    }
                }
            }
        });

    }

    public boolean isReady() {
        return mobileGesture != null && mobileGesture.isInit();
    }

    /**
     * Returns the first detected gesture. It returns null when the detector is not ready, when
     * process returns a non-zero code, or when nothing is found. imageWidth is passed to process
     * twice.
     */
    public GestureAttribute detect(byte[] imageData, int imageWidth, int imageHeight, int orientation) {
        GestureAttribute gestureAttr = null;
        if (mobileGesture != null && isReady()) {
            int result = mobileGesture.process(imageData, imageWidth, imageHeight, imageWidth, orientation);
            if (result == 0) {
                int num = mobileGesture.getptrToSize();
                GestureAttribute[] arr = mobileGesture.getPtrToArray();
                if (num > 0) {
                    gestureAttr = arr[0];
                }
            }
        }

        return gestureAttr;
    }
}
