/*
 * Runs a camera texture through a chain of GPU effect processors, one per filter type id, and
 * reports when a face comes into view. process is the entry point. It tracks faces from the YUV
 * frame when a face-based effect is requested. It then applies the shared blur step when either of
 * two type ids is present. Finally it hands the texture from processor to processor in the param
 * map's iteration order, each output feeding the next. The release methods, process and the
 * setters all lock on the instance, so a release or a callback change never interleaves with a
 * frame.
 */
package com.dy.beautysdk.effect2;

import android.graphics.Rect;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.IFaceDetectCallback;
import com.dy.beautysdk.face.FaceTracker;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import live.gles.decorate.DYFaceEffectCallback;
import live.gles.gesture.DYGLGestureCallback;

public class BeautyPipeline {
    private DYFaceEffectCallback faceEffectCallback;
    private DYGLGestureCallback gestureCallback;
    private IFaceDetectCallback faceDetectCallback;

    /**
     * Starts true, so a face already present in the first tracked frame counts as no change; a
     * notification needs a frame without a face first.
     */
    private boolean lastHadFace = true;
    /**
     * Set when a face appears after a frame without one. It is cleared once the callback fires or
     * the face is lost, so the callback can wait for a frame where the first landmark set is not
     * moving.
     */
    private boolean faceNotified = false;

    /**
     * Created on the first frame that needs it and then kept; its release only drops its filter,
     * so the next frame that uses it rebuilds the filter.
     */
    private BlurProcessor blurProcessor = null;

    /**
     * The LinkedHashMap keeps insertion order, but process walks the caller's param map rather
     * than this one, so this order only governs releaseAll.
     */
    private Map<Integer, FilterProcessor> processors = new LinkedHashMap<>();

    public BeautyPipeline() {
        // keys are the filter type ids used in the param map
        processors.put(DYBeautyConstants.INDEX_MEIYAN, new MeiYanProcessor());
        processors.put(DYBeautyConstants.INDEX_LVJING, new LvJingProcessor());
        processors.put(DYBeautyConstants.INDEX_MEIZHUANG, new MeiZhuangProcessor());
        processors.put(DYBeautyConstants.INDEX_MEIXING, new MeiXingProcessor());
        processors.put(DYBeautyConstants.INDEX_TIEZHI, new StickerProcessor());
        processors.put(DYBeautyConstants.INDEX_LEG, new LegProcessor());
        processors.put(DYBeautyConstants.INDEX_GESTURE, new GestureProcessor());
    }

    /**
     * Releases the processor registered for typeItem; unknown ids are ignored. Both the MEIYAN and
     * LVJING ids also release the shared blur step, since process feeds it from either one's
     * bundle.
     */
    public synchronized void releaseProcessor(int typeItem) {
        if (processors != null) {
            if(processors.containsKey(typeItem)) {
                FilterProcessor processor = processors.get(typeItem);
                if (processor != null) {
                    processor.release();
                }
            }
        }

        if(DYBeautyConstants.INDEX_LVJING == typeItem || DYBeautyConstants.INDEX_MEIYAN == typeItem){
            if (blurProcessor != null) {
                blurProcessor.release();
            }
        }
    }

