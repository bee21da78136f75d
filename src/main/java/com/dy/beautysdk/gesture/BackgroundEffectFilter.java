/*
 * Overlays an animated frame sequence, loaded from PNG files on a pool thread, onto each frame
 * inside a rectangle centered on the image. setGestureParam resets state and queues the load,
 * which fills frameBitmaps under bitmapLock and sets framesReady when it finishes. On the GL side,
 * shouldSkip gates each draw and, through updateFrameTexture and isIntervalElapsed, uploads the
 * next bitmap into stickerTextureId once the frame duration has built up. onPreDraw then binds
 * that texture to unit 3 for the fragment shader. bitmapLock keeps recycling, loading and
 * uploading apart, and the GL thread only tries the lock, so it never waits for a load.
 */
package com.dy.beautysdk.gesture;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.util.FileUtil;
import com.dy.beautysdk.util2.ThreadPoolManager;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import live.gles.gesture.DYGLGestureCallback;

public class BackgroundEffectFilter extends FramebufferFilter {
    private static final String TAG = "DYGLBackgroundEffectFilter";
    protected int stickerTextureHandle;
    protected int stickerTextureId;
    protected int flipHandle;
    protected int aspectRatioHandle;
    protected int alphaHandle;
    protected int yFactorHandle;


    /**
     * Guards frameBitmaps across the loader task, clearBitmaps and the texture upload. Because the
     * lock is reentrant, the loader can call clearBitmaps while it already holds it.
     */
    private ReentrantLock bitmapLock = new ReentrantLock();
    /**
     * Index of the next bitmap to upload. Past the end, shouldSkip wraps it to 0 unless loop is
     * set.
     */
    private int frameIndex = 0;
    protected LinkedList<Bitmap> frameBitmaps = new LinkedList<>();

    /**
     * Milliseconds gathered toward the next frame switch. A value of -1 in lastFrameTime means
     * there is no time base yet.
     */
    private long accumulatedTime = 0;
    private long lastFrameTime = -1;
    private RectF regionRect = null;
    private int displayIndex = -1;

    private GestureParams gestureParam = null;
    /**
     * Volatile because the loader thread writes it and the GL thread reads it.
     */
    private volatile boolean framesReady = false;
    private boolean loop = false;
    private DYGLGestureCallback gestureCallback = null;
    private boolean enabled = false;

    public BackgroundEffectFilter() {
        // The fragment shader keeps the input color outside a rectangle centered at (0.5, 0.5)
        // that is 0.575*aspectRatio wide and yFactor tall. Inside it, the coordinate is mapped to
        // 0..1 across the rectangle, y is flipped when flipSticker is 1, and the sticker is
        // blended over the frame as c1 + c2*c2.a*(1-c1.a), faded in by alpha. Example: a 720x1280
        // portrait frame gives aspectRatio 1.778 and a width of about 1.022, so the rectangle
        // spans the whole width and, with yFactor 1, the whole height.
        super("precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "precision lowp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform lowp sampler2D inputImageTexture;\n" +
                "uniform lowp sampler2D inputImageTexture2;\n" +
                "uniform int flipSticker;\n" +
                "uniform float aspectRatio; // ratio=height/width\n" +
                "uniform float alpha;\n" +
                "uniform float yFactor;\n" +
                "\n" +
                "    vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
                "        vec4 outputColor;\n" +
                "        outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
                "        outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
                "        outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
                "        outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
                "        return outputColor;\n" +
                "    }\n" +
                "\n" +
                "    void main(){\n" +
                "        gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "        vec2 resize = vec2(0.575*aspectRatio,yFactor);\n" +
                "        vec2 target = vec2(0.5, 0.5);\n" +
                "\n" +
                "        if(textureCoordinate.x<=(target.x+resize.x*0.5) && textureCoordinate.x>(target.x-resize.x*0.5) &&\n" +
                "                textureCoordinate.y<=(target.y+resize.y*0.5) && textureCoordinate.y>(target.y-resize.y*0.5) )\n" +
                "        {\n" +
                "            float x_coord = (textureCoordinate.x-target.x+resize.x*0.5)/resize.x;\n" +
                "            float y_coord = (textureCoordinate.y-target.y+resize.y*0.5)/resize.y;\n" +
                "            vec2 coordUse;  if (flipSticker == 1) {\n" +
                "            coordUse = vec2( x_coord, 1.0 - y_coord );\n" +
                "        } else {\n" +
                "            coordUse = vec2( x_coord, y_coord );\n" +
                "        }\n" +
                "            vec4 pickSample = texture2D(inputImageTexture2, coordUse);\n" +
                "            gl_FragColor = mix(gl_FragColor, blendNormal(pickSample, gl_FragColor), alpha);\n" +
                "        }\n" +
                "    }\n");
    }

