/*
 * Builds a live-room cover on a dedicated worker thread and uploads it. A round begins with
 * MSG_CREATE_COVER: the CaptureController is asked for a live frame, which comes back through
 * liveCallback, is checked for black, is scaled to the cover size and, in merge mode, is placed
 * side by side with a player frame from onPlayerFrame before being saved as JPEG and posted over
 * HTTP. Null frames are retried after 5 s, black ones after 30 s, and rounds repeat every 5
 * minutes while streaming. Capture flags, bitmaps and the uploaded flag are driven by
 * messageCallback on the worker thread.
 */
package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.image.ImageScaler;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.LiveEnv;
import com.netease.cc.newlive.utils.UploadParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 直播间封面助手 (合成直播封面)
 */
public class CoverHelper implements Handler.Callback
{
    /**
     * Supplies the videoConfig orientation that sets the cover size, the streamStatus that gates
     * the five-minute repeat, and the uploadParams uid and token.
     */
    private LiveItem liveItem;
    /**
     * 320 by 240 until applyCoverEnabled resets both from the orientation, which it does only when
     * a listener and a videoConfig exist.
     */
    private int coverWidth = 320;       //封面宽度
    private int coverHeight = 240;      //封面高度
    /**
     * Gates all capture work: MSG_CREATE_COVER and MSG_FETCH_COVER do nothing while this is false.
     */
    private boolean coverRunning = false;   //封面进行中
    /**
     * Scaled live frame for the current round; recycleBitmaps recycles and nulls it after each
     * upload.
     */
    private Bitmap liveCover = null;
    private InnerCCEngineListener listener = null;

    /**
     * When true, a round waits for both the live and the player frame, or for the 5 s timeout, and
     * uploads a merged image.
     */
    private boolean mergeEnabled = false;           //合成封面状态
    private short mergeMode = 0;                //合成封面模式
    private Bitmap playerCover = null;      //播放器封面
    /**
     * Canvas target filled by mergeBitmaps; it is uploaded and then recycled.
     */
    private Bitmap mergedCover = null;
    /**
     * Empty until getCoverPath first gets a non-empty directory from the listener, after which it
     * is cached.
     */
    private String coverDir = "";       //封面目录


    /**
     * Reset only in uploadCover, so a player frame that arrives after an upload stays captured and
     * counts toward the next round's merge.
     */
    private boolean liveCaptured = false;
    private boolean playerCaptured = false; //播放器封面
    /**
     * Reset at each MSG_CREATE_COVER and set by uploadCover, so later completions or the timeout
     * in the same round cannot upload twice.
     */
    private boolean uploaded = false;

    /**
     * Runs messageCallback; every capture result, bitmap change, file write and upload call
     * happens on this thread.
     */
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;
    private CaptureController controller;

    /**
     * Internal codes, handled only by messageCallback and kept apart from the 701-705 codes that
     * handleMessage accepts from outside.
     */
    private static final int MSG_CREATE_COVER = 1000;       //创建封面
    private static final int MSG_COVER_CAPTURE_TIMEOUT= 1002;
    private static final int MSG_FETCH_COVER = 1005;    //直播抓取封面失败缓进重试逻辑
    private static final int MSG_LIVE_CAPTURE_COMPLETED = 1004;
    private static final int MSG_DEFAULT_COVER_CAPTURE_COMPLETED = 1001;
    private static final int MSG_PLAYER_CAPTURE_COMPLETED = 1003;

    /**
     * Receives a captured frame, which may be null; liveCallback is the instance attached to each
     * Capture.
     */
    public interface BitmapCallback
    {
        void onCaptured(Bitmap bitmap);
    }

