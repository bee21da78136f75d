/*
 * Overlays a looping sequence of PNG frames onto the centre of each camera frame as a GL filter.
 * setFrameConfig loads the frame bitmaps on a pool thread into a list guarded by frameLock, then
 * raises the volatile loaded flag. On the render thread, shouldSkip calls updateTexture, which
 * uploads the next due bitmap into currentTexture. onPreDraw then binds that texture to unit 3 and
 * sets the placement uniforms. reset and recycleFrames undo both sides by deleting the texture and
 * recycling the bitmaps.
 */
package com.dy.beautysdk.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.model2.FaceStickerConfig;
import com.dy.beautysdk.util.FileUtil;
import com.dy.beautysdk.util2.ThreadPoolManager;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 背景特效滤镜，按帧间隔将序列帧叠加到画面中央
 */
public class BackgroundEffectFilter extends FramebufferFilter {
    private static final String TAG = "DYGLBackgroundEffectFilter";
    protected int stickerTextureLocation;
    protected int flipStickerLocation;
    protected int aspectRatioLocation;
    protected int alphaLocation;
    protected int yFactorLocation;
    /**
     * GL texture id of the frame currently shown; -1 means no frame has been uploaded yet or the
     * texture was released.
     */
    private int currentTexture = -1;
    /**
     * Only stored here for the owning group filter to read. Drawing in this class depends on
     * loaded and currentTexture, not on this flag.
     */
    private boolean enabled = false;
    /**
     * Written by the loader thread and read by the render thread, hence volatile.
     */
    private volatile boolean loaded = false;
    /**
     * Guards frames so the loader thread can fill the list while the render thread reads it.
     */
    private ReentrantLock frameLock = new ReentrantLock();
    /**
     * Position in frames of the next bitmap to upload; it wraps to 0 once it passes the end.
     */
    private int frameIndex = 0;
    private LinkedList<Bitmap> frames = new LinkedList<>();
    /**
     * Time in milliseconds of the last frame switch, or -1 until isFrameDue first runs.
     */
    private long lastFrameTime = -1;
    private FaceStickerConfig frameConfig;

    public BackgroundEffectFilter() {
        // The fragment shader copies the input pixel. Inside a box centred at (0.5, 0.5) with size
        // (0.575 * aspectRatio, yFactor) in texture coordinates, it remaps the pixel into the 0..1
        // range of the box and samples the sticker there, inverting y when flipSticker is 1. It
        // then blends the sticker over the input through blendNormal and mixes the result by
        // alpha. Outside the box the input passes through unchanged.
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
        "            vec2 coordUse;" +
        "  if (flipSticker == 1) {\n" +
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
        // Until the loader thread finishes there is nothing to draw, so the pass is skipped.
        if (!loaded) {
            return true;
        }

        // The animation is advanced here so the texture for this frame is known before deciding;
        // an id of -1 after the update means no frame is available yet.
        updateTexture();
        return currentTexture == -1;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Flip is always on and alpha is always 1, so the sticker is drawn upright and fully
        // blended.
        GLES20.glUniform1i(flipStickerLocation, 1);
        GLES20.glUniform1f(alphaLocation, 1.0f);

        // In landscape the box width is 0.575 * 16/9 ≈ 1.022 and its height is 0.575 * width /
        // height; for 1280x720 the height also comes to about 1.022. In portrait the height is
        // full and the width is 0.575 * height / width; for 720x1280 that is about 1.022. The box
        // then slightly exceeds the frame, so about 1% of the sticker is cropped on each side.
        if (landscape) {
            // Evaluated as (0.575 / height) * width in float, because the float literal promotes
            // the integer sizes.
            GLES20.glUniform1f(yFactorLocation, 0.575f / height * width);
            GLES20.glUniform1f(aspectRatioLocation, 16.0f / 9.0f);
        } else {
            float aspectRatio = (float) height / (float) width;
            GLES20.glUniform1f(yFactorLocation, 1.0f);
            GLES20.glUniform1f(aspectRatioLocation, aspectRatio);
        }

        if (currentTexture != -1) {

            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTexture);
            GLES20.glUniform1i(stickerTextureLocation, 3);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Uniform locations are looked up once, after super.onInit has set up the program;
        // onPreDraw relies on them every frame.
        stickerTextureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture2");
        flipStickerLocation = GLES20.glGetUniformLocation(programHandle, "flipSticker");
        alphaLocation = GLES20.glGetUniformLocation(programHandle, "alpha");
        aspectRatioLocation  = GLES20.glGetUniformLocation(programHandle, "aspectRatio");
        yFactorLocation  = GLES20.glGetUniformLocation(programHandle, "yFactor");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The texture is deleted here as well as in reset, because the filter can be destroyed
        // while a frame is still uploaded.
        if (currentTexture != -1) {
            TextureUtils.deleteTexture(currentTexture);
            currentTexture = -1;
        }
    }

