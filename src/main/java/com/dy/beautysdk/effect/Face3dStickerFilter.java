/*
 * Draws an animated PNG sticker over a face as a flat quad posed in 3D. loadSticker sets the
 * config at once, then decodes the numbered frames on a worker thread under bitmapLock and builds
 * the quad geometry. setFacePose supplies the face center, width and angles, and reads config, so
 * it needs loadSticker first. A drawFrame that passes its checks copies the source into the
 * framebuffer with a flat pass, then, while a face is present, blends the current sticker frame on
 * top through an orthographic MVP built by updateMatrices. shouldSkip advances the animation and
 * deletes textures that reset released.
 */
package com.dy.beautysdk.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.model2.FaceStickerConfig;
import com.dy.beautysdk.util.FileUtil;
import com.dy.beautysdk.util.IndexTable;
import com.dy.beautysdk.math.GeometryData;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.util2.ThreadPoolManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class Face3dStickerFilter extends FramebufferFilter {
    private static final boolean DEBUG = false;

    private static final String TAG = "DYGLFaceEffectFilter3D";
    private FaceStickerConfig config;
    /**
     * GL id of the texture holding the current sticker frame, or -1 when none is uploaded; while
     * it is -1, shouldSkip makes drawFrame return its input untouched.
     */
    private int stickerTexture = -1;
    /**
     * Texture released by reset, kept here until the next shouldSkip or onDestroy deletes it, so
     * the GL delete happens on the draw path and not inside reset.
     */
    private int staleStickerTexture = -1;
    protected int stickerTexLocation;
    protected int flipLocation;
    /**
     * Uniform locations for the indexed names 0 to 4; a name the linked shader does not declare or
     * use comes back as -1, and GL ignores uniform calls on -1.
     */
    protected int[] alignPointLocations = {-1, -1, -1, -1, -1};
    protected int[] sizeLocations = {-1, -1, -1, -1, -1};
    protected int[] rotateMatrixLocations = {-1, -1, -1, -1, -1};
    protected int alphaLocation;

    /**
     * Written by the loader thread and read by the draw thread, hence volatile; set when decoding
     * ends, even if no frame could be read.
     */
    private volatile boolean loaded = false;
    /**
     * Only stored and returned here; the draw path never reads it.
     */
    private boolean enabled = false;

    private int flatProgram = -1;
    private int flatPositionAttrib = -1;
    private int mvpMatrixLocation = -1;
    private int flatTexCoordAttrib = -1;
    private int flatTextureLocation = -1;
    private int flatAlignPointLocation = -1;
    /**
     * Scratch matrices rebuilt on every sticker draw by updateMatrices and computeFrustumRect;
     * mvpMatrix ends up holding projection × view × model.
     */
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] mTranslateMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private float[] frustumRotationMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private PointF landmarkSum = new PointF();
    /**
     * 1 after setFacePose receives landmarks, 0 after it receives null; the sticker pass in
     * drawFrame runs only while it is above zero.
     */
    private int faceCount = 0;
    /**
     * Angles in degrees, as Matrix.rotateM takes them; setFacePose decides which pose angle goes
     * into which axis.
     */
    private float rotationX;
    private float rotationZ;
    private float rotationY;
    protected FloatBuffer stickerVertexBuffer = null;
    protected FloatBuffer stickerTexCoordBuffer = null;
    /**
     * Pixel size of the last decoded frame; every frame is drawn on a quad with this
     * width-to-height ratio.
     */
    private int stickerWidth = 0;
    private int stickerHeight = 0;
    /**
     * Face center and face width in view pixels, with y counting down as the landmarks do;
     * updateMatrices flips y.
     */
    private PointF faceCenter = new PointF();
    private float faceWidth = 0.0f;
    /**
     * Sticker offset in quad units, where the quad is 1 unit tall; rotated with the face before
     * the projection is placed.
     */
    private float[] stickerOffset = new float[3];
    /**
     * Quad corners as (x, y, z) in quad units; null until a load finds at least one frame.
     */
    private float[][] stickerCorners = new float[4][];

    /**
     * Guards frames while the worker fills the list and while recycleBitmaps empties it.
     */
    private ReentrantLock bitmapLock = new ReentrantLock();
    /**
     * Index of the next frame to upload; wraps to 0 once it reaches the frame count.
     */
    private int frameIndex = 0;

    private LinkedList<Bitmap> frames = new LinkedList<>();

    /**
     * Wall-clock millis of the last frame switch; -1 means the animation has not started.
     */
    private long lastFrameTime = -1;

    public Face3dStickerFilter() {
        // The sticker fragment shader writes the sticker texel unchanged; mixing with the copied
        // source is done by the GL blend state set in drawFrame.
        super(
                "    // kGPUImage3dStickerForVertexShaderString\n" +
                        "    uniform mat4 uMVPMatrix;\n" +
                        "    attribute vec4 position;\n" +
                        "    attribute vec2 inputTextureCoordinate;\n" +
                        "    varying highp vec2 textureCoordinate;\n" +
                        "    void main(void)\n" +
                        "    {\n" +
                        "        gl_Position = uMVPMatrix * position;\n" +
                        "        textureCoordinate = inputTextureCoordinate;\n" +
                        "    }\n",

                "    // kGPUImage3dStickerForFragmentShaderString\n" +
                        "    precision highp float;\n" +
                        "    varying highp vec2 textureCoordinate;\n" +
                        "    uniform sampler2D inputImageTexture;\n" +
                        "    uniform sampler2D inputImageTexture2;\n" +
                        "    uniform int faceCnt;\n" +
                        "    uniform int flipSticker;\n" +
                        "    uniform int mirrorSticker;\n" +
                        "    uniform float alpha;\n" +
                        "    uniform vec2 alignPoint0;\n" +
                        "    uniform vec2 size0;\n" +
                        "    vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
                        "        vec4 outputColor;\n" +
                        "        outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
                        "        outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
                        "        outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
                        "        outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
                        "        return outputColor;\n" +
                        "    }\n" +
                        "    void main()\n" +
                        "    {\n" +
                        "        gl_FragColor = texture2D(inputImageTexture2,textureCoordinate);\n" +
                        "        //gl_FragColor.a = 0.0;\n" +
                        "//      if (faceCnt <1) {\n" +
                        "//          return;\n" +
                        "//      }\n" +
                        "//      float texCoordX = textureCoordinate.x;\n" +
                        "//      if (mirrorSticker == 1) {\n" +
                        "//          texCoordX = 1.0 - texCoordX;\n" +
                        "//      }\n" +
                        "//      if (faceCnt > 0) {\n" +
                        "//          vec2 coordUse;\n" +
                        "//          coordUse.x = texCoordX;\n" +
                        "//          coordUse.y = textureCoordinate.y;\n" +
                        "//          if (flipSticker == 1) {\n" +
                        "//              coordUse.y = 1.0 - coordUse.y;\n" +
                        "//          }\n" +
                        "//          vec4 c1 = texture2D(inputImageTexture2, coordUse);\n" +
                        "//          gl_FragColor = mix(gl_FragColor,blendNormal(c1, gl_FragColor),alpha);\n" +
                        "//      }\n" +
                        "//        vec4 c1 = texture2D(inputImageTexture2, textureCoordinate);\n" +
                        "//        gl_FragColor = mix(gl_FragColor,blendNormal(c1, gl_FragColor),1.0);\n" +
                        "    }\n");
    }

    @Override
    protected void onInit() {
        super.onInit();

        // A re-init starts with no sticker texture, so shouldSkip skips until a frame is uploaded
        // again.
        this.stickerTexture = -1;
        stickerTexLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture2");
        flipLocation = GLES20.glGetUniformLocation(programHandle, "flipSticker");

        // Fills alignPoint0..alignPoint4; only alignPoint0 is declared in the shader, so the rest
        // stay -1.
        for (int i1 = 0; i1 < alignPointLocations.length; i1++) {
            alignPointLocations[i1] = GLES20.glGetUniformLocation(this.programHandle, "alignPoint" + i1);
        }
        for (int i2 = 0; i2 < sizeLocations.length; i2++) {
            sizeLocations[i2] = GLES20.glGetUniformLocation(this.programHandle, "size" + i2);
        }

        // No rotateMatrix uniform is declared in either shader, so every entry here ends up -1.
        for (int i3 = 0; i3 < rotateMatrixLocations.length; i3++) {
            rotateMatrixLocations[i3] = GLES20.glGetUniformLocation(this.programHandle, "rotateMatrix" + i3);
        }
        alphaLocation = GLES20.glGetUniformLocation(programHandle, "alpha");

        // uMVPMatrix is the only transform the sticker vertex shader applies; drawFrame uploads it
        // each sticker draw.
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.programHandle, "uMVPMatrix");

        //flat
        this.flatProgram = TextureUtils.createProgram(
                "    // kFlatVertexShaderString\n" +
                        "    attribute vec4 position;\n" +
                        "    attribute vec2 inputTextureCoordinate;\n" +
                        "    varying highp vec2 textureCoordinate;\n" +
                        "    void main(void)\n" +
                        "    {\n" +
                        "        gl_Position = position;\n" +
                        "        textureCoordinate = inputTextureCoordinate;\n" +
                        "    }\n",
                "    // kFlatFragmentShaderString\n" +
                        "    precision highp float;\n" +
                        "    varying highp vec2 textureCoordinate;\n" +
                        "    uniform sampler2D inputImageTexture;\n" +
                        "    uniform sampler2D inputImageTexture2;\n" +
                        "    uniform int faceCnt;\n" +
                        "    uniform int flipSticker;\n" +
                        "    uniform int mirrorSticker;\n" +
                        "    uniform float alpha;\n" +
                        "    uniform vec2 alignPoint0;\n" +
                        "    uniform vec2 size0;\n" +
                        "    vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
                        "       vec4 outputColor;\n" +
                        "       outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
                        "       outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
                        "       outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
                        "       outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
                        "       return outputColor;\n" +
                        "    }\n" +
                        "    void main()\n" +
                        "    {\n" +
                        "        gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                        "        if (distance(textureCoordinate, alignPoint0) < 0.01)\n"+
                        "        {\n"+
                        "            gl_FragColor = vec4(1, 0, 0, 0);\n"+
                        "        }\n"+
                        "        //if (faceCnt <1) {\n" +
                        "        //    return;\n" +
                        "        //}\n" +
                        "        //float texCoordX = textureCoordinate.x;\n" +
                        "        //if (mirrorSticker == 1) {\n" +
                        "        //    texCoordX = 1.0 - texCoordX;\n" +
                        "        //}\n" +
                        "        //if (faceCnt > 0) {\n" +
                        "        //    vec2 coordUse;\n" +
                        "        //    coordUse.x = texCoordX;\n" +
                        "        //    coordUse.y = textureCoordinate.y;\n" +
                        "        //    if (flipSticker == 1) {\n" +
                        "        //        coordUse.y = 1.0 - coordUse.y;\n" +
                        "        //    }\n" +
                        "        //    vec4 c1 = texture2D(inputImageTexture2, coordUse);\n" +
                        "        //    gl_FragColor = mix(gl_FragColor,blendNormal(c1, gl_FragColor),alpha);\n" +
                        "        //}\n" +
                        "    }\n");
        // The flat program draws the source texture unchanged, except texels within 0.01 of
        // alignPoint0 in texture coordinates, which it writes as red with zero alpha.
        this.flatPositionAttrib = GLES20.glGetAttribLocation(this.flatProgram, "position");
        this.flatTexCoordAttrib = GLES20.glGetAttribLocation(this.flatProgram, "inputTextureCoordinate");

        this.flatTextureLocation = GLES20.glGetUniformLocation(this.flatProgram, "inputImageTexture");
        this.flatAlignPointLocation = GLES20.glGetUniformLocation(this.flatProgram, "alignPoint0");

        // A non-positive handle counts as a failed build; drawFrame then skips the flat pass.
        if (this.flatProgram <= 0) {
            DYBeautyLog.errorTagged("2.5d face sticker", "Shader compile error");
        }

        // 32 bytes hold 8 floats, the four 2D corners that loadSticker writes; allocated once and
        // kept across re-inits.
        if (this.stickerVertexBuffer == null) {
            this.stickerVertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        // 4 bytes per float; rebuilt on every init with the unmirrored coordinates, so a mirror
        // set before must be applied again with setMirrored.
        this.stickerTexCoordBuffer = ByteBuffer.allocateDirect(GeometryData.TEXTURE_NORMAL.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.stickerTexCoordBuffer.put(GeometryData.TEXTURE_NORMAL).position(0);
    }

    @Override
    protected boolean shouldSkip() {
        // Deleting here, at the start of the draw path, finishes what reset began.
        if (this.staleStickerTexture != -1) {
            TextureUtils.deleteTexture(this.staleStickerTexture);
            this.staleStickerTexture = -1;
        }
        // Until the worker has finished, the filter passes its input through.
        if (!this.loaded) {
            return true;
        }

        // May replace stickerTexture with the next frame when its duration has passed.
        updateStickerFrame();

        return this.stickerTexture == -1;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // The sticker uses unit 3 so it does not displace the source texture bound to unit 0.
        if (this.stickerTexture != -1) {
            // 33987 is GL_TEXTURE3 and 3553 is GL_TEXTURE_2D.
            GLES20.glActiveTexture(33987);
            GLES20.glBindTexture(3553, this.stickerTexture);
            GLES20.glUniform1i(stickerTexLocation, 3);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees both textures and the flat program; the decoded bitmaps are left for
        // recycleBitmaps or reset to free.
        if (this.stickerTexture != -1) {
            TextureUtils.deleteTexture(this.stickerTexture);
            this.stickerTexture = -1;
        }
        if (this.staleStickerTexture != -1) {
            TextureUtils.deleteTexture(this.staleStickerTexture);
            this.staleStickerTexture = -1;
        }
        if (this.flatProgram > 0) {
            GLES20.glDeleteProgram(this.flatProgram);
            this.flatProgram = -1;
        }
    }

    /**
     * config is set on the calling thread so setFacePose can read it at once; frames are appended
     * to any already in the list.
     */
    public void loadSticker(final FaceStickerConfig param) {
        this.config = param;
        // Frames are decoded on a worker thread.

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // reset may clear config before this task runs, in which case nothing is loaded.
                if (Face3dStickerFilter.this.config == null) {
                    return;
                }

                // Held for the whole decode so recycleBitmaps cannot recycle or clear frames
                // mid-load.
                bitmapLock.lock();
                try {
                    int count = config.frameCount;
                    for (int i = 0; i < count; i++) {
                        // Names are the folder name plus a three-digit index, e.g. folder "x" and
                        // i = 7 give path/x_007.png.
                        String imgPath = String.format(config.path + "/" + config.folderName + "_%03d.png", new Object[]{Integer.valueOf(i)});
                        Bitmap b = FileUtil.loadBitmap(imgPath);
                        // An unreadable frame is dropped, so the list can be shorter than
                        // frameCount.
                        if (b != null) {
                            frames.addLast(b);
                        }
                    }

                    // Geometry is taken from the last frame alone; the other frames are assumed to
                    // share its size.
                    if ((frames != null) && (frames.size() > 0)) {
                        Bitmap lastBmp = frames.getLast();
                        stickerWidth = lastBmp.getWidth();
                        stickerHeight = lastBmp.getHeight();
                        // transX is scaled by width over height so it is in the same units as the
                        // quad's x; transY is already in quad heights.
                        stickerOffset[0] = (config.transX * stickerWidth / stickerHeight);
                        stickerOffset[1] = config.transY;
                        stickerOffset[2] = 0.0F;

                        // For a 200×100 frame, aspect is 2, so the quad spans x from 0 to 2 and y
                        // from 0 to 1.
                        float aspect = (float) stickerWidth / stickerHeight;
                        stickerCorners[0] = new float[]{0.0F, 1.0F, 0.0F};
                        stickerCorners[1] = new float[]{aspect, 1.0F, 0.0F};
                        stickerCorners[2] = new float[]{aspect, 0.0F, 0.0F};
                        stickerCorners[3] = new float[]{0.0F, 0.0F, 0.0F};

                        // Triangle-strip order top-left, bottom-left, top-right, bottom-right;
                        // with aspect 2 that is (0,1), (0,0), (2,1), (2,0).
                        float[] vertices = new float[8];
                        vertices[0] = stickerCorners[0][0];
                        vertices[1] = stickerCorners[0][1];
                        vertices[2] = stickerCorners[3][0];
                        vertices[3] = stickerCorners[3][1];
                        vertices[4] = stickerCorners[1][0];
                        vertices[5] = stickerCorners[1][1];
                        vertices[6] = stickerCorners[2][0];
                        vertices[7] = stickerCorners[2][1];

                        stickerVertexBuffer.put(vertices).position(0);
                    }
                    // Set even when no frame was read; shouldSkip then keeps skipping because no
                    // texture can be made.
                    loaded = true;
                } catch (Exception e) {
                    // On an exception loaded stays false, so the filter keeps passing its input
                    // through.
                    DYBeautyLog.errorTagged("DYGLFaceEffectFilter3D", "setParam : exception =" + e);
                } finally {
                    bitmapLock.unlock();
                }
            }
        });
    }

    /**
     * Recycles every frame not yet recycled and empties the list, under the same lock as the
     * loader.
     */
    public void recycleBitmaps() {
        bitmapLock.lock();
        if ((frames != null) && (frames.size() > 0)) {
            for (Bitmap bmp : frames) {
                if ((bmp != null) && (!bmp.isRecycled())) {
                    bmp.recycle();
                }
            }
            frames.clear();
        }
        bitmapLock.unlock();
        // Only asks the VM for a collection after the bitmaps are released.
        System.gc();
    }

    /**
     * Returns the filter to its unloaded state; a later loadSticker starts the animation again
     * from frame 0.
     */
    public void reset() {
        this.loaded = false;
        this.config = null;
        this.enabled = false;
        this.lastFrameTime = -1L;
        this.frameIndex = 0;
        if (this.stickerTexture != -1) {
            // The texture cannot be deleted here, so it is handed to shouldSkip or onDestroy.
            this.staleStickerTexture = this.stickerTexture;
        }
        this.stickerTexture = -1;
        recycleBitmaps();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Uploads the frame at frameIndex whenever isFrameDue reports its duration has passed;
     * otherwise the texture keeps showing the last frame.
     */
    private void updateStickerFrame() {
        if ((this.frames == null) || (this.frames.size() == 0)) {
            this.stickerTexture = -1;
            return;
        }
        if (this.config == null) {
            this.stickerTexture = -1;
            return;
        }
        // The first call after a reset only starts the clock, so with a positive duration no
        // texture exists until one duration has passed.
        boolean frameUpdated = isFrameDue(config.frameDuration);
        if (frameUpdated) {
            // Wraps the loop; with 3 frames the upload order is 0, 1, 2, 0, ...
            if (this.frameIndex >= this.frames.size()) {
                this.frameIndex = 0;
            }
            // The current texture id is passed in along with the bitmap, and the returned id
            // becomes the sticker texture.
            this.stickerTexture = TextureUtils.loadTexture(frames.get(frameIndex), this.stickerTexture, false);
            this.frameIndex += 1;
        }
    }

    @Override
    public int drawFrame(int srcTexture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Each guard returns the input texture, so a filter that is not ready leaves the image as
        // it came.
        if (programHandle == 0) {
            return srcTexture;
        }
        if (!initialized)
            return srcTexture;

        if ((this.framebufferIds == null) || (this.textureIds == null)) {
            return srcTexture;
        }
        if ((this.width <= 0) || (this.height <= 0)) {
            return srcTexture;
        }
        if (shouldSkip())
            return srcTexture;

        // 36160 is GL_FRAMEBUFFER; both passes render into textureIds[0].
        GLES20.glBindFramebuffer(36160, this.framebufferIds[0]);
        if (this.flatProgram > 0) {
            GLES20.glUseProgram(this.flatProgram);

            float[] eff1 = new float[8];
            super.cubeBuffer.get(eff1, 0, eff1.length);

            float[] eff2 = new float[8];
            super.textureBuffer.get(eff2, 0, eff2.length);

            // Falls back to the base class's full-screen buffers when the caller passes null.
            setVertexAttrib(this.flatPositionAttrib, cubeBuffer != null ? cubeBuffer : super.cubeBuffer);
            setVertexAttrib(this.flatTexCoordAttrib, textureBuffer != null ? textureBuffer : super.textureBuffer);
            if (srcTexture != -1) {
                GLES20.glActiveTexture(33984);
                GLES20.glBindTexture(this.textureTarget, srcTexture);
                GLES20.glUniform1i(this.flatTextureLocation, 0);
            }

            // 5 is GL_TRIANGLE_STRIP; four vertices cover the quad, copying the source into the
            // framebuffer.
            GLES20.glDrawArrays(5, 0, 4);
            GLES20.glDisableVertexAttribArray(this.flatPositionAttrib);
            GLES20.glDisableVertexAttribArray(this.flatTexCoordAttrib);
        }

        // Without a face only the copy is done, and the copy is returned.
        if (this.faceCount > 0) {
            GLES20.glUseProgram(this.programHandle);
            // Pending tasks run after the sticker program is current, so any uniforms they set
            // land on it.
            runPendingOnDrawTasks();
            Matrix.setIdentityM(this.mvpMatrix, 0);

            // Two GL_FLOAT (5126) values per vertex in quad units; the MVP maps them to clip
            // space.
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, 5126, false, 0, this.stickerVertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);

            // A caller-supplied texture buffer takes precedence over stickerTexCoordBuffer, so
            // setMirrored only applies when textureBuffer is null.
            setVertexAttrib(this.textureCoordAttrib, textureBuffer != null ? textureBuffer : this.stickerTexCoordBuffer);
            if (srcTexture != -1) {
                GLES20.glActiveTexture(33984);
                GLES20.glBindTexture(this.textureTarget, srcTexture);
                GLES20.glUniform1i(this.textureUniform, 0);
            }

            // Builds mvpMatrix from the latest face pose; it must run before the uniform upload
            // below.
            updateMatrices(this.faceWidth, this.stickerCorners, this.width, this.height);
            GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, this.mvpMatrix, 0);
            // Binds the sticker frame to unit 3 just before the draw.
            onPreDraw();
            GLES20.glEnable(3042);
            // 3042 is GL_BLEND; 772 and 771 are GL_DST_ALPHA and GL_ONE_MINUS_SRC_ALPHA, so each
            // pixel becomes sticker × framebuffer alpha + framebuffer × (1 − sticker alpha).
            GLES20.glBlendFunc(772, 771);
            GLES20.glDrawArrays(5, 0, 4);
            GLES20.glDisable(3042);

            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.textureCoordAttrib);
            onPostDraw();
            GLES20.glBindTexture(this.textureTarget, 0);
            GLES20.glBindFramebuffer(36160, 0);
        }

        // Any call past shouldSkip returns the framebuffer texture.
        return this.textureIds[0];
    }

    /**
     * Returns true and restarts the clock once at least millis have passed since the last switch;
     * e.g. with 40 ms, a first call at 1000 only records 1000, a call at 1030 returns false, and a
     * call at 1040 returns true and records 1040.
     */
    private boolean isFrameDue(long millis) {
        boolean isDrawFrame = true;

        long now = System.currentTimeMillis();

        if (this.lastFrameTime == -1L) {
            this.lastFrameTime = now;
        }

        long interval = now - this.lastFrameTime;
        if (interval >= millis) {
            this.lastFrameTime = now;
            return isDrawFrame;
        }

        return false;
    }

    /**
     * Landmarks are normalized and scaled here by the view size. Preconditions: config is set,
     * alignIndexList is non-empty, and every index in IndexTable.ORDER is within landMarks. An
     * empty anchor list makes the center 0/0, which is NaN. If the view size is not yet known,
     * only the pose and face count change and the previous center is kept.
     */
    public void setFacePose(PointF[] landMarks, float yaw, float pitch, float roll) {
        // With no landmarks only faceCount changes; pose and center keep their last values.
        if (landMarks == null) {
            this.faceCount = 0;
        } else {
            this.faceCount = 1;
            // Yaw turns about X, pitch about Z, and roll about Y, with roll amplified by 1.5.
            this.rotationX = yaw;
            this.rotationZ = pitch;
            this.rotationY = (roll * 1.5F);
            if ((this.width > 0) && (this.height > 0)) {
                int count = config.alignIndexList.length;
                this.landmarkSum.set(0.0F, 0.0F);

                // Anchor landmarks are averaged in pixels; e.g. x of 0.4 and 0.6 at width 720 give
                // 288 + 432 = 720, a center x of 360.
                float sumX = 0.0F;float sumY = 0.0F;
                for (int index = 0; index < count; index++) {
                    int point = config.alignIndexList[index];
                    int landMarkIndex = IndexTable.ORDER[point];
                    sumX += landMarks[landMarkIndex].x * this.width;
                    sumY += landMarks[landMarkIndex].y * this.height;
                }
                this.faceCenter.x = (sumX / count);
                this.faceCenter.y = (sumY / count);
                // Face width is the pixel distance between landmarks ORDER[0] and ORDER[16]; x of
                // 0.2 and 0.8 at width 720 with equal y give 432.
                float dx = landMarks[IndexTable.ORDER[0]].x * this.width - landMarks[IndexTable.ORDER[16]].x * this.width;
                float dy = landMarks[IndexTable.ORDER[0]].y * this.height - landMarks[IndexTable.ORDER[16]].y * this.height;
                this.faceWidth = ((float)Math.hypot(dx, dy));
            }
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns the ortho bounds in quad units that put the rotated offset point at view pixel pos;
     * at scaleRatio pixels per unit the view spans viewWidth / scaleRatio units across.
     */
    private RectF computeFrustumRect(float[] center, PointF pos, float scaleRatio, int viewWidth, int viewHeight, float angleX, float angleY, float angleZ) {
        Matrix.setIdentityM(this.frustumRotationMatrix, 0);

        // Rotation is applied in Z, Y, X order.
        Matrix.rotateM(this.frustumRotationMatrix, 0, angleZ, 0.0F, 0.0F, 1.0F);
        Matrix.rotateM(this.frustumRotationMatrix, 0, angleY, 0.0F, 1.0F, 0.0F);
        Matrix.rotateM(this.frustumRotationMatrix, 0, angleX, 1.0F, 0.0F, 0.0F);

        float[] src = center;
        float[] rotated = new float[4];

        float[] offset = {
                src[0], src[1], src[2], 0.0F
        };

        // rotateM post-multiplies, so the matrix is Rz·Ry·Rx and the vector is turned about X
        // first; w = 0 makes the product ignore any translation.
        Matrix.multiplyMV(rotated, 0, this.frustumRotationMatrix, 0, offset, 0);

        RectF rect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        // E.g. view 720×1280, pos (360, 640), scale 200, rotated offset (0.5, 0): left −1.3, right
        // 2.3, bottom −3.2, top 3.2, so quad x 0 falls on pixel 260, which is 360 − 0.5 × 200.
        rect.left = ((0.0F - pos.x) / scaleRatio + rotated[0]);
        rect.right = ((viewWidth - pos.x) / scaleRatio + rotated[0]);
        rect.bottom = ((pos.y - viewHeight) / scaleRatio + rotated[1]);
        rect.top = ((pos.y - 0.0F) / scaleRatio + rotated[1]);

        return rect;
    }

    private void updateMatrices(float faceSize, float[][] corners, int viewWidth, int viewHeight) {
        // Flips the center to count up from the bottom, matching an ortho box where top is above
        // bottom.
        PointF anchor = new PointF(this.faceCenter.x, this.height - this.faceCenter.y);
        // Pixels per quad unit chosen so the quad width spans config.scale face widths; face width
        // 300, scale 1.2 and aspect 2 give 180, a sticker 360 px wide and 180 px tall.
        float scale = config.scale * faceSize / Math.abs(corners[1][0] - corners[0][0]);
        RectF rect = computeFrustumRect(this.stickerOffset, anchor, scale, viewWidth, viewHeight, this.rotationX, this.rotationY, this.rotationZ);

        // The near and far planes are far enough apart that the quad, tilted by the rotation,
        // stays inside while it sits 10 units from the eye.
        Matrix.orthoM(this.projectionMatrix, 0, rect.left, rect.right, rect.bottom, rect.top, 0.1F, 100.0F);

        // Eye on the +Z axis looking toward −Z with Y up, so the quad at z = 0 faces the viewer
        // before rotation.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0F, 0.0F, 10.0F, 0.0F, 0.0F, -1.0F, 0.0F, 1.0F, 0.0F);


        // The same Z, Y, X rotation as in computeFrustumRect, so the quad turns with its offset
        // point.
        Matrix.setIdentityM(this.rotationMatrix, 0);

        Matrix.rotateM(this.rotationMatrix, 0, this.rotationZ, 0.0F, 0.0F, 1.0F);

        Matrix.rotateM(this.rotationMatrix, 0, this.rotationY, 0.0F, 1.0F, 0.0F);

        Matrix.rotateM(this.rotationMatrix, 0, this.rotationX, 1.0F, 0.0F, 0.0F);

        // All translation components are zero, so the translate matrix stays identity and the
        // model matrix equals the rotation.
        float tx = 0.0F;
        float ty = 0.0F;
        float tz = 0.0F;

        Matrix.setIdentityM(this.mTranslateMatrix, 0);

        Matrix.translateM(this.mTranslateMatrix, 0, tx, ty, tz);

        // The products build projection × view × model, the order the vertex shader's single
        // multiply expects.
        Matrix.multiplyMM(this.modelMatrix, 0, this.mTranslateMatrix, 0, this.rotationMatrix, 0);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.viewMatrix, 0, this.modelMatrix, 0);

        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);
    }

    @Override
    public void setMirrored(boolean mirrored) {
        // Overwrites the sticker texture coordinates in place, which drawFrame uses only when it
        // gets no texture buffer.
        if (mirrored) {
            this.stickerTexCoordBuffer.put(GeometryData.TEXTURE_MIRRORED).position(0);
        } else {
            this.stickerTexCoordBuffer.put(GeometryData.TEXTURE_NORMAL).position(0);
        }
    }
}
