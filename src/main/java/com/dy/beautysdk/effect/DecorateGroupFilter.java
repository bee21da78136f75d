/*
 * Combines five 2D face sticker filters, five 3D sticker filters and one background sequence
 * filter into a single ImageFilter. updateEffects maps a parsed effect list onto the filter slots
 * by position and enables them. Each frame, setCameraInfo copies the first face's landmarks and
 * pose and forwards camera data, and drawFrame chains the enabled filters, feeding each output
 * texture into the next. Drawing waits until the face tracker is ready and every enabled filter
 * has loaded. An optional timeout ends the effect through finish, which reports completion and
 * disables the filters.
 */
package com.dy.beautysdk.effect;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.face.FaceTracker;
import com.dy.beautysdk.filter.ImageFilter;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model2.PointPair;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import live.gles.decorate.DYFaceEffectCallback;

/**
 * 人脸装饰滤镜
 */
public class DecorateGroupFilter implements ImageFilter{

    /**
     * Fixed number of slots per sticker kind; an effect list with more entries than this cannot be
     * fully mapped.
     */
    private static final int DEFAULT_COUNT = 5;
    private LinkedList<FaceStickerFilter> decorateFilters = new LinkedList<>();
    private LinkedList<Face3dStickerFilter> stickerFilters = new LinkedList<>();
    private BackgroundEffectFilter backgroundFilter;
    /**
     * Effect duration in milliseconds; -1 means no limit and 0 blocks drawing entirely.
     */
    private long faceLostTimeout = -1;
    /**
     * Start of the timeout window, which stays -1 until the first frame that passes shouldProcess.
     */
    private long detectStartTime = -1;
    private DYFaceEffectCallback faceCallback;
    private String resourcePath = null;
    private String resourceName = null;
    protected int width = -1;
    protected int height = -1;
    /**
     * Landmarks of the first detected face, or null when no face is reported; handed to every
     * enabled 2D and 3D sticker filter at draw time.
     */
    private PointF[] facePoints;
    private float pitch, roll, yaw;

    /**
     * Filters are created eagerly, so the slot count never changes after construction.
     */
    public DecorateGroupFilter() {
        if (decorateFilters != null){
            for (int i = 0; i < DEFAULT_COUNT; i++) {
                decorateFilters.add(new FaceStickerFilter());
            }
        }
        if (stickerFilters != null){
            for (int i = 0; i < DEFAULT_COUNT; i++) {
                stickerFilters.add(new Face3dStickerFilter());
            }
        }
        backgroundFilter = new BackgroundEffectFilter();
    }

    @Override
    public void init(String shadersPath) {
        // Every slot is initialised whether enabled or not, so any slot can be switched on later
        // without more setup.
        if (decorateFilters != null) {
            for (FaceStickerFilter faceStickerFilter : decorateFilters) {
                faceStickerFilter.init(shadersPath);
            }
        }
        if (stickerFilters != null) {
            for (Face3dStickerFilter face3dStickerFilter : stickerFilters) {
                face3dStickerFilter.init(shadersPath);
            }
        }
        if (backgroundFilter != null) {
            backgroundFilter.init(shadersPath);
        }
    }

    @Override
    public void onCameraSizeChanged(int width, int height, CameraYuvBean yuvBean) {
        this.width = width;
        this.height = height;
        // Sizes go to all filters, including disabled ones, so a filter enabled later already
        // knows the frame size.
        if (decorateFilters != null) {
            for (FaceStickerFilter faceStickerFilter : decorateFilters) {
                faceStickerFilter.onCameraSizeChanged(width, height, yuvBean);
            }
        }
        if (stickerFilters != null) {
            for (Face3dStickerFilter face3dStickerFilter : stickerFilters) {
                face3dStickerFilter.onCameraSizeChanged(width, height, yuvBean);
            }
        }
        if (backgroundFilter != null){
            backgroundFilter.onCameraSizeChanged(width, height, yuvBean);
        }
    }

    @Override
    public void destroy() {
        if (decorateFilters != null) {
            for (FaceStickerFilter filter : decorateFilters) {
                filter.destroy();
            }
        }
        if (stickerFilters != null) {
            for (Face3dStickerFilter filter : stickerFilters) {
                filter.destroy();
            }
        }
        if (backgroundFilter != null){
            backgroundFilter.destroy();
        }
    }


    @Override
    public int drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Without a ready tracker there are no landmarks, so the input passes through and a model
        // load is requested; this repeats every frame until isReady returns true.
        if(!FaceTracker.getInstance().isReady()){
            FaceTracker.getInstance().loadModelAsync();
            return textureId;
        }
        if (!shouldProcess()){
            return textureId;
        }

