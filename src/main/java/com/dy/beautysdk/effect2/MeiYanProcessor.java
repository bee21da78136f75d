/*
 * Applies a CompositeBeautyFilter with four levels from the bundle: blur_level, clear_level,
 * color_level and red_level. The filter is built on the first usable frame from the bundle's tag
 * and that frame's size. Each changed level is sent as a code and value pair under update type 2,
 * and the frame is drawn.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.beauty.CompositeBeautyFilter;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public class MeiYanProcessor implements FilterProcessor {
    private static final String TAG = "MeiYanProcessor";
    private CompositeBeautyFilter filter;
    private int blurLevel = 0;
    private int colorLevel = 0;
    private int redLevel = 0;
    private int clearLevel = 0;

    @Override
    public void setOptions(Bundle options) {
        // no-op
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

        if (filter == null) {
            DYBeautyLog.debugTagged(TAG, "processMeiYanFilter : tex_in=" + textureId + ", typeItem=" + param
                    + ", yuvBean=" + yuvBean
                    + ", processYUVBean=" + faceFrameBuffers);
            filter = new CompositeBeautyFilter();
            filter.init(param.tag);
            filter.onCameraSizeChanged(width, height, yuvBean);
        }
        Bundle bundle = param.bundle;
        // When this bundle is non-null, the pipeline passes it to the blur step first, so
        // blur_level and clear_level reach both filters. The caches start at 0 like the defaults,
        // so absent keys send nothing to a new filter. Example: red_level 20 with the cache at 0
        // sends {204, 20}.
        if (bundle != null) {
            int newBlurLevel = bundle.getInt("blur_level", 0);
            int newColorLevel = bundle.getInt("color_level", 0);
            int newRedLevel = bundle.getInt("red_level", 0);
            int newClearLevel = bundle.getInt("clear_level", 0);
            if (newBlurLevel != blurLevel) {
                filter.updateFaces(2, new int[]{201, newBlurLevel}, false);
                blurLevel = newBlurLevel;
            }
            if (newClearLevel != clearLevel) {
                filter.updateFaces(2, new int[]{205, newClearLevel}, false);
                clearLevel = newClearLevel;
            }
            if (newColorLevel != colorLevel) {
                filter.updateFaces(2, new int[]{203, newColorLevel}, false);
                colorLevel = newColorLevel;
            }
            if (newRedLevel != redLevel) {
                filter.updateFaces(2, new int[]{204, newRedLevel}, false);
                redLevel = newRedLevel;
            }
        }
        filter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = filter.drawFrame(textureId, null, null);

        return textureId;
    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryMeiYanFilter");
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        // Resetting lets a rebuilt filter receive each non-zero level again.
        blurLevel = 0;
        colorLevel = 0;
        redLevel = 0;
        clearLevel = 0;
    }

}
