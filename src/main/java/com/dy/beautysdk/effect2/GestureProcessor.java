/*
 * Draws gesture effects over the camera texture. The filter is built on the first usable frame
 * from the bundle's tag and that frame's size. After that, each frame carrying a non-empty gesture
 * path map reloads every gesture's parameters from its path. The results go to the filter before
 * drawing, together with the mirror flag and the current callback.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;
import android.text.TextUtils;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.gesture.GestureGroupFilter;
import com.dy.beautysdk.gesture.GestureHelper;
import com.dy.beautysdk.gesture.GestureParamLoader;
import com.dy.beautysdk.gesture.GestureParams;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import live.gles.gesture.DYGLGestureCallback;

public class GestureProcessor implements FilterProcessor {
    private static final String TAG = "GestureProcessor";
    private GestureGroupFilter filter;
    private DYGLGestureCallback gestureCallback;

    /**
     * Sets the gesture model path on the shared helper; a null bundle or an empty path changes
     * nothing.
     */
    @Override
    public void setOptions(Bundle options) {
        if (options != null) {
            String modelPath = options.getString("modelPath", null);
            if (!TextUtils.isEmpty(modelPath)) {
                GestureHelper.getInstance().setModelPath(modelPath);
            }
        }
    }

    @Override
    public int process(int textureId,ParamBundle param, int width, int height,
                       CameraYuvBean yuvBean, FaceFrameBuffers faceFrameBuffers) {

        // A texture id of -1, no frame, a zero frame size or no param returns the input texture
        // unchanged.
        if(textureId == -1){
            return textureId;
        }
        if(yuvBean == null){
            return textureId;
        }
        if(yuvBean.width == 0 || yuvBean.height == 0) {
            return textureId;
        }
        if (param == null) {
            return textureId;
        }

        if (filter == null) {
            DYBeautyLog.debugTagged(TAG, "processGestureFilter : tex_in=" + textureId + ", typeItem=" + param
                    + ", yuvBean=" + yuvBean
                    + ", processYUVBean=" + faceFrameBuffers);
            filter = new GestureGroupFilter();
            filter.init(param.tag);
            filter.onCameraSizeChanged(width, height, yuvBean);
        }
        // Extras values are cast without checks: "gesture_paths" must map integer labels to paths,
        // and "mirror" must hold a Boolean. A missing or empty map leaves the filter's last params
        // and mirror setting as they were.
        Map<String, Object> extras = param.extras;
        if (extras != null) {
            Map<Integer, String> gestureMap = null;
            if (extras.containsKey("gesture_paths")) {
                gestureMap = (Map<Integer, String>) extras.get("gesture_paths");
            }
            boolean mirror = false;
            if (extras.containsKey("mirror")) {
                mirror = (boolean) extras.get("mirror");
            }
            if (gestureMap != null && gestureMap.size() > 0) {
                applyGestures(gestureMap, mirror, gestureCallback);
            }
        }
        // Drawing happens even on frames where no gestures were applied.
        filter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = filter.drawFrame(textureId, null, null);

        return textureId;
    }

    /**
     * Params are cleared before the filter is destroyed, and the next usable frame builds a new
     * filter.
     */
    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryGestureFilter");
        if (filter != null) {
            filter.clearParams();
            filter.destroy();
            filter = null;
        }
    }

    /**
     * Labels whose path loads to null are left out of the map. Any exception while loading or
     * applying clears the filter's params, leaving it with none. Example: labels 1 and 2 where
     * only 1 loads give the filter a map holding label 1 alone.
     */
    private void applyGestures(Map<Integer, String> gestureMap, boolean mirror, DYGLGestureCallback callback) {
        if (gestureMap == null) {
            return;
        }
        if (gestureMap != null && gestureMap.size() == 0) {
            return;
        }
        try {
            Map<Integer, GestureParams> params = new HashMap<>();
            Set<Map.Entry<Integer, String>> allSet = gestureMap.entrySet();
            for (Map.Entry<Integer, String> entry : allSet) {
                Integer label = entry.getKey();
                String path = entry.getValue();
                GestureParams item = GestureParamLoader.load(path);
                if (item != null) {
                    params.put(label, item);
                }
            }
            if (filter != null) {
                filter.setCallback(callback);
                filter.setParams(params);

                if (mirror) {
                    filter.setMirrored(true);
                } else {
                    filter.setMirrored(false);
                }
            }
        } catch (Exception e){
            DYBeautyLog.debugTagged(TAG, "applyGestures failed: " + e);
            if(filter != null) {
                filter.clearParams();
            }
        }
    }

    /**
     * Only stored here; it reaches the filter the next time applyGestures runs.
     */
    public void setGestureCallback(DYGLGestureCallback callback) {
        this.gestureCallback = callback;
    }
}
