/*
 * Runs hand-gesture effects as one image filter. setCameraInfo feeds each camera frame to the
 * shared GestureHelper detector, turns the first detected gesture's box into a rectangle
 * normalised to the frame, and hands it with the gesture index to showGesture. showGesture looks
 * the index up in the params map, enables either staticFilter or dynamicFilter with those params
 * and that region, and fires the callback when the shown index changes. drawFrame then chains both
 * filters over the texture. Until the detector reports it is initialised, drawFrame starts an
 * asynchronous model load and returns the input texture, and setCameraInfo skips detection.
 */
package com.dy.beautysdk.gesture;

import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.ImageFilter;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.util.Map;

import live.dymobileapi.GestureAttribute;
import live.gles.gesture.DYGLGestureCallback;

public class GestureGroupFilter implements ImageFilter {

    private static final String TAG = "DYGLGestureGroupFilter";
    private DYGLGestureCallback callback = null;
    /**
     * Index last passed to showGesture; -1 means none. Comparing against it stops onShow from
     * firing again while the same gesture stays in view across frames.
     */
    private int currentIndex = -1;
    private GLGestureFilter staticFilter = new GLGestureFilter();
    private BackgroundEffectFilter dynamicFilter = new BackgroundEffectFilter();
    /**
     * Maps gesture index to effect parameters and is held by reference from setParams. setParams
     * and clearParams clear it in place, so the caller's map is emptied too. When it is null or
     * empty, detection and display are skipped.
     */
    private Map<Integer, GestureParams> params;

    /**
     * Forwards the resource path to both child filters; the detector model is loaded separately
     * through GestureHelper.
     */
    @Override
    public void init(String resPath) {
        DYBeautyLog.debug("init : " + this + ", resource=" + resPath);

        if (staticFilter != null) {
            staticFilter.init(resPath);
        }
        if (dynamicFilter != null) {
            dynamicFilter.init(resPath);
        }
    }

    @Override
    public void onCameraSizeChanged(int width, int height, CameraYuvBean cameraYuvBean) {
        if (staticFilter != null) {
            staticFilter.onCameraSizeChanged(width, height, cameraYuvBean);
        }

        if (dynamicFilter != null) {
            dynamicFilter.onCameraSizeChanged(width, height, cameraYuvBean);
        }
    }

    @Override
    public void destroy() {
        DYBeautyLog.debug("destory : " + this);
        if (staticFilter != null) {
            staticFilter.destroy();
        }

        if (dynamicFilter != null) {
            dynamicFilter.destroy();
        }
    }

    /**
     * Static filter output feeds the dynamic filter, so the returned id may be either child's
     * output or the input. The vertex and texture buffers are not passed on; both children receive
     * null.
     */
    @Override
    public int drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The frame stays untouched until GestureHelper reports an initialised detector.
        // loadModelAsync does nothing unless its state is STATE_FACEMODEL_NO.
        if (!GestureHelper.getInstance().isReady()) {
            // 加载手势模型
            GestureHelper.getInstance().loadModelAsync();

            return textureId;
        }
        int tid = textureId;
        if (staticFilter != null) {
            tid = staticFilter.drawFrame(tid, null, null);
        }

