/*
 * Wraps a blur filter group used as the pipeline's first step, fed by whichever of two type ids
 * supplies a bundle. It builds the filter on first use with that frame's size, sends blur and
 * clear levels only when they change, and draws one frame per call.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.blur.FilterGroup;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public class BlurProcessor implements FilterProcessor {
    private static final String TAG = "BlurProcessor";
    private FilterGroup filter;
    private int blurLevel = 0;
    private int clearLevel = 0;

    @Override
    public void setOptions(Bundle options) {
        // no-op
    }

    @Override
    public int process(int textureId, ParamBundle param, int width, int height,
                       CameraYuvBean yuvBean, FaceFrameBuffers faceFrameBuffers) {
        // A texture id of -1, a missing frame or a zero frame size returns the input untouched.
        // param itself is not checked, so callers must pass a non-null one.
        if(textureId == -1){
            return textureId;
        }
        if(yuvBean == null){
            return textureId;
        }
        if(yuvBean.width == 0 || yuvBean.height == 0){
            return textureId;
        }

        if (filter == null) {
            filter =new FilterGroup();
            filter.init((String)null);
            filter.onCameraSizeChanged(width, height, yuvBean);
        }

        Bundle bundle = param.bundle;
        // The caches start at 0, so a level of 0 on a new filter sends no update. Example:
        // blur_level 30 with the cache at 0 sends one update carrying 30 and caches it.
        if (bundle != null) {
            int newBlurLevel = bundle.getInt("blur_level", 0);
            int newClearLevel = bundle.getInt("clear_level", 0);
            if (newBlurLevel != blurLevel) {
                filter.updateParam(2, new int[]{201, newBlurLevel}, false);
                blurLevel = newBlurLevel;
            }
            if (newClearLevel != clearLevel) {
                filter.updateParam(2, new int[]{205, newClearLevel}, false);
                clearLevel = newClearLevel;
            }
        }
        filter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = filter.process(textureId, null, null);
        return textureId;
    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryBlurFilter");
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        // Resetting the caches makes a rebuilt filter receive every non-zero level again.
        blurLevel = 0;
        clearLevel = 0;
    }
}