    /**
     * Releases every registered processor and the blur step, but the objects stay in place and
     * rebuild their filters on the next frame that uses them.
     */
    public synchronized void releaseAll() {
        if (processors != null) {
            Iterator<Map.Entry<Integer, FilterProcessor>> iterator = processors.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, FilterProcessor> entry = iterator.next();
                FilterProcessor processor = entry.getValue();
                if (processor == null) {
                    continue;
                }
                processor.release();
            }
        }
        if (blurProcessor != null) {
            blurProcessor.release();
        }
    }

    /**
     * Returns the final texture id, or textureId unchanged when the map is null or empty or either
     * size is not positive. Keys count by presence, so a key mapped to null still triggers face
     * tracking.
     */
    public synchronized int process(int textureId, Map<Integer, ParamBundle> paramMap, int width, int height, CameraYuvBean yuvBean) {

        if(paramMap == null){
            return textureId;
        }

        if(paramMap != null && paramMap.size() == 0){
            return textureId;
        }

        if(width <=0 || height<=0 ){
            return textureId;
        }

        // Face data is tracked only when one of the three face-based effects is requested;
        // otherwise every step receives null.
        FaceFrameBuffers faceFrameBuffers = null;
        if (paramMap.containsKey(DYBeautyConstants.INDEX_MEIZHUANG) || paramMap.containsKey(DYBeautyConstants.INDEX_MEIXING)
                || paramMap.containsKey(DYBeautyConstants.INDEX_TIEZHI)) {
            faceFrameBuffers = detectFace(yuvBean);
        }

        // MEIYAN's bundle wins over LVJING's when both are present. That same bundle is then
        // handled again by its own processor in the loop below, so the blur always runs before it.
        if (paramMap.containsKey(DYBeautyConstants.INDEX_MEIYAN) || paramMap.containsKey(DYBeautyConstants.INDEX_LVJING)) {
            ParamBundle blurParam = paramMap.get(DYBeautyConstants.INDEX_MEIYAN);
            if (blurParam == null) {
                blurParam = paramMap.get(DYBeautyConstants.INDEX_LVJING);
            }
            if (blurParam != null) {
                if (blurProcessor == null) {
                    blurProcessor = new BlurProcessor();
                }
                textureId = blurProcessor.process(textureId, blurParam, width, height, yuvBean, faceFrameBuffers);
            }
        }

        // Keys with no registered processor are skipped. Callbacks are reapplied on every frame,
        // so a setter call reaches the sticker or gesture step on its next frame.
        Iterator<Map.Entry<Integer, ParamBundle>> iterator = paramMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ParamBundle> entry = iterator.next();
            Integer key = entry.getKey();
            ParamBundle value = entry.getValue();
            if (processors == null || !processors.containsKey(key)) {
                continue;
            }
            FilterProcessor processor = processors.get(key);
            if (processor == null) {
                continue;
            }
            applyCallbacks(processor);
            textureId = processor.process(textureId, value, width, height, yuvBean, faceFrameBuffers);
        }
        return textureId;
    }

    private void applyCallbacks(FilterProcessor processor) {
        if (processor == null) {
            return;
        }
        if (processor instanceof StickerProcessor) {
            ((StickerProcessor) processor).setCallback(faceEffectCallback);
        }
        if (processor instanceof GestureProcessor) {
            ((GestureProcessor) processor).setGestureCallback(gestureCallback);
        }
    }

    /**
     * Returns null when there is no frame, no pixel data, a zero size or a tracker that is not
     * ready; in those cases notifyFace is not called, so face state stays as it was.
     */
    private FaceFrameBuffers detectFace(CameraYuvBean yuvBean) {
        if (yuvBean == null) {
            return null;
        }
        FaceFrameBuffers faceBuffers = null;
        if (yuvBean.yuvBytes != null && yuvBean.width != 0 && yuvBean.height != 0 && FaceTracker.getInstance().isReady()) {
            // Portrait frames pass 1 to the tracker and landscape frames pass 0.
            final boolean isFaceClockwiseRotate = !yuvBean.isLandscape;
            faceBuffers = FaceTracker.getInstance().track(isFaceClockwiseRotate ? 1 : 0, yuvBean);
            notifyFace(yuvBean, faceBuffers);
        }
        return faceBuffers;
    }

    /**
     * A frame has a face when the buffers, their landmark array and a positive frame index are all
     * present. Example: a frame with no face, then a face whose first landmark set is moving, then
     * the same face held still. The second frame arms faceNotified without firing, and the third
     * fires once and disarms it. Losing the face before a still frame disarms it with no callback.
     */
    private void notifyFace(CameraYuvBean yuvBean, FaceFrameBuffers faceBuffers) {
        boolean hasFace = false;
        if (faceBuffers == null) {
            faceNotified = false;
            hasFace = false;
        } else if (faceBuffers == null || faceBuffers.landmarkBuffers == null || faceBuffers.frameIndex <= 0) {
            faceNotified = false;
            hasFace = false;
        } else {
            hasFace = true;
        }

        if (hasFace && lastHadFace != hasFace) {
            faceNotified = true;
        }
        if (faceNotified && faceBuffers != null && faceBuffers.landmarkBuffers != null
                && faceBuffers.frameIndex >  0 && !faceBuffers.landmarkBuffers[0].move) {
            Rect faceRect = faceBuffers.landmarkBuffers[0].faceRect;
            int faceX = 0;
            int faceY = 0;
            int faceXZ = 0;
            if (faceBuffers != null && faceRect != null) {
                // Centre of the face rectangle, e.g. left 100 and right 300 give 200; all three
                // stay 0 when the rectangle is null.
                faceX = (faceRect.left + faceRect.right) / 2;
                faceY = (faceRect.top + faceRect.bottom) / 2;
                faceXZ = (faceRect.left + faceRect.right) / 2;
            }

            int textureWidth = 0;
            int textureHeight = 0;
            // Orients the reported size to the frame: a 720 by 1280 frame reports 1280 by 720 in
            // landscape and 720 by 1280 in portrait.
            if (yuvBean.isLandscape) {
                textureWidth = Math.max(yuvBean.width, yuvBean.height);
                textureHeight = Math.min(yuvBean.width, yuvBean.height);
            } else {
                textureWidth = Math.min(yuvBean.width, yuvBean.height);
                textureHeight = Math.max(yuvBean.width, yuvBean.height);
            }
            if (faceDetectCallback != null) {
                faceDetectCallback.onDetectedFace(true, faceX, faceY, faceXZ, textureWidth, textureHeight, yuvBean.isLandscape, yuvBean.isFrontCamera);
            }
            faceNotified = false;
        }
        lastHadFace = hasFace;
    }

    public synchronized void setFaceEffectCallback(DYFaceEffectCallback callback) {
        this.faceEffectCallback = callback;
    }

    public synchronized void setGestureCallback(DYGLGestureCallback callback) {
        this.gestureCallback = callback;
    }

    public synchronized void setFaceDetectCallback(IFaceDetectCallback callBack) {
        this.faceDetectCallback = callBack;
    }

}