    @Override
    protected boolean shouldSkip() {
        if(!enabled){
            return true;
        }
        if(gestureParam == null){
            return true;
        }
        if (!framesReady){
            return true;
        }
        // Past the last frame, setting loop makes every later call return true until a new or
        // cleared param resets frameIndex. Otherwise the sequence restarts from 0.
        if(frameIndex >= frameBitmaps.size()){
            if(loop){
                return true;
            }
            frameIndex = 0;
        }
        updateFrameTexture(displayIndex, gestureParam);
        return (stickerTextureId == -1);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform1i(flipHandle, 1);
        GLES20.glUniform1f(alphaHandle, 1f);
        // Landscape swaps the ratio to width/height. The shader uses this value to scale the
        // overlay rectangle's width.
        float aspectRatio = (float) height/width;
        if (landscape) {
            aspectRatio = (float) width / height;
        }

        float y_factor;

        y_factor = 1f;

        GLES20.glUniform1f(yFactorHandle, y_factor);
        GLES20.glUniform1f(aspectRatioHandle, aspectRatio);

        // The sticker goes on texture unit 3, and the sampler uniform is pointed at the same unit.
        // With no texture, nothing is bound.
        if (stickerTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTextureId);
            GLES20.glUniform1i(stickerTextureHandle, 3);
        }
    }

    @Override
    protected void onPostDraw() {
        super.onPostDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Uses programHandle, so this must run after super.onInit().
        stickerTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture2");
        flipHandle = GLES20.glGetUniformLocation(programHandle, "flipSticker");
        alphaHandle = GLES20.glGetUniformLocation(programHandle, "alpha");
        aspectRatioHandle = GLES20.glGetUniformLocation(programHandle, "aspectRatio");
        yFactorHandle = GLES20.glGetUniformLocation(programHandle, "yFactor");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTexture();
    }

    private void releaseTexture(){
        // Resetting the id to -1 makes repeat calls do nothing.
        if(stickerTextureId != -1){
            TextureUtils.deleteTexture(stickerTextureId);
            stickerTextureId = -1;
        }
    }

    public void clearBitmaps() {
        bitmapLock.lock();
        try{
            // Recycles each bitmap that is not yet recycled, then empties the list. Errors are
            // only logged, and the lock is always released.
            if (frameBitmaps != null && frameBitmaps.size() > 0) {
                for(Bitmap bitmap : frameBitmaps){
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                frameBitmaps.clear();
            }
        } catch (Exception e) {
            DYBeautyLog.errorTagged(TAG, "clearParams : " + e.toString());
        }finally {
            bitmapLock.unlock();
        }
    }

    /**
     * 动画频率调整
     */
    private void updateFrameTexture(int rotation, GestureParams param) {
        if(frameBitmaps == null || frameBitmaps.size() == 0){
            stickerTextureId = -1;
            return;
        }
        if(param == null){
            stickerTextureId = -1;
            return;
        }
        // The index moves only once param.frameDuration ms have built up.
        if(!isIntervalElapsed(param.frameDuration)){
            return;
        }

        if(frameIndex == 0){
            if(gestureCallback != null){
                gestureCallback.onShow(rotation, param != null ? param.name : "");
            }
        }
        // tryLock keeps the GL thread from waiting on a load; it keeps showing the previous
        // texture instead. Since the interval was already consumed, the next upload then waits a
        // full interval more.
        if(!bitmapLock.tryLock()){
            return;
        }
        try{
            if(frameIndex >= frameBitmaps.size()){
                return;
            }
            // The current id goes in with the bitmap, and the returned id is the one onPreDraw
            // binds.
            stickerTextureId = TextureUtils.loadTexture(frameBitmaps.get(frameIndex),  stickerTextureId, false);
        }finally {
            bitmapLock.unlock();
        }
        // Both early returns above leave the index unchanged.
        frameIndex++;
    }

    // Accumulates elapsed time between calls and reports when the interval (ms) is reached
    private boolean isIntervalElapsed(long interval) {
        // After a reset, the first call counts 0 ms. With interval 40 and calls at 0, 16, 32 and
        // 48 ms, the total is 0, 16, 32 and 48, so the call at 48 returns true and clears both
        // fields. The next call starts again from 0, so the gap right after a switch is never
        // counted.
        long currentTime = System.currentTimeMillis();
        if(lastFrameTime == -1){
            lastFrameTime = currentTime;
        }
        accumulatedTime += currentTime - lastFrameTime;
        if(accumulatedTime >= interval){
            accumulatedTime = 0;
            lastFrameTime = -1;
            return true;
        }
        lastFrameTime = currentTime;
        return false;
    }

    public void setDisplayRegion(int rotation, RectF rectF) {
        this.regionRect = rectF;
        this.displayIndex = rotation;
    }

    public void setGestureParam(final GestureParams param) {
        if(param == null){
            return;
        }
        if(gestureParam != null &&  gestureParam.folderPath.equals(param.folderPath)){
            return;
        }
        // framesReady drops first so the GL thread stops using frames before the texture and
        // bitmaps are freed.
        framesReady = false;
        releaseTexture();
        clearBitmaps();
        gestureParam = param;
        frameIndex = 0;
        DYBeautyLog.debugTagged(TAG, "setGestureParam param: " + param.toString());
        // Loading runs on a pool thread, skips a param that is no longer current, and replaces any
        // frames already loaded. Missing frame files are skipped, and framesReady turns true only
        // if the loop finishes.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(gestureParam == null){
                    return;
                }
                // The param is compared under the lock because setGestureParam may swap it while
                // this task waits. The list is cleared again before loading.
                bitmapLock.lock();
                try{
                    if(gestureParam != param){
                        return;
                    }
                    clearBitmaps();
                    framesReady = false;
                    int frames = param.frames;
                    for(int i = 0; i < frames; i ++){
                        // Frame i is read from folderPath/folderName_iii.png with i padded to
                        // three digits, so folderName wave and i 7 give wave_007.png.
                        Bitmap bitmap = FileUtil.loadBitmapIfExists(String.format(param.folderPath + "/" +
                                param.folderName + "_%03d.png", i));
                        if(bitmap != null){
                            frameBitmaps.addLast(bitmap);
                        }
                    }
                    framesReady = true;
                } catch (Exception e) {
                    DYBeautyLog.errorTagged(TAG, "setParam : " + e.toString());
                }finally {
                    bitmapLock.unlock();
                }
            }
        });
    }

    public void clearGestureParam() {
        DYBeautyLog.debugTagged(TAG, "clearGestureParam");
        // Unlike setGestureParam, this also clears timing, loop and callback, so the next param
        // starts on a fresh time base.
        framesReady = false;
        gestureParam = null;
        lastFrameTime = -1;
        accumulatedTime = 0;
        frameIndex = 0;
        loop = false;
        gestureCallback = null;
        clearBitmaps();
        releaseTexture();
    }

    public void setCallback(DYGLGestureCallback gestureCallback){
    }

    /**
     * True stops the sequence after its last frame instead of restarting it.
     */
    public void setLoop(boolean loop){
        this.loop = loop;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return this.enabled;
    }
}
