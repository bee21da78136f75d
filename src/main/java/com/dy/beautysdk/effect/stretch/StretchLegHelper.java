/*
 * Wraps one leg-stretch detector in a lazily created singleton and follows the same lifecycle as
 * the face helper. createDetector and setModelPath prepare it, and loadModelAsync initialises it
 * on a pool thread under the shared lock. isModelReady then asks the detector whether init
 * succeeded. detectLegStretch passes one YUV frame to the detector and returns its int array,
 * whose first three entries the stretch filter reads as the state and the band start and end.
 */
package com.dy.beautysdk.effect.stretch;

import android.os.Build;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.util2.ThreadPoolManager;
import com.dy.beautysdk.util2.YuvRotation;

import live.dymobileapi.DYMobileStretchLeg;

public class StretchLegHelper {
    private static final String TAG = "DYMobileStretchLegHelper";

    private enum StretchLegModelState {
        STATE_STRETCHLEGMODEL_NO, STATE_STRETCHLEGMODEL_LOADING, STATE_STRETCHLEGMODEL_FINISHED
    }

    private DYMobileStretchLeg detector;
    private Object lock = new Object();
    private StretchLegModelState modelState = StretchLegModelState.STATE_STRETCHLEGMODEL_NO;
    private String modelPath = null;

    private StretchLegHelper() {

    }

    private static class StretchLegHelperHolder {
        private static StretchLegHelper INSTANCE = new StretchLegHelper();
    }

    public static StretchLegHelper getInstance() {
        return StretchLegHelper.StretchLegHelperHolder.INSTANCE;
    }

    /**
     * Replaces any existing detector without destroying it; a path stored earlier by setModelPath
     * is not applied again.
     */
    public void createDetector() {
        DYBeautyLog.debug("DYMobileStretchLegHelper init");
        detector = new DYMobileStretchLeg();
    }

    public void release() {
        DYBeautyLog.debug("DYMobileStretchLegHelper release start");
        synchronized (lock) {
            if (detector != null) {
                detector.destory();
            }
            detector = null;
            // Back to NO, so loadModelAsync can initialise again after a new createDetector.
            modelState = StretchLegModelState.STATE_STRETCHLEGMODEL_NO;
        }
        DYBeautyLog.debug("DYMobileStretchLegHelper release end");
    }


    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String path) {
        DYBeautyLog.debugTagged(TAG, "setStretchLegModelPath = " + path);
        if (detector != null) {
            detector.setModelPath(path);
        }
        modelPath = path;
    }

    public void loadModelAsync() {
        // Returns at once while the state is LOADING or FINISHED; only NO lets a new task be
        // queued.
        if (modelState != StretchLegModelState.STATE_STRETCHLEGMODEL_NO) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                modelState = StretchLegModelState.STATE_STRETCHLEGMODEL_LOADING;
                synchronized (lock) {
                    if (detector == null) {
                        modelState = StretchLegModelState.STATE_STRETCHLEGMODEL_NO;
                        return;
                    }
                    
                    if (detector.isInit()) {
                        return;
                    }


                    // An init result of 0 marks success; any other value resets the state to NO so
                    // a later call retries.
                    boolean rets = (detector.init() == 0) ? true : false;
                    if (rets) {
                        modelState = StretchLegModelState.STATE_STRETCHLEGMODEL_FINISHED;
                    } else {
                        modelState = StretchLegModelState.STATE_STRETCHLEGMODEL_NO;
                    }
                }
            }
        });
    }

    public boolean isModelReady() {
        return detector != null && detector.isInit();
    }


    /**
     * Returns null for a null frame, before createDetector or after release, and when the detector
     * throws, because the exception is swallowed; otherwise it returns what detect returns.
     */
    public int[] detectLegStretch(int flag, CameraYuvBean info, int faceDetected) {
        int[] stretchIndex = null;
        if (info == null) {
            return null;
        }
        if (detector == null) {
            return null;
        }

        try {
            // 翻转标志只被计算，不参与检测
            if (Build.BRAND.equals("google")) {
                if (info.isFrontCamera && (info.orientation != 270 || (flag & 1) != 1) && info.orientation == 90) {
                    int flipFlag = flag & 1;
                }
            } else if (info.isFrontCamera && (info.orientation != 270 || (flag & 1) != 1) && info.orientation == 90) {
                int flipFlag = flag & 0;
            }

            // The same 180-degree rotation as face detection.
            if (Build.BRAND.equals("google") && info.orientation == 90) {
                byte[] rotatedFrame = YuvRotation.rotate180(
                        info.yuvBytes, info.width, info.height);

                // Passes the constant 5 and the frame width twice, as width and as the last
                // argument; the rotated frame keeps the same dimensions as the original.
                stretchIndex = detector.detect(rotatedFrame, 5, info.width, info.height, info.width);
            } else {
                stretchIndex = detector.detect(info.yuvBytes, 5, info.width, info.height, info.width);
            }
        } catch (Exception e) {
        }
        return stretchIndex;
    }

}
