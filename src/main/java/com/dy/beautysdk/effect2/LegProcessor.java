/*
 * Applies the StretchLegFilter to the camera texture. setOptions points two shared helpers at
 * their model files. process builds the filter on the first usable frame, forwards leg_level when
 * it changes, runs a one-shot stretch reset when asked, and draws.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;
import android.text.TextUtils;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.effect.stretch.FaceDetectHelper;
import com.dy.beautysdk.effect.stretch.StretchLegFilter;
import com.dy.beautysdk.effect.stretch.StretchLegHelper;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public class LegProcessor implements FilterProcessor {
    private static final String TAG = "LegProcessor";
    private StretchLegFilter legFilter;
    private int legLevel = 0;

    @Override
    public void setOptions(Bundle options) {
        // Each model path is set only when present and non-empty, and the two are independent of
        // each other.
        if (options != null) {
            String faceModelPath = options.getString("faceModelPath", null);
            if (!TextUtils.isEmpty(faceModelPath)) {
                FaceDetectHelper.getInstance().setModelPath(faceModelPath);
            }
            String legModelPath = options.getString("legModelPath", null);
            if (!TextUtils.isEmpty(legModelPath)) {
                StretchLegHelper.getInstance().setModelPath(legModelPath);
            }
        }
    }

    @Override
    public int process(int textureId,ParamBundle param, int width, int height,
                       CameraYuvBean yuvBean, FaceFrameBuffers faceFrameBuffers) {
        // A texture id of -1, no frame, a zero frame size or no param returns the input unchanged.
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

        if (legFilter == null) {
            DYBeautyLog.debugTagged(TAG, "processLegFilter : tex_in=" + textureId + ", typeItem=" + param
                    + ", yuvBean=" + yuvBean
                    + ", processYUVBean=" + faceFrameBuffers);
            legFilter = new StretchLegFilter();
            legFilter.init(param.tag);
            legFilter.onCameraSizeChanged(width, height, yuvBean);
        }
        Bundle bundle = param.bundle;
        // Only changed levels are sent; the cache starts at 0, so a level of 0 on a new filter
        // sends nothing.
        if (bundle != null) {
            int newLegLevel = bundle.getInt("leg_level", 0);
            if (newLegLevel != legLevel) {
                legFilter.updateFaces(5, new int[]{newLegLevel}, false);
                legLevel = newLegLevel;
            }
            // leg_reset is written back as false into the caller's bundle, so one request resets
            // once rather than on every frame that reuses the bundle.
            boolean needReset = bundle.getBoolean("leg_reset", false);
            if (needReset) {
                legFilter.resetStretchRatio();
                param.bundle.putBoolean("leg_reset", false);
            }
        }
        legFilter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = legFilter.drawFrame(textureId, null, null);

        return textureId;

    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryTieZhiFilter");
        if (legFilter != null) {
            legFilter.destroy();
            legFilter = null;
        }
        // Clearing the cache lets a rebuilt filter receive the current level again.
        legLevel = 0;
    }
}
