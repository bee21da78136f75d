/*
 * Keeps one process-wide face detector behind a lazily created singleton and caches its latest
 * result. Callers create the native detector, optionally set a model path, then call
 * loadModelAsync, which initialises the detector on a pool thread. Once isModelReady is true,
 * detectFace runs the detector and stores a rectangle and a found flag, which getFaceRect and
 * getFaceFlag read. One lock object serialises initialisation, detection and release, so release
 * waits for any detection or initialisation already running.
 */
package com.dy.beautysdk.effect.stretch;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.util2.ThreadPoolManager;
import com.dy.beautysdk.util2.YuvRotation;

import live.dymobileapi.DYMobileDetectFace;

public class FaceDetectHelper {
    private static final String TAG = "DYMobileFaceDetectHelper";

    private enum FaceModelState {
        STATE_FACEMODEL_NO, STATE_FACEMODEL_LOADING, STATE_FACEMODEL_FINISHED
    }

    /**
     * Null until createDetector runs and again after release; every lock-guarded method treats
     * null as not ready and returns early.
     */
    private DYMobileDetectFace detector;
    private PointF[] facePoints = null;
    private boolean modelLoaded = false;
    /**
     * Written only by detectFace; release leaves this and faceRect unchanged, so they keep the
     * last result.
     */
    private boolean faceDetected = false;
    private Rect faceRect = null;
    private Object lock = new Object();
    private FaceModelState modelState = FaceModelState.STATE_FACEMODEL_NO;
    private String modelPath = null;

    private FaceDetectHelper() {

    }

    private static class FaceDetectHelperHolder {
        private static FaceDetectHelper INSTANCE = new FaceDetectHelper();
    }

    public static FaceDetectHelper getInstance() {
        return FaceDetectHelper.FaceDetectHelperHolder.INSTANCE;
    }

    /**
     * Replaces any existing detector without destroying it and does not apply a path stored
     * earlier by setModelPath, so setModelPath must follow this call to reach the detector.
     */
    public void createDetector() {
        detector = new DYMobileDetectFace();
    }

    public void release() {
        DYBeautyLog.debug("DYMobileFaceDetectHelper release start");
        synchronized (lock) {

            if (detector != null) {
                detector.destory();
            }
            detector = null;

            facePoints = null;
            // Returning to NO lets a later loadModelAsync initialise again after createDetector is
            // called anew.
            modelState = FaceModelState.STATE_FACEMODEL_NO;
            modelLoaded = false;
        }
        DYBeautyLog.debug("DYMobileFaceDetectHelper release end");
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    /**
     * 在detectFace后执行使用
     */
    public int getFaceFlag() {
        // Reflects only the latest detectFace and is 0 before the first one. An exception resets
        // it to 0.
        if (faceDetected) {
            return 1;
        }
        return 0;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String path) {
        DYBeautyLog.debugTagged(TAG, "setFaceDetectModelPath = " + path);
        if (detector != null) {
            detector.setModelPath(path);
        }
        modelPath = path;
    }

    public void loadModelAsync() {
        if (modelState != FaceModelState.STATE_FACEMODEL_NO) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                modelState = FaceModelState.STATE_FACEMODEL_LOADING;
                synchronized (lock) {
                    if (detector == null) {
                        modelState = FaceModelState.STATE_FACEMODEL_NO;
                        return;
                    }
                    
                    if (detector.isInit()) {
                        return;
                    }

                    // An init result of 0 counts as success; any other value drops back to NO so
                    // the next loadModelAsync retries.
                    boolean ret = (detector.init() == 0) ? true : false;
                    if (ret) {
                        modelState = FaceModelState.STATE_FACEMODEL_FINISHED;
                    } else {
                        modelState = FaceModelState.STATE_FACEMODEL_NO;
                    }
                }
            }
        });
    }

    public boolean isModelReady() {
        // Asks the detector directly rather than modelState, so readiness follows the native init
        // result alone.
        return detector != null && detector.isInit();
    }

    public Rect detectFace(int flag, CameraYuvBean info) {
        if (info == null) {
            return null;
        }
        synchronized (lock) {
        if (detector == null) {
            return null;
        }

        Rect rect = null;
        try {
            // For qualifying front-camera frames, bit 1 (value 2) of flag is toggled; for example
            // flag 1 at orientation 270 becomes 3 before it reaches detect.
            boolean frontFlip = Build.BRAND.equals("google")
                    ? (info.isFrontCamera && ((info.orientation == 270 && (flag & 1) == 1) || (info.orientation == 90 && (flag & 1) == 1)))
                    : (info.isFrontCamera && ((info.orientation == 270 && (flag & 1) == 1) || (info.orientation == 90 && (flag & 0) == 1)));
            if (frontFlip) {
                flag ^= 2;
            }

            // At orientation 90 on devices whose brand matches the checked value, the frame is
            // turned 180 degrees first; width and height are passed unchanged because a half turn
            // keeps the dimensions.
            if (Build.BRAND.equals("google") && info.orientation == 90) {
                byte[] rotatedFrame = YuvRotation.rotate180(
                        info.yuvBytes, info.width, info.height);
                rect = detector.detect(rotatedFrame, flag, info.width, info.height);
            } else {
                rect = detector.detect(info.yuvBytes, flag, info.width, info.height);
            }

            if (rect != null) {
                // A copy is cached, so getFaceRect never hands out the same object that is
                // returned to the caller.
                faceRect = new Rect(rect);
                faceDetected = true;
            } else {
                faceDetected = false;
                faceRect = null;
            }
        } catch (Exception e) {
            DYBeautyLog.debugTagged(TAG, "detectFace error: " + e);
            faceDetected = false;
            faceRect = null;
        }
        return rect;
        }
    }

}
