/*
 * Overlays an animated PNG sticker on a camera frame, placing and rotating it from either face
 * landmarks or a face rectangle. setConfig loads the numbered frame bitmaps on a pool thread under
 * bitmapLock and then sets loaded. On the GL thread, shouldSkip advances the animation through
 * updateFrame, and onPreDraw pushes the placement uniforms and binds the current frame to texture
 * unit 3. setFacePoints and setFaceInfo only store inputs for the next draw, and landmarks take
 * priority over the rectangle. reset clears this state and recycles the bitmaps, while onDestroy
 * frees the GL texture.
 */
package com.dy.beautysdk.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.model2.FaceStickerConfig;
import com.dy.beautysdk.model2.FloatRect;
import com.dy.beautysdk.util.FileUtil;
import com.dy.beautysdk.util.IndexTable;
import com.dy.beautysdk.util.PointUtil;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.util2.ThreadPoolManager;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class FaceStickerFilter extends FramebufferFilter {
    private static final String TAG = "DYGLFaceEffectFilter";

    protected int maskTextureLocation;
    protected int faceCountLocation;
    protected int flipLocation;
    /**
     * Uniform locations for face slots 0 to 4, filled by onInit; the fragment shader reads only
     * slot 0, so only index 0 affects the output.
     */
    protected int[] alignPointLocations = new int[]{-1, -1, -1, -1, -1};
    protected int[] sizeLocations = new int[]{-1, -1, -1, -1, -1};
    protected int[] rotateMatrixLocations = new int[]{-1, -1, -1, -1, -1};
    protected int alphaLocation;
    protected float alpha = 1.0f;
    /**
     * -1 means no frame has been uploaded; shouldSkip and onPreDraw both test for it.
     */
    private int stickerTexture = -1;
    /**
     * Written by the loader thread and read on the GL thread, hence volatile.
     */
    private volatile boolean loaded = false;
    /**
     * Only stored and reported by the accessors; drawing is gated by loaded and stickerTexture
     * instead.
     */
    private boolean enabled = false;
    /**
     * Scratch matrix that whichever placement path runs rewrites on each draw and then uploads as
     * rotateMatrix0.
     */
    float[] transformMatrix = new float[16];

    /**
     * Guards bitmaps between the loader task, recycleBitmaps and the GL thread's updateFrame.
     */
    private ReentrantLock bitmapLock = new ReentrantLock();

    private int frameIndex = 0;

    private LinkedList<Bitmap> bitmaps = new LinkedList<>();

    /**
     * Stays -1 until the first isIntervalElapsed call starts the timer.
     */
    private long lastSwitchTime = -1;
    private FaceStickerConfig config;

    /**
     * Landmarks from setFacePoints; when non-null they override faceData in onPreDraw.
     */
    private PointF[] facePoints;
    private float faceAngle;
    private FloatRect faceData;

    /**
     * The fragment shader mirrors x, transforms the point by rotateMatrix0, and draws the sticker
     * only inside a box of size0 centred on alignPoint0. For example, with alignPoint0 (0.5, 0.4),
     * size0 (0.2, 0.1) and a transformed point (0.55, 0.42), the sticker is sampled at ((0.55 -
     * 0.5 + 0.1) / 0.2, (0.42 - 0.4 + 0.05) / 0.1) = (0.75, 0.7). blendNormal lays the sticker
     * over the camera colour without weighting the sticker's rgb by its own alpha.
     */
    public FaceStickerFilter() {
        super("" +
                "precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "    precision highp float;\n" +
                "    varying vec2 textureCoordinate;\n" +
                "\n" +
                "    uniform sampler2D inputImageTexture;\n" +
                "    uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "    uniform float faceCnt;\n" +
                "    uniform float flipSticker;\n" +
                "    uniform vec2 alignPoint0;\n" +
                "    uniform vec2 alignPoint1;\n" +
                "    uniform vec2 alignPoint2;\n" +
                "    uniform vec2 alignPoint3;\n" +
                "    uniform vec2 alignPoint4;\n" +
                "    uniform vec2 size0;\n" +
                "    uniform vec2 size1;\n" +
                "    uniform vec2 size2;\n" +
                "    uniform vec2 size3;\n" +
                "    uniform vec2 size4;\n" +
                "    uniform mat4 rotateMatrix0;\n" +
                "    uniform mat4 rotateMatrix1;\n" +
                "    uniform mat4 rotateMatrix2;\n" +
                "    uniform mat4 rotateMatrix3;\n" +
                "    uniform mat4 rotateMatrix4;\n" +
                "    uniform float alpha;\n" +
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
                "    void main() {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "        if (faceCnt == 1.0) {\n" +
                "            vec4 originCoord = vec4(1.0 - textureCoordinate.x, textureCoordinate.y, 0.0, 1.0);\n" +
                "            originCoord = rotateMatrix0 * originCoord;\n" +
                "            if (originCoord.x <= (alignPoint0.x + size0.x * 0.5) && originCoord.x > (alignPoint0.x - size0.x * 0.5) &&\n" +
                "                    originCoord.y <= (alignPoint0.y + size0.y * 0.5) && originCoord.y > (alignPoint0.y - size0.y * 0.5)) {\n" +
                "                float x_coord = (originCoord.x - alignPoint0.x + size0.x * 0.5) / size0.x;\n" +
                "                float y_coord;\n" +
                "                if (originCoord.y > alignPoint0.y) {\n" +
                "                    y_coord = (originCoord.y - alignPoint0.y + size0.y * 0.5) / size0.y;\n" +
                "                } else {\n" +
                "                    y_coord = (originCoord.y - alignPoint0.y + size0.y * 0.5) / size0.y;\n" +
                "                }\n" +
                "                vec2 coordUse;\n" +
                "                if (flipSticker == 1.0) {\n" +
                "                    coordUse = vec2(x_coord, 1.0 - y_coord);\n" +
                "                } else {\n" +
                "                    coordUse = vec2(x_coord, y_coord);\n" +
                "                }\n" +
                "                vec4 c1 = texture2D(inputImageTexture2, coordUse);\n" +
                "                gl_FragColor = mix(gl_FragColor,blendNormal(c1, gl_FragColor),alpha);\n" +
                "            }\n" +
                "        }\n" +
                "    }");
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up once per program; the loops build the names alignPoint0..4, size0..4 and
        // rotateMatrix0..4 to match the shader's declarations.
        maskTextureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture2");
        faceCountLocation = GLES20.glGetUniformLocation(programHandle, "faceCnt");
        flipLocation = GLES20.glGetUniformLocation(programHandle, "flipSticker");
        for (int i = 0; i < alignPointLocations.length; i++) {
            alignPointLocations[i] = GLES20.glGetUniformLocation(programHandle, "alignPoint" + i);
        }
        for (int i = 0; i < sizeLocations.length; i++) {
            sizeLocations[i] = GLES20.glGetUniformLocation(programHandle, "size" + i);
        }
        for (int i = 0; i < rotateMatrixLocations.length; i++) {
            rotateMatrixLocations[i] = GLES20.glGetUniformLocation(programHandle, "rotateMatrix" + i);
        }
        alphaLocation = GLES20.glGetUniformLocation(programHandle, "alpha");
    }

    @Override
    protected boolean shouldSkip() {
        // Nothing is drawn until loading finishes; after that each draw first tries to advance the
        // animation, and a draw with no uploaded texture is skipped.
        if (!loaded) return true;
        updateFrame();
        return stickerTexture == -1;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // An alpha of 1.0 makes mix() return the blended colour outright, and a flip of 0.0 leaves
        // the sticker's y unflipped.
        GLES20.glUniform1f(alphaLocation, 1.0f);
        GLES20.glUniform1f(flipLocation, 0.0f);

        // With neither landmarks nor a rectangle, faceCnt stays 0 and the shader passes the camera
        // image through unchanged.
        if (facePoints != null) {
            GLES20.glUniform1f(faceCountLocation, 1.0f);
            applyFacePoints(0, facePoints, faceAngle);
        } else {
            GLES20.glUniform1f(faceCountLocation, 0.0f);
            applyFaceInfo();
        }
        if (stickerTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture);
            // The sampler uniform takes the unit index 3, not the texture handle.
            GLES20.glUniform1i(maskTextureLocation, 3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the GL texture is freed here; the bitmaps are released through recycleBitmaps or
        // reset.
        if (stickerTexture != -1) {
            TextureUtils.deleteTexture(stickerTexture);
            stickerTexture = -1;
        }
    }

    public void setConfig(final FaceStickerConfig config) {
        this.config = config;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The task rereads the field rather than the parameter, so a reset that nulls
                // config before the task runs makes it return without loading.
                if (FaceStickerFilter.this.config == null) return;
                // The lock is held for the whole load, so updateFrame's tryLock fails meanwhile
                // and the GL thread keeps its previous texture instead of blocking.
                bitmapLock.lock();
                try {
                    int frameCount = FaceStickerFilter.this.config.frameCount;
                    for (int i = 0; i < frameCount; i++) {
                        // Frames are numbered from zero with three digits; for example, i = 7
                        // reads path/folderName_007.png. A file that fails to load is skipped, so
                        // the list may end up shorter than frameCount.
                        Bitmap bitmap = FileUtil.loadBitmap(String.format(FaceStickerFilter.this.config.path + "/" + FaceStickerFilter.this.config.folderName + "_%03d.png", i));
                        if (bitmap == null) {
                            continue;
                        }
                        bitmaps.addLast(bitmap);
                    }
                    loaded = true;
                } catch (Exception e) {
                    // An exception skips the loaded = true line, so shouldSkip keeps skipping
                    // every draw.
                    DYBeautyLog.errorTagged(TAG, "setParam : exception =" + e);
                } finally {
                    bitmapLock.unlock();
                }
            }
        });
    }

    public void setFaceInfo(FloatRect rect) {
        faceData = rect;
    }

    public void recycleBitmaps() {
        // Taken on the caller's thread, so this waits for an in-progress load to finish before
        // recycling.
        bitmapLock.lock();
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmaps.clear();
        }
        bitmapLock.unlock();
        System.gc();
    }

    public void reset() {
        // loaded is cleared first so shouldSkip stops calling updateFrame; stickerTexture itself
        // is kept until onDestroy.
        loaded = false;
        config = null;
        faceData = null;
        enabled = false;
        lastSwitchTime = -1;
        frameIndex = 0;
        recycleBitmaps();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Rectangle placement: left and top become the sticker centre, and right serves as the width
     * measure that the config's scaleWidth normalises.
     */
    private void applyFaceInfo() {
        if (faceData == null) return;

        GLES20.glUniform1f(faceCountLocation, 1.0f);

        float ratio = (float) height / width;
        // For example, right 0.5, scaleWidth 110 and config.width 200 give 0.5 * 2 * 200 = 200;
        // with a config height of 300, faceHeight is 300.
        float faceWidth = faceData.right * (220.0f / config.scaleWidth) * config.width;
        float faceHeight = faceWidth * config.height / config.width;

        // The chain is a 180-degree turn about (0.5, 0.5) that maps (x, y) to (1 - x, 1 - y);
        // combined with the shader's 1 - x mirror, the lookup becomes (x, 1 - y).
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.scaleM(transformMatrix, 0, ratio, 1, 1);
        Matrix.translateM(transformMatrix, 0, 0.5f / ratio, 0.5f, 0);
        Matrix.rotateM(transformMatrix, 0, -180f, 0, 0, 1);
        Matrix.translateM(transformMatrix, 0, -0.5f / ratio, -0.5f, 0);
        Matrix.scaleM(transformMatrix, 0, 1 / ratio, 1, 1);

        GLES20.glUniform2fv(alignPointLocations[0], 1, new float[]{faceData.left, faceData.top}, 0);
        // Sizes are taken relative to a 720 reference; at 720x1280 (ratio about 1.778), a
        // faceWidth of 200 and faceHeight of 300 give (0.278, 0.234).
        GLES20.glUniform2fv(sizeLocations[0], 1, new float[]{faceWidth / 720f, faceHeight / (720f * ratio)}, 0);
        GLES20.glUniformMatrix4fv(rotateMatrixLocations[0], 1, false, transformMatrix, 0);
    }

    /**
     * The distance between the config's leftIndex and rightIndex points sets the size, the mean of
     * the alignIndexList points sets the centre, and the ORDER[30]-to-ORDER[27] direction sets the
     * tilt. eyesDis receives the angle given to setFacePoints and only stretches the vertical
     * anchor offset. A null config or point array throws NullPointerException.
     */
    protected void applyFacePoints(int faceIndex, PointF[] facePoint, float eyesDis) throws NullPointerException {
        float width = this.width;
        float height = this.height;
        float ratio = height / width;
        // Landmarks are addressed through IndexTable.ORDER, so config indices follow that table's
        // numbering.
        PointF nose = PointUtil.mirrorPoint(facePoint[IndexTable.ORDER[27]], this.width, this.height);
        PointF leftEyebrow = PointUtil.mirrorPoint(facePoint[IndexTable.ORDER[30]], this.width, this.height);
        // 脸部绕Z轴旋转的角度
        float roateAngle = angleBetween(leftEyebrow, nose);

        PointF avgPoint = new PointF();
        int handleWidth = config.width;
        int handleHeight = config.height;

        int handleX = config.alignX;
        int handleY = config.alignY;

        PointF leftPoint = PointUtil.mirrorPoint(facePoint[IndexTable.ORDER[config.leftIndex]], this.width, this.height);
        PointF rightPoint = PointUtil.mirrorPoint(facePoint[IndexTable.ORDER[config.rightIndex]], this.width, this.height);
        double actualDis = distance(leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y);

        // Sticker scales with the measured distance. Example: actualDis 180, scaleWidth 90,
        // config.width 200 gives 400 px, and the height keeps the config aspect.
        float stdWidth = (float) actualDis / config.scaleWidth * handleWidth;
        float stdHeight = stdWidth * handleHeight / handleWidth;

        // An empty alignIndexList leaves size at 0, so the later divisions yield NaN instead of
        // throwing.
        final int size = config.alignIndexList.length;
        for (int i = 0; i < size; i++) {
            int index = config.alignIndexList[i];
            // x is mirrored as 1 - x, matching the shader's 1.0 - textureCoordinate.x.
            avgPoint.x += 1 - facePoint[IndexTable.ORDER[index]].x;
            avgPoint.y += facePoint[IndexTable.ORDER[index]].y;
        }

        // 宽高比小于0.75时按0.75的宽度计算偏移
        float offsetWidth = width;
        // At 720x1280, 0.5625 is below 0.75, so offsetWidth becomes 960.
        if (width / height < 0.75f)
            offsetWidth = height * 0.75f;

        // This is the anchor's offset from the sticker centre as a fraction of the sticker, scaled
        // by actualDis over the frame size. For example, width 200 and alignX 60 give 0.2, and 0.2
        // * 180 / 960 makes x -0.0375. The >> 1 truncates, so an odd width of 201 halves to 100.
        float[] baseTranslation = new float[]{
                -(float) (((handleWidth >> 1) - handleX) / (float) handleWidth * actualDis / offsetWidth),
                (float) (((handleHeight >> 1) - handleY) / (float) handleHeight * actualDis / height),
                0.0f, 1f};
        float[] tempMatrix = new float[16];
        Matrix.setIdentityM(tempMatrix, 0);
        // rotateM takes degrees, so the radian tilt is converted first.
        float roateAngle1 = roateAngle * 180f / (float) Math.PI;
        Matrix.rotateM(tempMatrix, 0, roateAngle1, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMV(baseTranslation, 0, tempMatrix, 0, baseTranslation, 0);

        // The factor ranges from 0.5 to 1.5; an angle of 30 gives sin 0.5 and a factor of 1.25.
        baseTranslation[1] *= 1.0f + 0.5f * (float) Math.sin((double) eyesDis * Math.PI / 180.f); // 鼻子对齐上下系数

        // x flips sign to follow the mirrored coordinates and is scaled by ratio.
        float alignX = -baseTranslation[0] * ratio;
        float alignY = baseTranslation[1];
        avgPoint.x = avgPoint.x / size + alignX;
        avgPoint.y = avgPoint.y / size + alignY;
        // Rotates about avgPoint by the tilt. Dividing x by ratio first puts x and y in units of
        // frame height, so the turn does not shear on non-square frames.
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.scaleM(transformMatrix, 0, ratio, 1, 1);
        Matrix.translateM(transformMatrix, 0, avgPoint.x / ratio, avgPoint.y, 0);
        Matrix.rotateM(transformMatrix, 0, roateAngle1, 0, 0, 1);
        Matrix.translateM(transformMatrix, 0, -avgPoint.x / ratio, -avgPoint.y, 0);
        Matrix.scaleM(transformMatrix, 0, 1 / ratio, 1, 1);
        GLES20.glUniform2fv(alignPointLocations[faceIndex], 1, new float[]{avgPoint.x, avgPoint.y}, 0);
        // Sizes are fractions of the frame, the units the shader's box test uses.
        GLES20.glUniform2fv(sizeLocations[faceIndex], 1, new float[]{stdWidth / width, stdHeight / height}, 0);
        GLES20.glUniformMatrix4fv(rotateMatrixLocations[faceIndex], 1, false, transformMatrix, 0);
    }

    /**
     * Returns -atan2(p1→p2) - π/2 in radians; for example, p2 at the same x and a smaller y gives
     * atan2 -π/2 and a result of 0.
     */
    private float angleBetween(PointF p1, PointF p2) {
        float delta_y = p2.y - p1.y;
        float delta_x = p2.x - p1.x;
        float projection_angle = (float) Math.atan2(delta_y, delta_x);
        return -projection_angle - (float) (Math.PI / 2.0f);
    }

    protected double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    private void updateFrame() {
        // tryLock keeps rendering from stalling while the loader or recycleBitmaps holds the lock,
        // and leaves stickerTexture unchanged.
        if (!bitmapLock.tryLock()) {
            return;
        }
        try {
            if (bitmaps == null || bitmaps.size() == 0) {
                stickerTexture = -1;
                return;
            }
            FaceStickerConfig config = this.config;
            if (config == null) {
                stickerTexture = -1;
                return;
            }
            // Until the interval elapses the current texture is reused; for example, a
            // frameDuration of 40 ms allows at most 25 frame changes a second.
            if (!isIntervalElapsed(config.frameDuration)) {
                return;
            }
            // Wraps playback; with 3 bitmaps the frames run 0, 1, 2, 0, and so on.
            if (frameIndex >= bitmaps.size()) {
                frameIndex = 0;
            }
            // The current handle is passed along, and whatever handle comes back is kept.
            stickerTexture = TextureUtils.loadTexture(bitmaps.get(frameIndex), stickerTexture, false);
            ++frameIndex;
        } finally {
            bitmapLock.unlock();
        }
    }

    /**
     * The first call only starts the timer, so it returns true only when interval is 0 or less.
     * For example, with interval 50, a first call at t = 1000 returns false, and a call at 1050
     * returns true and restarts the timer at 1050.
     */
    private boolean isIntervalElapsed(long interval) {
        long cur_time = System.currentTimeMillis();
        if (lastSwitchTime == -1) {
            lastSwitchTime = cur_time;
        }
        long elapsed = cur_time - lastSwitchTime;
        if (elapsed >= interval) {
            lastSwitchTime = cur_time;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stored by reference for the next onPreDraw; passing null hands placement back to the face
     * rectangle.
     */
    public void setFacePoints(PointF[] points, float angle) {
        this.facePoints = points;
        this.faceAngle = angle;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
