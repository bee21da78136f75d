/*
 * Drives a FaceEyeFilterGroup with fourteen values read from the bundle. The filter is built on
 * the first usable frame with no tag and that frame's size. Each later call compares every bundle
 * value with the one last sent and sends only those that differ. Each goes out as a fixed code
 * paired with the new value under update type 3. The tracked face data is then passed on and the
 * frame is drawn.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.face.FaceEyeFilterGroup;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public class MeiXingProcessor implements FilterProcessor {
    private static final String TAG = "MeiXingProcessor";
    private FaceEyeFilterGroup filter;
    /**
     * Last values sent to the filter, one per bundle key; all start at 0, matching the bundle
     * defaults, so an absent key sends nothing to a new filter.
     */
    private int faceType = 0;
    private int cheekLevel = 0;
    private int jawLevel = 0;
    private int cheekboneLevel = 0;
    private int jawBoneLevel = 0;
    private int chinLevel = 0;
    private int eyeLevel = 0;
    private int faceLevel = 0;
    private int eyeDistanceLevel = 0;
    private int darkCircleLevel = 0;
    private int noseWingLevel = 0;
    private int nasolabialLevel = 0;
    private int mouthLevel = 0;
    private int foreheadLevel = 0;

    @Override
    public void setOptions(Bundle options) {
        // no-op
    }

    @Override
    public int process(int textureId, ParamBundle param, int width, int height,
                       CameraYuvBean yuvBean, FaceFrameBuffers faceFrameBuffers) {
        // A texture id of -1, no frame, a zero frame size or no param returns the input unchanged.
        if(textureId == -1){
            return textureId;
        }
        if(yuvBean == null){
            return textureId;
        }
        if(yuvBean.width == 0 || yuvBean.height == 0){
            return textureId;
        }
        if(param == null){
            return textureId;
        }

        // Built with a null tag, so param.tag has no effect here. Width and height are read only
        // at this point, so a later size change applies only after release.
        if (filter == null) {
            DYBeautyLog.debugTagged(TAG, "processMeiXingFilter : tex_in=" + textureId + ", typeItem=" + param
                    + ", yuvBean=" + yuvBean
                    + ", processYUVBean=" + faceFrameBuffers);
            filter = new FaceEyeFilterGroup();
            filter.init((String)null);
            filter.onCameraSizeChanged(width, height, yuvBean);
        }

        Bundle bundle = param.bundle;
        if (bundle != null) {
            // Every key is read on every call, and an absent key reads as 0. Example: with only
            // yanjing_level 40 set on a fresh filter, the single update {103, 40} is sent and
            // eyeLevel becomes 40. A next frame without that key sends {103, 0}.
            int newFaceType = bundle.getInt("face_type", 0);
            int newCheekLevel = bundle.getInt("xiaolian_level", 0);
            int newJawLevel = bundle.getInt("zhailian_level", 0);
            int newCheekboneLevel = bundle.getInt("quangu_level", 0);
            int newJawBoneLevel = bundle.getInt("xiaohegu_level", 0);
            int newChinLevel = bundle.getInt("xiaba_level", 0);
            int newEyeLevel = bundle.getInt("yanjing_level", 0);
            int newFaceLevel = bundle.getInt("lian_level", 0);
            int newEyeDistanceLevel = bundle.getInt("yanju_level", 0);
            int newDarkCircleLevel = bundle.getInt("heiyanquan_level", 0);
            int newNoseWingLevel = bundle.getInt("bizi_level", 0);
            int newNasolabialLevel = bundle.getInt("falinwen_level", 0);
            int newMouthLevel = bundle.getInt("zuiba_level", 0);
            int newForeheadLevel = bundle.getInt("etou_level", 0);

            // Updates go out in this fixed order, which differs from the order the keys are read;
            // a frame that changes several values sends them all before drawing.
            if (newFaceType != faceType) {
                filter.updateFaces(3, new int[]{101, newFaceType}, false);
                faceType = newFaceType;
            }
            if (newFaceLevel != faceLevel) {
                filter.updateFaces(3, new int[]{102, newFaceLevel}, false);
                faceLevel = newFaceLevel;
            }
            if (newEyeLevel != eyeLevel) {
                filter.updateFaces(3, new int[]{103, newEyeLevel}, false);
                eyeLevel = newEyeLevel;
            }
            if (newEyeDistanceLevel != eyeDistanceLevel) {
                filter.updateFaces(3, new int[]{114, newEyeDistanceLevel}, false);
                eyeDistanceLevel = newEyeDistanceLevel;
            }
            if (newDarkCircleLevel != darkCircleLevel) {
                filter.updateFaces(3, new int[]{112, newDarkCircleLevel}, false);
                darkCircleLevel = newDarkCircleLevel;
            }
            if (newNasolabialLevel != nasolabialLevel) {
                filter.updateFaces(3, new int[]{113, newNasolabialLevel}, false);
                nasolabialLevel = newNasolabialLevel;
            }
            if (newNoseWingLevel != noseWingLevel) {
                filter.updateFaces(3, new int[]{108, newNoseWingLevel}, false);
                noseWingLevel = newNoseWingLevel;
            }
            if (newMouthLevel != mouthLevel) {
                filter.updateFaces(3, new int[]{109, newMouthLevel}, false);
                mouthLevel = newMouthLevel;
            }
            if (newChinLevel != chinLevel) {
                filter.updateFaces(3, new int[]{110, newChinLevel}, false);
                chinLevel = newChinLevel;
            }
            if (newForeheadLevel != foreheadLevel) {
                filter.updateFaces(3, new int[]{111, newForeheadLevel}, false);
                foreheadLevel = newForeheadLevel;
            }
            if (newCheekboneLevel != cheekboneLevel) {
                filter.updateFaces(3, new int[]{104, newCheekboneLevel}, false);
                cheekboneLevel = newCheekboneLevel;
            }
            if (newCheekLevel != cheekLevel) {
                filter.updateFaces(3, new int[]{105, newCheekLevel}, false);
                cheekLevel = newCheekLevel;
            }
            if (newJawBoneLevel != jawBoneLevel) {
                filter.updateFaces(3, new int[]{106, newJawBoneLevel}, false);
                jawBoneLevel = newJawBoneLevel;
            }
            if (newJawLevel != jawLevel) {
                filter.updateFaces(3, new int[]{107, newJawLevel}, false);
                jawLevel = newJawLevel;
            }
        }
        // Face data may be null when the pipeline tracked no face; it is passed on as given.
        filter.setCameraInfo(yuvBean, faceFrameBuffers);
        textureId = filter.drawFrame(textureId, null, null);

        return textureId;
    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryMeiXingFilter");
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        // Zeroing every cache makes a rebuilt filter receive each non-zero value again.
        faceType = 0;
        cheekLevel = 0;
        jawLevel = 0;
        cheekboneLevel = 0;
        jawBoneLevel = 0;
        chinLevel = 0;
        eyeLevel = 0;
        faceLevel = 0;
        eyeDistanceLevel = 0;
        darkCircleLevel = 0;
        noseWingLevel = 0;
        nasolabialLevel = 0;
        mouthLevel = 0;
        foreheadLevel = 0;
    }
}