    /**
     * The worker thread starts at once, so every instance needs release to end it; its Handler
     * runs messageCallback, not this class's own handleMessage.
     */
    public CoverHelper(InnerCCEngineListener listener, LiveItem liveItem, CaptureController controller) {
        this.liveItem = liveItem;
        this.listener = listener;
        this.controller = controller;
        workerThread = new HandlerThread("CoverHelperThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), messageCallback);
    }

    //开启/关闭封面
    public void setCoverEnabled(boolean enable) {
        applyCoverEnabled(enable);
    }

    /**
     * Orientation 0 gives width 240 and height 320; any other value gives 320 by 240. Sizes are
     * refreshed on every call, even when enable is unchanged.
     */
    private void applyCoverEnabled(boolean enable) {
        if (listener != null && liveItem.videoConfig != null) {
            coverWidth = liveItem.videoConfig.getOrientation() == 0 ? 240 : 320;
            coverHeight = liveItem.videoConfig.getOrientation() != 0 ? 240 : 320;
        }

        // Only a change of state acts: enabling posts one immediate round, disabling removes
        // queued rounds, and a repeat of the same value does nothing more.
        if (enable != coverRunning) {
            this.coverRunning = enable;
            if (!enable) {
                workerHandler.removeMessages(MSG_CREATE_COVER);
            }else {
                workerHandler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
            }
        }
    }

    /**
     * 设置合成封面的模式。
     * @param enable 是否要合成封面
     * @param mode 封面合成模式,0为播放器封面在左，直播帧在右，1为直播帧在左，播放器封面在右
     */
    public void setMergeMode(boolean enable, short mode) {
        // Written directly, not through the worker, so the values apply to whichever trySendCover
        // runs next.
        this.mergeEnabled = enable;
        this.mergeMode = mode;
    }

    public void triggerCover() {
        scheduleCover();
    }


    /**
     * Starts a round at once; the handler drops queued duplicates and returns early while covers
     * are disabled. After release, workerHandler is null and this does nothing.
     */
    public void scheduleCover() {
        if (workerHandler != null) {
            workerHandler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
        }
    }

    /**
     * Ownership of the frame passes here: it becomes playerCover and is recycled after the next
     * upload or on release.
     */
    public void onPlayerFrame(Bitmap playerFrame) {
        if (workerHandler != null) {
            workerHandler.obtainMessage(MSG_PLAYER_CAPTURE_COMPLETED, playerFrame).sendToTarget();
        }
    }


    /**
     * Lets an outside Handler drive this object with codes 701-705, where obj carries the Boolean
     * or Bitmap and arg1 the merge mode. Returning false means that Handler's own handleMessage
     * also sees the message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 701:
                setCoverEnabled((Boolean) msg.obj);
                break;
            case 702:
                setMergeMode((Boolean) msg.obj, (short) msg.arg1);
                break;
            case 703:
                onPlayerFrame((Bitmap) msg.obj);
                break;
            case 704:
                triggerCover();
                break;
            case 705:
                scheduleCover();
                break;
        }
        return false;
    }

    /**
     * Per-round state machine on the worker thread; every branch returns false.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH_COVER:
                    // Retry after a null capture; duplicates are cleared first, so only one
                    // capture is requested.
                    if (coverRunning) {
                        workerHandler.removeMessages(MSG_FETCH_COVER);
                        requestCapture();
                    }
                    return false;
                case MSG_LIVE_CAPTURE_COMPLETED:
                    LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED");
                    Bitmap jpegType = (Bitmap) msg.obj;
                    // Null means the capture produced no frame, so MSG_FETCH_COVER is queued 5 s
                    // later. The early return skips the recycle below.
                    if (jpegType == null) {
                        scheduleTimeout();
                        return false;
                    }else if (!isBlackFrame(jpegType)) {
                        liveCover = ImageScaler.scale(jpegType, coverWidth, coverHeight);
                        liveCaptured = true;
                        trySendCover(false);
                    }else {
                        LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED Black Retry");
                        workerHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 30000L);
                    }
                    // Frees the captured frame once liveCover has been derived from it or it has
                    // been rejected as black.
                    if (jpegType != null && !jpegType.isRecycled()) {
                        jpegType.recycle();
                    }
                    return false;
                case MSG_CREATE_COVER:
                    // Clearing both queues first leaves a single pending round and no stale retry,
                    // whatever posted this message.
                    workerHandler.removeMessages(MSG_CREATE_COVER);
                    workerHandler.removeMessages(MSG_FETCH_COVER);
                    LogUtil.LOGI("[Cover] MSG_CREATE_COVER " + coverRunning);
                    if (!coverRunning) {
                        return false;
                    }
                    uploaded = false;
                    requestCapture();
                    // In merge mode the listener gets event 2001, and a 5 s timeout forces a send
                    // if both frames have not arrived by then.
                    if (mergeEnabled && listener != null) {
                        listener.onEvent(2001, null);
                        workerHandler.sendEmptyMessageDelayed(MSG_COVER_CAPTURE_TIMEOUT, 5000L);
                    }

                    // While streaming, the next round is queued in 300000 ms, or 5 minutes.
                    // Otherwise no further round runs until something posts MSG_CREATE_COVER
                    // again.
                    if (coverRunning && liveItem.streamStatus == LiveItem.StreamStatus.STREAMING) {
                        workerHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 300000L);
                    }
                    return false;
                case MSG_DEFAULT_COVER_CAPTURE_COMPLETED:
                    // Taken as is, without the black check or scaling.
                    liveCover = (Bitmap) msg.obj;
                    liveCaptured = true;
                    trySendCover(false);
                    return false;
                case MSG_COVER_CAPTURE_TIMEOUT:
                    // Acts only if this round has not uploaded yet; force skips the wait for both
                    // frames.
                    if (!uploaded) {
                        LogUtil.LOGE("CoverHelper","ERROR MSG_COVER_CAPTURE_TIMEOUT");
                        trySendCover(true);
                    }
                    return false;
                case MSG_PLAYER_CAPTURE_COMPLETED:
                    // Stored unscaled; cropScaleBitmap fits it to half the cover width when
                    // merging.
                    playerCover = (Bitmap) msg.obj;
                    playerCaptured = true;
                    trySendCover(false);
                    return false;
                default:
                    return false;
            }
        }
    };

    private void scheduleTimeout() {
        // Queues MSG_FETCH_COVER after 5 s so that a null capture is retried. Nothing is queued
        // while covers are disabled or after release.
        if (coverRunning && workerHandler != null) {
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(MSG_FETCH_COVER), 5000L);
        }
    }

    private void requestCapture() {
        // Each call builds a new Capture that reports through liveCallback, which reposts the
        // frame to the worker.
        Capture capture = new Capture.Builder().setCallback(liveCallback).build();
        controller.start(capture);
    }

    private BitmapCallback liveCallback = new BitmapCallback() {
        @Override
        public void onCaptured(Bitmap bitmap) {
            Bitmap dest;
            if (bitmap != null){
                dest = Bitmap.createBitmap(bitmap);
            }else {
                dest = null;
            }
            // After release the result is dropped. Null is still posted so the worker can schedule
            // a retry, and the worker recycles non-null frames after use.
            if (workerHandler != null) {
                workerHandler.obtainMessage(MSG_LIVE_CAPTURE_COMPLETED, dest).sendToTarget();
            }
        }
    };

    /**
     * 需要去黑帧判断
     */
    private boolean isBlackFrame(Bitmap jpegType) {
        // Samples only the top-left and centre pixels, for example (0,0) and (640,360) in a
        // 1280x720 frame. -16777216 is 0xFF000000, opaque black, and both pixels must equal it
        // exactly. Null or recycled bitmaps count as not black.
        if (jpegType != null && !jpegType.isRecycled()) {
            int x = jpegType.getWidth() / 2;
            int y = jpegType.getHeight() / 2;
            int color0 = jpegType.getPixel(0, 0);
            int colorCenter = jpegType.getPixel(x, y);
            return (-16777216 == color0) && (-16777216 == colorCenter);
        }else {
            return false;
        }
    }

    private void trySendCover(boolean force) {
        // Stops a second upload within the same round.
        if (uploaded) {
            return;
        }

        // Without merge, the upload happens as soon as liveCover exists. With merge, mergeAndSend
        // waits for both frames unless force is set.
        if (mergeEnabled) {
            mergeAndSend(force);
        }else {
            if (liveCaptured && liveCover != null) {
                uploadCover(liveCover);
            }
        }
    }

    private void uploadCover(Bitmap bitmap) {
        Log.i("CoverHelper","upload Cover ");
        File coverFile = this.saveBitmap(bitmap, "live_cover");
        // If saving fails, no upload is made. The endpoint is chosen by LiveEnv.isDevEnv, with uid
        // and token from liveItem.uploadParams.
        if (coverFile != null && coverFile.exists()) {
            UploadParams uploadParams = liveItem.uploadParams;
            String url = LiveEnv.isDevEnv ? "https://dev.cover-api.example/updatecover" : "https://cover-api.example/updatecover";
            HttpUtils.uploadImage(url, coverFile, uploadParams.uid, uploadParams.token);
        }

        // Flags are reset even when the save failed, so a failed save still ends the round.
        liveCaptured = false;
        playerCaptured = false;
        uploaded = true;
        // This also recycles the bitmap just uploaded, whether that was liveCover or mergedCover.
        recycleBitmaps();
    }

    private boolean mergeAndSend(boolean force) {
        // 封面合成方法，模式0播放器封面在左，直播帧在右；模式1相反。
        Log.e("CoverHelper", "checkAndSendMergeCover isPlayerCoverCaptured:" + playerCaptured + " isLiveCoverCaptured:" + liveCaptured);
        // Unforced calls wait for both frames; the forced timeout path goes on with whatever is
        // present.
        if (!force) {
            if (!(playerCaptured && liveCaptured)) {
                return false;
            }
        }
        boolean isMergedCoverSuccess = false;
        // Mode 1 puts liveCover on the left; mode 0 or any other value puts playerCover on the
        // left.
        Bitmap bitmap1 = mergeMode == 1 ? liveCover : playerCover;
        Bitmap bitmap2 = mergeMode == 1 ? playerCover : liveCover;
        isMergedCoverSuccess = mergeBitmaps(bitmap1, bitmap2, coverWidth, coverHeight);

        // If the merge fails, for example because the player frame missed the timeout, the live
        // frame is uploaded alone. With neither, nothing is uploaded and uploaded stays false.
        if (isMergedCoverSuccess) {
            this.uploadCover(this.mergedCover);
        }else if (this.liveCover != null) {
            this.uploadCover(this.liveCover);
        }

        // Event 2002 reports "success" or "failed" after every attempt, whether or not anything
        // was uploaded.
        InnerCCEngineListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onEvent(2002, isMergedCoverSuccess ? "success" : "failed");
        }
        recycleBitmaps();
        return false;
    }