    /**
     * Only schedules the load and returns at once. loaded becomes true later on the pool thread,
     * and the new frames are appended to whatever the list already holds.
     */
    public void setFrameConfig(FaceStickerConfig faceStickerConfig) {
        this.frameConfig = faceStickerConfig;

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the field rather than the argument, so a reset that clears frameConfig
                // before this task runs cancels the load.
                if (frameConfig == null) {
                    return;
                }
                frameLock.lock();
                try {
                    //load pics
                    Bitmap temp;
                    int frameCount = frameConfig.frameCount;
                    for (int i = 0; i < frameCount; i++) {
                        // For example, path "/res/fire" and folder name "fire" give
                        // "/res/fire/fire_000.png" for the first frame, with the index padded to
                        // three digits.
                        String framePath = String.format(frameConfig.path + "/"
                                + frameConfig.folderName
                                + "_%03d.png", i);

                        temp = FileUtil.loadBitmap(framePath);
                        // A missing or unreadable frame is skipped, so the list can hold fewer
                        // than frameCount bitmaps; the animation cycles through whatever loaded.
                        if (temp != null) {
                            frames.addLast(temp);
                        }
                    }

                    // Set even when no bitmap loaded. In that case updateTexture finds an empty
                    // list and shouldSkip keeps returning true.
                    loaded = true;
                } catch (Exception e) {
                    DYBeautyLog.errorTagged(TAG, e.toString());
                } finally {
                    frameLock.unlock();
                }

            }
        });
    }

    /**
     * Recycles every loaded bitmap under the lock and empties the list, then requests a garbage
     * collection.
     */
    public void recycleFrames() {
        frameLock.lock();
        if (frames != null && frames.size() > 0) {
            for (Bitmap b : frames){
                if (b != null && !b.isRecycled()){
                    b.recycle();
                }
            }
            frames.clear();
        }
        frameLock.unlock();
        System.gc();
    }

    public void reset() {
        // Cleared first so that later shouldSkip calls return before reaching updateTexture and
        // the frames being recycled below.
        loaded = false;
        frameConfig = null;
        lastFrameTime = -1;
        enabled = false;
        frameIndex = 0;
        releaseTexture();
        recycleFrames();
    }

    private void releaseTexture() {
        if (currentTexture != -1) {
            TextureUtils.deleteTexture(currentTexture);
            currentTexture = -1;
        }
    }

    private void updateTexture() {
        // tryLock keeps the render thread from waiting while the loader holds the lock; that frame
        // keeps the previously uploaded texture.
        if (!frameLock.tryLock()) {
            return;
        }
        try {
            // With no bitmaps or no configuration, the shown texture is deleted so that nothing
            // stale is drawn.
            if (frames == null || frames.size() == 0){
                releaseTexture();
                return;
            }
            if(frameConfig == null){
                releaseTexture();
                return;
            }

            if (isFrameDue(frameConfig.frameDuration)){
                // Wrapping here, rather than after the increment, also covers a list that has
                // shrunk since the last frame.
                if (frameIndex >= frames.size()){
                    frameIndex = 0;
                }
                // Passes the existing id and stores whatever id comes back.
                currentTexture = TextureUtils.uploadBitmap(frames.get(frameIndex), currentTexture, false);
                frameIndex++;
            }
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * The first call only starts the clock. With a duration of 40 ms, a first call at t=1000
     * stores 1000 and returns false, and a call at t=1045 returns true and stores 1045. A duration
     * of 0 or less is due on every call.
     */
    private boolean isFrameDue(long duration) {
        long currentTime = System.currentTimeMillis();
        if (lastFrameTime == -1) {
            lastFrameTime = currentTime;
        }
        if (currentTime - lastFrameTime >= duration) {
            lastFrameTime = currentTime;
            return true;
        }
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