        if (dynamicFilter != null) {
            tid = dynamicFilter.drawFrame(tid, null, null);
        }
        return tid;
    }

    @Override
    public void setMirrored(boolean mirrored) {
        // Mirroring reaches staticFilter alone; dynamicFilter is not told.
        if (staticFilter != null) {
            staticFilter.setMirrored(mirrored);
        }
    }

    @Override
    public void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers) {
        if (staticFilter != null) {
            staticFilter.setCameraInfo(cameraYuvBean, faceFrameBuffers);
        }

        if (dynamicFilter != null) {
            dynamicFilter.setCameraInfo(cameraYuvBean, faceFrameBuffers);
        }

        // Detection runs only when there are params to show, the detector is ready and a frame
        // exists; the child filters above still get the camera info in every case.
        if (params == null) {
            return;
        }
        if (params!= null && params.size() <= 0) {
            return;
        }

        if (!GestureHelper.getInstance().isReady()) {
            return;
        }

        if (cameraYuvBean == null) {
            return;
        }
        // Orientation comes out of computeOrientation as 0, 1 or 3; it is passed to the detector
        // and also selects the coordinate mapping below.
        int orientation = computeOrientation(cameraYuvBean);
        int width = cameraYuvBean.width;
        int height = cameraYuvBean.height;
        GestureAttribute gestureAttr = GestureHelper.getInstance().detect(cameraYuvBean.yuvBytes, width, height, orientation);

        int index = -1;
        float left = 0, top = 0, right = 0, bottom = 0;
        if (gestureAttr != null) {
            index = gestureAttr.index;
            // Portrait case with swapped axes: rect[3] and rect[1] over height give the flipped
            // horizontal edges, and rect[2] and rect[0] over width give the vertical ones. Example
            // with width 1280, height 720 and rect {100, 200, 300, 400}: left 1-400/720≈0.444, top
            // 300/1280≈0.234, right 1-200/720≈0.722, bottom 100/1280≈0.078.
            if (orientation == 1 || orientation == 3) {
                left = (1.0f - (gestureAttr.rect[3] * 1.0f) / height) * 1.0f;
                top = gestureAttr.rect[2] * 1.0f / width * 1.0f;
                right = (1.0f - (gestureAttr.rect[1] * 1.0f) / height) * 1.0f;
                bottom = gestureAttr.rect[0] * 1.0f / width * 1.0f;
            } else if (orientation == 0 || orientation == 2) {
                // 非横屏时区域保持为 0
                if (cameraYuvBean != null && cameraYuvBean.isLandscape) {
                    // Front camera in landscape: both axes are flipped, so rect[2] becomes the
                    // left edge and rect[0] the right.
                    if (cameraYuvBean.isFrontCamera) {
                        left = (1.0f - (gestureAttr.rect[2] * 1.0f) / width) * 1.0f;
                        top = (1.0f - (gestureAttr.rect[1] * 1.0f) / height) * 1.0f;
                        right = (1.0f - (gestureAttr.rect[0] * 1.0f) / width) * 1.0f;
                        bottom = (1.0f - (gestureAttr.rect[3] * 1.0f) / height) * 1.0f;
                    } else {
                        // Back camera in landscape: x is kept as is and only y is flipped against
                        // height.
                        left = gestureAttr.rect[0] * 1.0f / width * 1.0f;
                        top = (1.0f - (gestureAttr.rect[1] * 1.0f) / height) * 1.0f;
                        right = gestureAttr.rect[2] * 1.0f / width * 1.0f;
                        bottom = (1.0f - (gestureAttr.rect[3] * 1.0f) / height) * 1.0f;
                    }
                }
            } else {
                // Any other orientation divides x values by height and y values by width, with no
                // flipping.
                left = gestureAttr.rect[0] * 1.0f / height * 1.0f;
                top = gestureAttr.rect[1] * 1.0f / width * 1.0f;
                right = gestureAttr.rect[2] * 1.0f / height * 1.0f;
                bottom = gestureAttr.rect[3] * 1.0f / width * 1.0f;
            }
        }

        // With no detection, index stays -1 and the rect null. showGesture still receives them, so
        // it can switch looping on and reset currentIndex.
        RectF dstRect = null;
        if (index != -1) {
            dstRect = new RectF(left, top, right, bottom);
        }
        showGesture(index, dstRect);
    }

    /**
     * Replaces the map; the previous one is cleared first (see params).
     */
    public void setParams(Map<Integer, GestureParams> params1) {
        if (params != null) {
            params.clear();
            params = null;
        }

        params = params1;
    }

    /**
     * Resets params, both children's gesture state, currentIndex and the callback. Any exception
     * is logged rather than thrown, and it skips the resets that follow it.
     */
    public void clearParams() {
        DYBeautyLog.debugTagged(TAG,"clearParams");
        try {
            if (params != null) {
                params.clear();
                params = null;
            }

            if (staticFilter != null) {
                staticFilter.clearGestureParam();
            }

            if (dynamicFilter != null) {
                dynamicFilter.clearGestureParam();
            }
            currentIndex = -1;
            callback = null;
        } catch (Exception e) {
            DYBeautyLog.errorTagged(TAG,"clearParams e = " + e);
        }
    }

    /**
     * The same callback goes to both children and is also kept here for the onShow notification in
     * showGesture.
     */
    public void setCallback(DYGLGestureCallback callback) {
        this.callback = callback;
        if (dynamicFilter != null) {
            dynamicFilter.setCallback(callback);
        }

        if (staticFilter != null) {
            staticFilter.setCallback(callback);
        }
    }

    /**
     * A known index enables exactly one child: type "gb" selects dynamicFilter and any other type
     * selects staticFilter, each given the params and region with looping off. An unknown index,
     * including -1, leaves the enabled child as it is and turns looping on in both.
     */
    public void showGesture(int index, RectF rect) {
        if (params == null) {
            return;
        }
        if (params!= null && params.size() <= 0) {
            return;
        }
        if (params.containsKey(index)) {
            GestureParams gestureParam = params.get(index);
            if ("gb".equals(gestureParam.type)) {
                if (staticFilter != null) {
                    staticFilter.setEnabled(false);
                }

                if (dynamicFilter != null) {
                    dynamicFilter.setEnabled(true);
                    dynamicFilter.setGestureParam(gestureParam);
                    dynamicFilter.setDisplayRegion(index, rect);
                    dynamicFilter.setLoop(false);
                }
            } else {
                if (dynamicFilter != null) {
                    dynamicFilter.setEnabled(false);
                }

                if (staticFilter != null) {
                    staticFilter.setEnabled(true);
                    staticFilter.setGestureParam(gestureParam);
                    staticFilter.setDisplayRegion(index, rect);
                    staticFilter.setLoop(false);
                }
            }

            // Fires once per change: indices 3, 3, 5 give onShow for 3 and then 5. currentIndex is
            // updated for unknown indices too, so a -1 between two 3s makes the second 3 fire
            // again.
            if (currentIndex != index) {
                if (callback != null) {
                    callback.onShow(index, gestureParam == null ? "" : gestureParam.name);
                }
            }
        } else {
            if (dynamicFilter != null) {
                dynamicFilter.setLoop(true);
            }
            if (staticFilter != null) {
                staticFilter.setLoop(true);
            }
        }
        currentIndex = index;
    }

    /**
     * Does nothing; detection here reads only the YUV frame passed to setCameraInfo.
     */
    @Override
    public void updateLandmarks(float[] keyPoints) {

    }

    @Override
    public void updateFaces(int numberFace, int[] posq, boolean isFrontCamera) {

    }

    /**
     * Maps the frame to the detector orientation: landscape gives 0 and portrait gives 1. A
     * front-camera portrait frame with orientation 270 becomes 3 through XOR with 2 (1 ^ 2 = 3).
     * When Build.BRAND is "google", orientation 90 does the same; elsewhere only 270 does. Null
     * input gives 0.
     */
    private int computeOrientation(CameraYuvBean cameraYuvBean) {
        if (cameraYuvBean == null) {
            return 0;
        }

        // 横屏为 0，否则为 1
        int defaultDirection = cameraYuvBean.isLandscape ? 0 : 1;

        int changedDirection;
        if (Build.BRAND.equals("google")) {
            changedDirection = cameraYuvBean.isFrontCamera
                    && ((cameraYuvBean.orientation == 270 && (defaultDirection & 1) == 1)
                    || (cameraYuvBean.orientation == 90 && (defaultDirection & 1) == 1)) ? (defaultDirection ^ 2)
                    : defaultDirection;
        } else {
            changedDirection = cameraYuvBean.isFrontCamera
                    && ((cameraYuvBean.orientation == 270 && (defaultDirection & 1) == 1)
                    || (cameraYuvBean.orientation == 90 && (defaultDirection & 0) == 1)) ? (defaultDirection ^ 2)
                    : defaultDirection;
        }

        return changedDirection;
    }

    /**
     * Does nothing; this group keeps no surface view.
     */
    @Override
    public void setSurfaceView(GLSurfaceView surfaceView){

    }
}