    private boolean mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, int width, int height) {
        // Returns false without allocating anything when either bitmap is missing or the size is
        // zero.
        if (bitmap1 != null && bitmap2 != null && width != 0 && height != 0) {
            Bitmap bitmap1Crop = null, bitmap2Crop = null;

            try {
                // Uses bitmap1's config. Each half is cropped to width/2 by height, so a 320x240
                // cover gets two 160x240 halves, with the right one drawn at x=160.
                this.mergedCover = Bitmap.createBitmap(width, height, bitmap1.getConfig());
                bitmap1Crop = this.cropScaleBitmap(bitmap1, width / 2, height);
                bitmap2Crop = this.cropScaleBitmap(bitmap2, width / 2, height);
                // If either crop is null, mergedCover stays allocated until recycleBitmaps frees
                // it.
                if (bitmap1Crop != null && bitmap2Crop != null) {
                    Canvas canvas = new Canvas(this.mergedCover);
                    if (bitmap1Crop != null) {
                        canvas.drawBitmap(bitmap1Crop, 0.0f, 0.0f, null);
                    }

                    if (bitmap2Crop != null) {
                        canvas.drawBitmap(bitmap2Crop, (float) (width / 2), 0.0f, null);
                    }

                    return true;
                }

                LogUtil.LOGE("bitmap1_crop:" + (bitmap1Crop != null) + "bitmap2_crop:" + (bitmap2Crop != null));
            }catch (Exception e) {
                e.printStackTrace();
                LogUtil.LOGE("[error] merge bitmap exception:" + e.toString());
            }finally {
                // Crops are freed in every case, including after a successful draw, because their
                // pixels are already on mergedCover.
                if (bitmap1Crop != null) {
                    bitmap1Crop.recycle();
                }

                if (bitmap2Crop != null) {
                    bitmap2Crop.recycle();
                }
            }

            return false;
        }

        return false;
    }

    private void recycleBitmaps() {
        // Each bitmap is recycled only while still live and is then nulled, so repeated calls do
        // nothing more.
        if (this.mergedCover != null && !this.mergedCover.isRecycled()) {
            this.mergedCover.recycle();
            this.mergedCover = null;
        }

        if (this.liveCover != null && !this.liveCover.isRecycled()) {
            this.liveCover.recycle();
            this.liveCover = null;
        }

        if (this.playerCover != null && !this.playerCover.isRecycled()) {
            this.playerCover.recycle();
            this.playerCover = null;
        }

    }

    private Bitmap cropScaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) {
            return null;
        }else {
            int picWidth = bitmap.getWidth();
            int picHeight = bitmap.getHeight();
            if (picWidth != 0 && picHeight != 0) {
                Bitmap bmp = null;

                try {
                    Matrix matrix = new Matrix();
                    // Centre-crops to the target's height/width ratio, then scales. Example:
                    // 1280x720 into 160x240 gives bitmapScale 1.5 > picScale 0.5625, so the crop
                    // is 480x720 at posX 400, posY 0, scaled by 240/720, about 0.333, to roughly
                    // 160x240.
                    float bitmapScale = (float) targetHeight / (float) targetWidth;
                    float picScale = (float) picHeight / (float) picWidth;
                    int cutPicWidth;
                    int cutPicHeight;
                    if (bitmapScale > picScale) {
                        cutPicHeight = picHeight;
                        cutPicWidth = (int) ((float) picHeight / bitmapScale);
                    }else {
                        cutPicWidth = picWidth;
                        cutPicHeight = (int) ((float) picWidth * bitmapScale);
                    }

                    float scaleY = (float) targetHeight / (float) cutPicHeight;
                    float scaleX = (float) targetWidth / (float) cutPicWidth;
                    // Taking the larger factor makes the result cover the target even when int
                    // truncation shortens one crop side.
                    float scale = Math.max(scaleY, scaleX);
                    matrix.postScale(scale, scale);
                    int posX = (picWidth - cutPicWidth) / 2;
                    int posY = (picHeight - cutPicHeight) / 2;

                    LogUtil.LOGI("CoverHelper", "[Magic] picwidth:" + picWidth + " picheight:" + picHeight + " targetWidth:" + targetWidth
                            + " targetHeight:" + targetHeight + " cutPicWidth:" + cutPicWidth + " cutPicHeight:" + cutPicHeight
                            + " posX:" + posX + " posY:" + posY + " scale:" + scale);

                    // Any exception here is logged and null is returned, which makes mergeBitmaps
                    // fail.
                    bmp = Bitmap.createBitmap(bitmap, posX, posY, cutPicWidth, cutPicHeight, matrix, false);
                }catch (Exception e) {
                    LogUtil.LOGE("[Error] getScaledBitmap " + e.toString());
                }

                return bmp;
            }else {
                LogUtil.LOGE("[Error] pic param error width:" + picWidth + " height:" + picHeight);
                return null;
            }
        }
    }

    /**
     * Overwrites any previous file with a quality-100 JPEG. If writing fails, the partial file is
     * deleted and null is returned.
     */
    private File saveBitmap(Bitmap bitmap, String fileName) {
        File coverFile = this.getCoverFile(fileName);
        if (coverFile == null) {
            return coverFile;
        }

        if (coverFile.exists()) {
            coverFile.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(coverFile);
            // A false from compress is turned into an exception so it takes the same cleanup path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
            out.close();
        }catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                }catch (Exception ignored) {
                }
            }
            coverFile.delete();
            return null;
        }

        return coverFile;
    }

    private File getCoverFile(String fileName) {
        String coverPath = this.getCoverPath(fileName);
        return coverPath.isEmpty() ? null : new File(coverPath);
    }

    private String getCoverPath(String fileName) {
        // The listener is asked only while coverDir is empty. Every cover is written under the
        // same name in that directory, replacing the last one.
        if (this.coverDir.isEmpty() && this.listener != null) {
            this.coverDir = this.listener.getCoverDir();
        }

        return this.coverDir + "/" + fileName;
    }

    public void release() {
        if (workerThread != null) {
            // quit drops every pending message, whether already due or delayed, such as the
            // 5-minute repeat.
            workerThread.quit();
            workerThread = null;
        }
        // With workerHandler null, scheduleCover, onPlayerFrame and liveCallback do nothing.
        workerHandler = null;
        listener = null;
        messageCallback = null;
        // playerCover is freed here, and recycleBitmaps then frees liveCover and mergedCover.
        if (playerCover != null) {
            if (!playerCover.isRecycled()) {
                playerCover.recycle();
            }
            playerCover = null;
        }
        recycleBitmaps();
    }
}