        // The timeout is checked only after all enabled filters have loaded, so loading time does
        // not count against it.
        if (faceLostTimeout != -1 && isFaceTimedOut()) {
            finish();
            return textureId;
        }

        // The order is 2D stickers, then 3D stickers, then the background, so the background
        // overlay is blended on top of the sticker output.
        if (decorateFilters != null){
            for (FaceStickerFilter filter : decorateFilters) {
                if (!filter.isEnabled()) {
                    continue;
                }
                // Pose and landmarks are pushed just before each draw, so every filter uses the
                // values from the latest setCameraInfo.
                filter.setFacePoints(facePoints, pitch);
                textureId = filter.drawFrame(textureId, null, null);
            }
        }

        if (stickerFilters != null){
            for (Face3dStickerFilter filter : stickerFilters) {
                if (!filter.isEnabled()) {
                    continue;
                }
                filter.setFacePose(facePoints, yaw, pitch, roll);
                textureId = filter.drawFrame(textureId, null, null);
            }
        }

        if (backgroundFilter != null && backgroundFilter.isEnabled()){
            textureId = backgroundFilter.drawFrame(textureId, null, null);
        }

        return textureId;
    }

    /**
     * All or nothing: if any enabled filter is still loading, the whole group passes the frame
     * through, so the parts of an effect appear together. A disabled filter never holds things
     * back.
     */
    private boolean shouldProcess() {
        if (faceLostTimeout == 0) {
            return false;
        }

        if (decorateFilters != null){
            for (FaceStickerFilter filter : decorateFilters) {
                if (!filter.isEnabled()) {
                    continue;
                }
                if (!filter.isLoaded()) {
                    return false;
                }
            }
        }

        if (stickerFilters != null){
            for (Face3dStickerFilter filter : stickerFilters) {
                if (!filter.isEnabled()) {
                    continue;
                }
                if (!filter.isLoaded()) {
                    return false;
                }
            }
        }

        if (backgroundFilter != null){
            boolean loaded = !backgroundFilter.isEnabled() || backgroundFilter.isLoaded();
            if (!loaded){
                return false;
            }
        }

        return true;
    }

    /**
     * Measures elapsed time since the first check, whether or not a face is present. With a
     * timeout of 5000 and the first check at t=10000, a frame at t=15001 returns true.
     */
    private boolean isFaceTimedOut() {
        long currentTime = System.currentTimeMillis();
        if (detectStartTime == -1) {
            detectStartTime = currentTime;
        }
        return (currentTime - detectStartTime) > faceLostTimeout;
    }

    /**
     * 处理前置水平翻转
     */
    @Override
    public void setMirrored(boolean flipHorizontal) {
        // Only filters already enabled receive the mirror flag; a 3D sticker enabled afterwards
        // gets it on the next call.
        if (stickerFilters != null){
            for (Face3dStickerFilter filter : stickerFilters) {
                if (!filter.isEnabled()) {
                    continue;
                }
                filter.setMirrored(flipHorizontal);
            }
        }
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
    }

    /**
     * Face data reaches this group through setCameraInfo instead, so these hooks do nothing.
     */
    @Override
    public void updateFaces(int textureId, int[] faces, boolean flipHorizontal) {
    }

    @Override
    public void updateLandmarks(float[] landmarks) {
    }

    @Override
    public void setCameraInfo(CameraYuvBean yuvBean, FaceFrameBuffers bufs) {
        // Same readiness gate as drawFrame, so camera data is ignored until the model is in place.
        if (!FaceTracker.getInstance().isReady()) {
            FaceTracker.getInstance().loadModelAsync();
            return;
        }
        // Landmarks are read only when frameIndex is positive, and only from the first landmark
        // buffer, so a single face drives all stickers.
        if(bufs != null && bufs.frameIndex > 0){
            facePoints = bufs.landmarkBuffers[0].mPoints;
            pitch = bufs.landmarkBuffers[0].pitch;
            roll = bufs.landmarkBuffers[0].roll;
            yaw = bufs.landmarkBuffers[0].yaw;

            if(faceCallback != null){
                faceCallback.onDetectedFace(true);
            }
        } else {
            // A null points array is what the filters receive at draw time while no face is
            // reported.
            facePoints = null;
            if(faceCallback != null){
                faceCallback.onDetectedFace(false);
            }
        }

        // Only enabled filters receive camera data; a filter starts receiving it from the first
        // frame after it is enabled.
        if (decorateFilters != null){
            for (FaceStickerFilter filter : decorateFilters) {
                if (!filter.isEnabled()){
                    continue;
                }
                filter.setCameraInfo(yuvBean, bufs);
            }
        }

        if (stickerFilters != null){
            for (Face3dStickerFilter filter : stickerFilters) {
                if (!filter.isEnabled()){
                    continue;
                }
                filter.setCameraInfo(yuvBean, bufs);
            }
        }

        if (backgroundFilter != null && backgroundFilter.isEnabled()){
            backgroundFilter.setCameraInfo(yuvBean, bufs);
        }
    }

    /**
     * Reports completion, then drops the callback so a second call reports nothing. It also
     * disables and resets every enabled filter and clears the timeout, so the next effect starts
     * without one.
     */
    public void finish(){
        try{
            if(faceCallback != null){
                faceCallback.onComplete(getResourcePath(), getResourceName(), false);
            }
            faceCallback = null;
            resetFilters();
            resetBackground();
            detectStartTime = -1;
            faceLostTimeout = -1;
        } catch (Exception e){
            DYBeautyLog.errorTagged("TAG", "DYGLDecorateGroupFilter " + e);
        }
    }

    /**
     * Only enabled filters are reset; slots that are already off are left alone.
     */
    private void resetFilters(){
        if (decorateFilters != null) {
            for(FaceStickerFilter filter : decorateFilters){
                if (!filter.isEnabled()) {
                    continue;
                }
                filter.setEnabled(false);
                filter.reset();
            }
        }
        if (stickerFilters != null) {
            for(Face3dStickerFilter filter : stickerFilters){
                if (!filter.isEnabled()) {
                    continue;
                }
                filter.setEnabled(false);
                filter.reset();
            }
        }
    }

    private void resetBackground(){
        if (backgroundFilter != null && backgroundFilter.isEnabled()){
            backgroundFilter.setEnabled(false);
            backgroundFilter.reset();
        }
    }

    /**
     * 处理主要的特效叠加
     */
    public void updateEffects(LinkedList<PointPair> params2,
                              LinkedList<PointPair> backgroundList) {
        // The background is applied before the sticker list. Any exception, including one from a
        // list that overflows the slots, goes to onError instead of the caller, and slots enabled
        // before the failure stay enabled.
        try {
            applyBackground(backgroundList);
            applyFilterList(params2);
        } catch (Exception e) {
            if(faceCallback != null){
                faceCallback.onError(e, e.toString());
            }
        }
    }

    private void applyFilterList(LinkedList<PointPair> faceList) {
        // Resetting first means a null or empty list simply turns all stickers off.
        resetFilters(); //clear previous status
        if(decorateFilters == null){
            return;
        }
        if(stickerFilters == null){
            return;
        }
        if(faceList == null){
            return;
        }
        if(faceList.size() == 0){
            return;
        }
        // Entry i goes to slot i of the filter list matching its type, so a mixed list leaves
        // gaps: entries "d", "f", "d" use 2D slots 0 and 2 and 3D slot 1. Any index of 5 or more
        // throws from get. Entries of other types are ignored.
        for(int i = 0; i < faceList.size(); i++){
            PointPair pair = faceList.get(i);
            if(pair == null){
                continue;
            }
            if(pair.first.type.equalsIgnoreCase("d")){//usual decorate
                FaceStickerFilter filter = decorateFilters.get(i);
                // 2D stickers get their config plus the optional extra info paired with it, while
                // 3D stickers load from the config alone.
                filter.setConfig(pair.first);
                filter.setFaceInfo(pair.second);
                filter.setEnabled(true);
            } else if(pair.first.type.equalsIgnoreCase("f")){//3d decorate
                Face3dStickerFilter filter = stickerFilters.get(i);
                filter.loadSticker(pair.first);
                filter.setEnabled(true);
            }
        }

    }

    private void applyBackground(LinkedList<PointPair> backgroundList) {
        resetBackground();
        if(backgroundFilter == null){
            return;
        }
        if(backgroundList == null){
            return;
        }
        if(backgroundList.size() == 0){
            return;
        }
        // Only the first entry is used; any further entries are ignored.
        PointPair pair = backgroundList.get(0);
        if(pair == null){
            return;
        }
        // Loading runs on a pool thread, so shouldProcess keeps drawing paused until the
        // background reports loaded.
        backgroundFilter.setFrameConfig(pair.first);
        backgroundFilter.setEnabled(true);
    }

    /**
     * Takes effect on the next drawFrame: 0 stops drawing, and -1 removes the limit.
     */
    public void setFaceTimeout(long timeout) {
        this.faceLostTimeout = timeout;
    }

    public void setCallback(DYFaceEffectCallback cb) {
        this.faceCallback = cb;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String path) {
        this.resourcePath = path;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String name) {
        this.resourceName = name;
    }
}
