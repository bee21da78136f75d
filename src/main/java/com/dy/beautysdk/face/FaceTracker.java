/*
 * Wraps a native multi-face tracker as a process-wide singleton that turns camera YUV frames into
 * one reused FaceFrameBuffers result. init creates the tracker, setModelPath forwards a path to
 * it, and loadModelAsync initialises it on a pool thread. track then runs detection per frame,
 * copying each face's attributes and rotated landmarks and fetching its masks. release destroys
 * the tracker and drops the result under the same lock that model loading holds, while track
 * itself does not take that lock.
 */
package com.dy.beautysdk.face;

import android.os.Build;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.util2.ThreadPoolManager;
import com.dy.beautysdk.util2.YuvRotation;

import live.dymobileapi.DYMobile68;
import live.dymobileapi.DYMobileMultiTrack68;
import live.dymobileapi.DYUtils;
import live.dymobileapi.FaceAttribute;

/**
 * Description : 负责人脸检测等相关的接口
 */
public class FaceTracker {
    private final static String TAG = "MultiTrackHelper";
    /**
     * Held by both model loading and release, so neither runs while the other is inside its locked
     * block.
     */
    private Object lock = new Object();// 实例化锁对象
    private DYMobileMultiTrack68 multiTrack;// 人脸检测接口实例

    // 人脸模型加载状态
    private enum FaceModelState{
        STATE_FACEMODEL_NO,
        STATE_FACEMODEL_LOADING,
        STATE_FACEMODEL_FINISHED,
    }

    private FaceModelState state = FaceModelState.STATE_FACEMODEL_NO;// 模型初始化状态
    /**
     * Returned by every track call and overwritten by the next, so callers must copy anything they
     * keep; release sets it to null and track recreates it.
     */
    public FaceFrameBuffers faceResult = null;// 人脸信息，一次事务中仅初始化一次
    private String modelPath = null;
    private static class SingletonHolder{
        private static FaceTracker INSTANCE = new FaceTracker();
    }
    private FaceTracker(){
        if (null == faceResult) {
            faceResult = new FaceFrameBuffers();// note：使用单例时一定要注意内存的释放。
        }
    }

    public static FaceTracker getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void init(){
        DYBeautyLog.debug("DYMobileMultiTrackHelper init");
        multiTrack = new DYMobileMultiTrack68();
    }

    public void release(){
        DYBeautyLog.debug("DYMobileMultiTrackHelper release start");
        synchronized (lock){

            if (null != multiTrack) {
                multiTrack.destory();
            }

            faceResult = null;
            multiTrack = null;
            state = FaceModelState.STATE_FACEMODEL_NO;
        }
        DYBeautyLog.debug("DYMobileMultiTrackHelper release end");
    }

    public String getModelPath() {
        return modelPath;
    }

    /**
     * The path reaches the tracker only if init already ran; otherwise it is only stored here.
     */
    public void setModelPath(String modelPath) {
        DYBeautyLog.debugTagged("MultiTrackHelper", "setModelPath = " + modelPath);
        if (null != multiTrack) {
            multiTrack.setModelPath(modelPath);
        }
        this.modelPath = modelPath;
    }

