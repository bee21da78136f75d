/*
 * Draws a sticker effect onto each camera frame's texture through one lazily created
 * DecorateGroupFilter. process checks the frame and builds the filter on the first usable one. It
 * then reads mirror, duration and id options from the param bundle and passes them to applyEffect,
 * which loads effect resources only when the sticker path changes, before drawing. After release,
 * the next valid frame builds a fresh filter.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;
import android.text.TextUtils;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.effect.DecorateGroupFilter;
import com.dy.beautysdk.effect.EffectHelper;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

import live.gles.decorate.DYFaceEffectCallback;

public class StickerProcessor implements FilterProcessor {

    private static final String TAG = "TieZhiProcessor";

    private DecorateGroupFilter effectFilter;

    private DYFaceEffectCallback effectCallback;

    @Override
    public void setOptions(Bundle bundle) {}

    /**
     * Returns the input texture unchanged when the frame can't be used: texture -1, no YUV bean,
     * zero width or height, or no param.
     */
    @Override
    public int process(int textureId, ParamBundle param, int camera, int camera_cached, CameraYuvBean camera_yuvbean, FaceFrameBuffers buffers) {

        if (textureId == -1) {
            return textureId;
        }

        if (camera_yuvbean == null) {
            return textureId;
        }
        if (camera_yuvbean.width == 0 || camera_yuvbean.height == 0) {
            return textureId;
        }

        if (param == null) {
            return textureId;
        }

        // Built once, from the first valid frame's tag, with camera and camera_cached as width and
        // height; later tag changes go through applyEffect instead.
        if (effectFilter == null) {
            DYBeautyLog.debugTagged(TAG,"processTieZhiFilter : " + "tex_in="+textureId+", typeItem="+param+", yuvBean="+camera_yuvbean+", processYUVBean="+buffers);
            int cameraW = camera;
            int cameraH = camera_cached;

            effectFilter = new DecorateGroupFilter();
            effectFilter.init(param.tag);
            effectFilter.onCameraSizeChanged(cameraW, cameraH, camera_yuvbean);
        }

        // Defaults used when the bundle is absent: -1 selects reloadEffect in applyEffect. With no
        // bundle the mirror flag also keeps its previous value.
        int timeout = -1;
        String uuid = "";
        Bundle bundle = param.bundle;
        if (bundle != null) {
            if (bundle.getBoolean("mirror", false)) {
                effectFilter.setMirrored(true);
            } else {
                effectFilter.setMirrored(false);
            }

            timeout = bundle.getInt("tiezhi_duration", -1);
            uuid = bundle.getString("tiezhi_uuid", "");
        }

        applyEffect(param.tag, uuid, timeout, camera_yuvbean.isLandscape, effectCallback);
        effectFilter.setCameraInfo(camera_yuvbean, buffers);
        return effectFilter.drawFrame(textureId, null, null);
    }

    @Override
    public void release() {
        DYBeautyLog.debugTagged(TAG, "destoryTieZhiFilter");
        if (effectFilter != null) {
            effectFilter.finish();
            effectFilter.destroy();
            effectFilter = null;
        }
    }

    /**
     * Case-insensitive path comparison means "A/x" and "a/x" count as one sticker and cause no
     * reload. The callback reaches the filter only here, so one set later applies on the next path
     * change.
     */
    private void applyEffect(String path, String uid, long timeout, boolean isLand, DYFaceEffectCallback callback) {
        if (effectFilter == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.equalsIgnoreCase(effectFilter.getResourcePath())) {
            return;
        }

        DYBeautyLog.debugTagged(TAG, "setEffectFilters : path=" + path);
        try {
            boolean success;
            if (timeout == -1) {
                success = EffectHelper.reloadEffect(path, isLand);
            } else {
                success = EffectHelper.loadEffect(path, isLand);
            }

            // setResourcePath is skipped on failure, so the next frame with the same path runs the
            // load again.
            if (!success) {
                if (callback != null) {
                    callback.onError(new Exception("Filter is null"), "Filter is null");
                }
                return;
            }

            effectFilter.setResourcePath(path);
            effectFilter.setResourceName(uid);
            effectFilter.setFaceTimeout(timeout);
            effectFilter.setCallback(callback);
            effectFilter.updateEffects(EffectHelper.getEffectFilters(), EffectHelper.getOverlayFilters());
        } catch (Exception e) {
            effectFilter.finish();
            if (callback != null) {
                callback.onError(e, e.toString() + "");
            }
        }
    }

    public void setCallback(DYFaceEffectCallback callback) {
        this.effectCallback = callback;
    }
}
