/*
 * Renders one camera frame through the effect pipeline, using the items the caller picks by index.
 * renderFrame checks its input and builds a camera bean from the frame bytes and the facing,
 * rotation and orientation kept in BeautyDatabase. It then sizes the GL viewport to the output,
 * collects the requested bundles, and pushes any changed model paths to the tracker and helper
 * singletons. Finally it runs BeautyPipeline.process and restores the viewport. Rendering, item
 * release and the listener setters are synchronized on this instance. release is not synchronized;
 * it nulls the pipeline, after which renderFrame returns the input texture unchanged.
 */
package com.dy.beautysdk;

import android.hardware.Camera;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.dy.beautysdk.effect.stretch.FaceDetectHelper;
import com.dy.beautysdk.effect.stretch.StretchLegHelper;
import com.dy.beautysdk.effect2.BeautyPipeline;
import com.dy.beautysdk.face.FaceTracker;
import com.dy.beautysdk.gesture.GestureHelper;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.ParamBundle;

import java.util.HashMap;
import java.util.Map;

import live.gles.decorate.DYFaceEffectCallback;
import live.gles.gesture.DYGLGestureCallback;

public class BeautyLogic {
    private static final String TAG = "DYBeautyLogic";


    private BeautyDatabase beautyDatabase;
    private BeautyPipeline itemRenderer;


    /**
     * Reused on every frame to hold the caller's viewport as x, y, width, height, so it can be put
     * back after the pipeline draws.
     */
    private int[] savedViewport = new int[4];


    public BeautyLogic(BeautyDatabase database) {
        this.beautyDatabase = database;
        this.itemRenderer = new BeautyPipeline();
    }

    /**
     * Returns the input texture id untouched when indices are empty, either size is not positive,
     * the frame data is null or empty, or there is no database. Otherwise it returns the texture
     * produced by the pipeline.
     */
    public synchronized int renderFrame(final byte[] data, final int textureId,
                                        final int format, final int width, final int height, int flags, int []indices) {
        if (indices == null || indices.length <= 0) {
            return textureId;
        }

        if (width <= 0 || height <= 0) {
            return textureId;
        }


        if (data == null || data != null && data.length <= 0) {
            return textureId;
        }

        if (beautyDatabase == null) {
            return textureId;
        }

        // 摄像头 是否是前置摄像头
        boolean isFrontCamera = (beautyDatabase.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // 获取视频旋转角度
        int rotation = beautyDatabase.getRotationMode();

        // 组装相机数据
        CameraYuvBean cameraYuvBean = new CameraYuvBean(data, width, height, rotation, isFrontCamera, beautyDatabase.screenOrientation != 0);

        // The caller's viewport must be read before it is changed below, or it could not be
        // restored after processing.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        // Output size follows orientation, not the order of the arguments. For a frame of 1280 by
        // 720 or 720 by 1280, landscape gives a 1280x720 output and portrait gives 720x1280.
        int maxSize = Math.max(width, height);
        int minSize = Math.min(width, height);
        int outputWidth = cameraYuvBean.isLandscape ? maxSize : minSize;
        int outputHeight = cameraYuvBean.isLandscape ? minSize : maxSize;
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        // Only indices with a stored bundle enter the map. Index 0, out-of-range indices and empty
        // slots are skipped, and a repeated index collapses into one entry. An empty map is still
        // passed to the pipeline.
        Map<Integer, ParamBundle> items = new HashMap<>();
        for(int i=0 ;i < indices.length ; i ++) {
            ParamBundle paramBundle = beautyDatabase.getItem(indices[i]);
            if (paramBundle != null) {
                items.put(indices[i], paramBundle);
            }
        }
        // 更新AI模型路径
        applyModelPaths();

        // Stays as the input texture if release has already dropped the pipeline.
        int outTexId = textureId;
        if (itemRenderer != null) {
            outTexId = itemRenderer.process(textureId, items, outputWidth, outputHeight, cameraYuvBean);
        }

        // Puts back the viewport saved before processing, so the caller's GL state is as it was.
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);

        return outTexId;
    }

    /**
     * @param index of item.
     */
    public synchronized void destroyItem(final int index) {
        DYBeautyLog.debugTagged(TAG, "dyDestroyItem： index=" + index);
        // Only the pipeline's processor for this index is released; the bundle in BeautyDatabase
        // stays in its slot.
        if (itemRenderer != null) {
            itemRenderer.releaseProcessor(index);
        }
    }

    public synchronized void destroyAllItems() {
        DYBeautyLog.debugTagged(TAG, "dyDestroyAllItems");
        // As with destroyItem, the bundles stored in BeautyDatabase are left untouched.
        if (itemRenderer != null) {
            itemRenderer.releaseAll();
        }
    }



    public void release() {

        // Callbacks are cleared before the pipeline reference is dropped, so the pipeline keeps no
        // listener references. Every later listener setter then does nothing.
        if (itemRenderer != null) {
            itemRenderer.setFaceDetectCallback(null);
            itemRenderer.setFaceEffectCallback(null);
            itemRenderer.setGestureCallback(null);
        }

        itemRenderer = null;
    }

    /**
     * For each of the four model types, a stored path is pushed to its singleton only when it is
     * non-empty and differs from that singleton's current path. A path is therefore applied on the
     * first frame after it changes, and an unchanged path causes no further calls.
     */
    private void applyModelPaths() {
        // 如果modelRoot 和 modelRoot 即将要设置的不同，则更新
        if (beautyDatabase == null) {
            return;
        }

        String faceModelRoot = beautyDatabase.getAIModelPath(DYBeautyConstants.AI_TYPE_FACE_MODEL);
        if (!TextUtils.isEmpty(faceModelRoot) && !faceModelRoot.equals(FaceTracker.getInstance().getModelPath())) {
            FaceTracker.getInstance().setModelPath(faceModelRoot);
        }

        String gestureModelRoot = beautyDatabase.getAIModelPath(DYBeautyConstants.AI_TYPE_GESTURE_MODEL);
        if (!TextUtils.isEmpty(gestureModelRoot) && !gestureModelRoot.equals(GestureHelper.getInstance().getModelPath())) {
            GestureHelper.getInstance().setModelPath(gestureModelRoot);
        }

        String faceModelRootPath = beautyDatabase.getAIModelPath(DYBeautyConstants.AI_TYPE_FACE_DETECT_MODEL);
        if (!TextUtils.isEmpty(faceModelRootPath) && !faceModelRootPath.equals(FaceDetectHelper.getInstance().getModelPath())) {
            FaceDetectHelper.getInstance().setModelPath(faceModelRootPath);
        }

        String stretchModelPath = beautyDatabase.getAIModelPath(DYBeautyConstants.AI_TYPE_LEG_MODEL);
        if (!TextUtils.isEmpty(stretchModelPath) && !stretchModelPath.equals(StretchLegHelper.getInstance().getModelPath())) {
            StretchLegHelper.getInstance().setModelPath(stretchModelPath);
        }
    }

    /**
     * Does nothing once release has nulled the pipeline; the same holds for the other two listener
     * setters.
     */
    public synchronized void setStickerListener(final DYFaceEffectCallback callback) {
        if (itemRenderer != null) {
            itemRenderer.setFaceEffectCallback(callback);
        }
    }

    public synchronized void setGestureListener(final DYGLGestureCallback callback) {
        if (itemRenderer != null) {
            itemRenderer.setGestureCallback(callback);
        }
    }

    public synchronized void setFaceDetectListener(final IFaceDetectCallback callback) {
        if (itemRenderer != null) {
            itemRenderer.setFaceDetectCallback(callback);
        }
    }
}