    /**
     * Only STATE_FACEMODEL_NO starts a load, but the state turns LOADING inside the task, so calls
     * made before it runs can queue extra tasks; those find isInit true and just mark FINISHED.
     */
    public void loadModelAsync() {
        // 仅在模型未加载时触发加载
        if (state != FaceModelState.STATE_FACEMODEL_NO) {
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                state = FaceModelState.STATE_FACEMODEL_LOADING;

                synchronized (lock){
                    if (null != multiTrack && !multiTrack.isInit()) {
                        int ret = multiTrack.init();
                        // A non-zero init result puts the state back to NO so a later
                        // loadModelAsync can retry.
                        if (0 == ret){
                            state = FaceModelState.STATE_FACEMODEL_FINISHED;
                        }else{
                            state = FaceModelState.STATE_FACEMODEL_NO;
                        }
                    } else {
                        // Also reached after release has nulled the tracker, leaving the state at
                        // NO.
                        state = (null != multiTrack) ? FaceModelState.STATE_FACEMODEL_FINISHED
                                : FaceModelState.STATE_FACEMODEL_NO;
                    }
                }
            }
        });
    }

    /**
     * Asks the tracker directly rather than reading state, so it reflects the native init result
     * even while state lags.
     */
    public boolean isReady(){
        return (multiTrack != null && multiTrack.isInit());
    }

    private void fillMasks(boolean isFrontCamera, boolean isLandscape, int w, int h) {
        if (null == faceResult) {
            return;
        }

        // Uses the same index into landmarkBuffers and lastFaces, so landmarkBuffers must hold at
        // least frameIndex entries.
        for (int i = 0; i < faceResult.frameIndex; ++i) {
            copyAttribute(isFrontCamera, isLandscape, w, h,
                    faceResult.landmarkBuffers[i],
                    faceResult.lastFaces[i]);
            multiTrack.getMasks(faceResult.lastFaces[i].ID, w, h, faceResult.landmarkBuffers[i].mMaskInfo);
        }
    }

    /**
     * 拷贝人脸检测结果，并按摄像头方向旋转关键点
     */
    private void copyAttribute(boolean isFrontCamera, boolean isLandscape, int w, int h,
                               DYMobile68 landmarks, FaceAttribute face){
        landmarks.eye_dist = face.eye_dist;
        landmarks.move = face.move;
        landmarks.pitch = face.pitch;
        landmarks.yaw = face.yaw;
        landmarks.score = face.score;
        landmarks.faceRect = face.getRect();
        landmarks.ID = face.ID;

        for (int j = 0; j < landmarks.mPoints.length; ++j) {
            // points_array is flattened as x0, y0, x1, y1, so point j reads indices 2j and 2j+1.
            landmarks.mPoints[j].x = face.points_array[j * 2];// 拷贝点原始数据
            landmarks.mPoints[j].y = face.points_array[j * 2 + 1];

            // Each pairing of camera and orientation uses its own rotation helper, with height
            // passed before width. Roll is remapped: for example, the back camera in portrait
            // turns roll 10 into 170. Landscape swaps pitch and yaw. These assignments read only
            // from face, so repeating them for every point gives the same values.
            if (isFrontCamera) {
                if (isLandscape) {
                    landmarks.roll = face.roll + 90;
                    landmarks.pitch = face.yaw;
                    landmarks.yaw = face.pitch;
                    // 旋转后所得的点
                    landmarks.mPoints[j] =
                            DYUtils.RotateDegLand90V(landmarks.mPoints[j], h, w);
                } else {
                    landmarks.roll = face.roll;
                    // 旋转后所得的点
                    landmarks.mPoints[j] =
                            DYUtils.RotateDeg(landmarks.mPoints[j], h, w);
                }
            } else {
                if (isLandscape) {
                    landmarks.roll = 270 - face.roll;
                    landmarks.pitch = face.yaw;
                    landmarks.yaw = face.pitch;
                    landmarks.mPoints[j] =
                            DYUtils.RotateDegLand90(landmarks.mPoints[j], h, w);
                } else {
                    landmarks.roll = 180 - face.roll;
                    landmarks.mPoints[j] =
                            DYUtils.RotateDegV(landmarks.mPoints[j], h, w);
                }
            }
        }
    }

    /**
     * DY接入:对原始数据的检测和逻辑运算
     * @param method        检测类型
     * @param cameraBean    相机采集的图片数据，摄像头的信息等等
     */
    public FaceFrameBuffers track(int method, CameraYuvBean cameraBean) {
        // 人脸信息在单次事务初始化。如果是在预处理多次调用的情况。那么数据复用,满足实时场景.
        if (null == faceResult) {
            faceResult = new FaceFrameBuffers();
        }

        // 重置检测结果
        faceResult.frameIndex = 0;

        // 输入检测
        if (null == cameraBean) {
            // Every early return reports zero faces because the count was reset just before.
            return faceResult;
        }

        if (null == multiTrack) {
            // 检测接口为空直接返回
            return faceResult;
        }

        try {
            // On devices of the checked brand, a front camera at 90 or 270 degrees with bit value
            // 1 of method set has bit value 2 toggled before tracking; other devices use the
            // condition below.
            if (Build.BRAND.equals("google")) {
                if (cameraBean.isFrontCamera
                        && ((cameraBean.orientation == 270 && (method & 1) == 1)
                            || cameraBean.orientation == 90 && (method & 1) == 1)) {
                    method ^= 2;// 翻转镜像标志
                }
            } else {
                if (cameraBean.isFrontCamera
                        && ((cameraBean.orientation == 270 && (method & 1) == 1)
                        || cameraBean.orientation == 90 && (method & 0) == 1))
                    method ^= 2; // 翻转镜像标志
            }

            int detectcode;
            // google 品牌非 Pixel / Pixel XL 机型且方向为 90 时，先旋转图像数据再检测
            if ((Build.BRAND.equals("google")) && (cameraBean.orientation == 90) && !Build.MODEL.equals("Pixel") && !Build.MODEL.equals("Pixel XL")) {
                // For the checked brand at orientation 90, except two listed models, a 180-degree
                // rotated copy is tracked, while yuvData later stores the unrotated bytes.
                byte[] data = YuvRotation.rotate180(cameraBean.yuvBytes, cameraBean.width, cameraBean.height);
                detectcode = multiTrack.track(data, method, cameraBean.width, cameraBean.height);
            } else {
                detectcode = multiTrack.track(cameraBean.yuvBytes, method, cameraBean.width, cameraBean.height);
            }

            // 人脸检测结果填充
            if (detectcode != 0) {
                // A non-zero tracker code leaves the count at 0.
                return faceResult;
            }

            // This count bounds the loop in fillMasks and selects the fade step in the narrow-face
            // filter's easing.
            faceResult.frameIndex = multiTrack.getFaceNum();

            if (faceResult.frameIndex > 0) {
                faceResult.currentFaces = multiTrack.getRefenceFaceAttribute106();
                faceResult.lastFaces = multiTrack.getRefenceFaceAttribute68();
                fillMasks(cameraBean.isFrontCamera, cameraBean.isLandscape, cameraBean.width, cameraBean.height);
                faceResult.yuvData = cameraBean.yuvBytes;
            }
        } catch (Exception e) {
            // An exception after the count is set can leave a partly filled result, which is still
            // returned.
            DYBeautyLog.errorTagged("MultiTrackHelper", "process Exception caught!");
        }

        return faceResult;
    }
}
