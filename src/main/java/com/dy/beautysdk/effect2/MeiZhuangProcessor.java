/*
 * Applies a FaceSwapFilter built from the bundle's tag on the first usable frame, which also
 * points the shared FaceSwapHelper at that tag as its model path. Afterwards it forwards
 * meizhuang_level when it changes and draws.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.faceswap.FaceSwapFilter;
import com.dy.beautysdk.faceswap.FaceSwapHelper;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public class MeiZhuangProcessor implements FilterProcessor {
    private static final String TAG = "MeiZhuangProcessor";
    private FaceSwapFilter beautyFilter;
    private int level = 0;

    @Override
    public void setOptions(Bundle options) {
        // no-op
    }

    @Override
    public int process(int textureId,ParamBundle param, int width, int height,
                       CameraYuvBean yuvBean, FaceFrameBuffers faceFrameBuffers) {
        // A texture id of -1, no frame, a zero frame size or no param returns the input unchanged.
        if( textureId == -1){
            return textureId;
        }
        if(yuvBean == null){
            return textureId;
        }
        if(yuvBean.width == 0 || yuvBean.height == 0){
            return textureId;
        }
        if (param == null) {
            return textureId;
        }

        if (beautyFilter == null) {
            DYBeautyLog.debugTagged(TAG, "processMeiZhuangFilter : tex_in=" + textureId + ", typeItem=" + param
                    + ", yuvBean=" + yuvBean
                    + ", processYUVBean=" + faceFrameBuffers);
            beautyFilter = new FaceSwapFilter();
            beautyFilter.init(param.tag);
            beautyFilter.onCameraSizeChanged(width, height, yuvBean);
            // Runs once per build, so a new tag takes effect only after release.
            FaceSwapHelper.getInstance().setModelPath(param.tag);
        }
        Bundle bundle = param.bundle;
        // The cache starts at 0 but an absent key reads as 100, so a new filter with no
        // meizhuang_level receives 100 on its first frame. Later frames without the key send
        // nothing.
        if (bundle != null) {
            int newLevel = bundle.getInt("meizhuang_level", 100);
            if (newLevel != level) {
                beautyFilter.updateFaces(4, new int[]{newLevel}, false);
                level = newLevel;
            }
        }
        beautyFilter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = beautyFilter.drawFrame(textureId, null, null);

        return textureId;
    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryMeiZhuangFilter");
        if (beautyFilter != null) {
            beautyFilter.destroy();
            beautyFilter = null;
        }
        // Back to 0, so the next build sends its level again, including the default 100.
        level = 0;
    }
}
