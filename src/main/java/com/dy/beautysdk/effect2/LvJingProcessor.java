/*
 * Applies a LutFilter built from the bundle's tag on the first usable frame, forwards lvjing_level
 * when it changes, and draws the result.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.lut.LutFilter;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public class LvJingProcessor implements FilterProcessor {
    private static final String TAG = "LvJingProcessor";
    private LutFilter filter;
    /**
     * Last level sent. It starts at 100, the same default the bundle lookup uses, so a bundle
     * without lvjing_level sends no update. Example: lvjing_level 60 sends one update carrying 60,
     * and a later frame missing the key sends 100 back.
     */
    private int level = 100;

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
            DYBeautyLog.debugTagged(TAG, "processLvJingFilter : tex_in=" + textureId + ", typeItem=" + param
                    + ", yuvBean=" + yuvBean
                    + ", processYUVBean=" + faceFrameBuffers);
            filter = new LutFilter();
            filter.init(param.tag);
            filter.onCameraSizeChanged(width, height, yuvBean);
        }
        Bundle bundle = param.bundle;
        if (bundle != null) {
            int newLevel = bundle.getInt("lvjing_level", 100);
            if (newLevel != level) {
                filter.updateFaces(1, new int[]{newLevel}, false);
                level = newLevel;
            }
        }
        filter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = filter.drawFrame(textureId, null, null);

        return textureId;
    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryLvJingFilter");
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        // Back to 100, so a rebuilt filter receives any level other than 100 again.
        level = 100;
    }
}
