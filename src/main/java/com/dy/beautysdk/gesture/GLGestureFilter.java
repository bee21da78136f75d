/*
 * Draws an animated frame sequence as a quad on top of the frame drawn by the base filter, placed
 * and sized from a normalized display region. setGestureParam queues a pool-thread load of PNG
 * frames into frameBitmaps under bitmapLock and records the first frame's size. shouldSkip then
 * paces the frames and uploads the current bitmap to textureId. After the base pass, onPostDraw
 * switches to a second program and builds a quad shaped by the frame's aspect ratio. It computes
 * an orthographic transform from the region's anchor, its width and the param's scale, then blends
 * the quad in. setDisplayRegion supplies the region and the rotation that updateAnchor and onShow
 * read.
 */
package com.dy.beautysdk.gesture;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.math.GeometryData;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.util.FileUtil;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.util2.ThreadPoolManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import live.gles.gesture.DYGLGestureCallback;

public class GLGestureFilter extends FramebufferFilter {
    private static final String TAG = "DYGLGestureFilter";

    private static final String VERTEX_SHADER =
            "attribute lowp vec4 position;\n" +
            "attribute lowp vec2 inputTextureCoordinate;\n" +
            "\n" +
            "varying lowp vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_Position = position;\n" +
            "\ttextureCoordinate = inputTextureCoordinate;\n" +
            "}";
    private static final String FRAGMENT_SHADER =
            "precision lowp float;\n" +
            "varying lowp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform lowp sampler2D inputImageTexture;\n" +
            "uniform vec2 location0;\n" +
            "uniform vec2 location1;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tvec4 satColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\tgl_FragColor = satColor;\n" +
            "}";

    /**
     * Second program used for the overlay pass: quad positions go through textureTransform, and
     * the texture is sampled unchanged.
     */
    private static final String VERTEX_SHADER_TRANSFORM =
            "attribute lowp vec4 position;\n" +
            "attribute lowp vec2 inputTextureCoordinate;\n" +
            "\n" +
            "uniform lowp mat4 textureTransform;\n" +
            "varying lowp vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_Position = textureTransform * position;\n" +
            "\ttextureCoordinate = inputTextureCoordinate;\n" +
            "}";
    private static final String FRAGMENT_SHADER_PASSTHROUGH =
            "precision lowp float;\n" +
            "varying lowp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform lowp sampler2D inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tvec4 satColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\tgl_FragColor = satColor;\n" +
            "}";

    /**
     * Both buffers are created in onInit. vertexBuffer holds four vertices of two floats each, and
     * textureCoordBuffer holds the matching texture coordinates.
     */
    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer textureCoordBuffer = null;
    /**
     * Handles of the overlay program; each stays -1 until onInit fills it.
     */
    private int programId = -1;
    private int positionHandle = -1;
    private int texCoordHandle = -1;
    private int inputTextureHandle = -1;
    private int transformHandle = -1;
    private int location0Handle = -1;
    private int location1Handle = -1;

    private GestureParams currentParam;
    private int frameIndex = 0;
    protected int textureId = -1;
    private long lastFrameTime = -1;
    /**
     * Anchor pixel and region size in output pixels, derived from regionRect by updateAnchor.
     */
    private PointF anchorPoint = new PointF();
    private float regionWidth = 0;
    private float regionHeight = 0;
    /**
     * Model-space offset of the quad and its four corners, both filled by updateVertices.
     */
    private float[] position = new float[3];
    private float[][] texCoords = new float[4][];
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] translationMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private DYGLGestureCallback gestureCallback = null;
    protected LinkedList<Bitmap> frameBitmaps = new LinkedList<>();
    /**
     * Size of the first loaded frame; it stays 0 until the loader finds one.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private ReentrantLock bitmapLock = new ReentrantLock();
    private RectF regionRect = null;
    private int rotation = -1;
    private volatile boolean framesReady = false;
    private boolean loop = false;
    private boolean enabled = false;


    @Override
    public void setMirrored(boolean mirrored) {
        // Rewrites the texture coordinates in place and rewinds to 0 for glVertexAttribPointer. It
        // needs onInit to have allocated textureCoordBuffer first.
        if(mirrored) {
            ((Buffer) this.textureCoordBuffer.put(GeometryData.TEXTURE_COORDS_MIRRORED)).position(0);
        } else {
            ((Buffer) this.textureCoordBuffer.put(GeometryData.TEXTURE_COORDS_NORMAL)).position(0);
        }

    }

    public GLGestureFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final CameraYuvBean yuvBean) {
        releaseFramebuffer();
        super.onSizeChanged(width, height, yuvBean);
    }


    @Override
    protected void onInit() {
        super.onInit();
        // Clears the param and texture id, so a re-initialised filter starts with nothing to draw
        // until setGestureParam runs.
        framesReady = false;
        currentParam = null;
        textureId = -1;
        location0Handle = GLES20.glGetUniformLocation(programHandle, "location0");
        location1Handle = GLES20.glGetUniformLocation(programHandle, "location1");

        // The overlay program is built here, separate from the base program, and its handles are
        // looked up by name on programId.
        programId = TextureUtils.createProgram(VERTEX_SHADER_TRANSFORM, FRAGMENT_SHADER_PASSTHROUGH);
        positionHandle = GLES20.glGetAttribLocation(programId, "position");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureHandle = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        transformHandle = GLES20.glGetUniformLocation(programId, "textureTransform");
        // 32 bytes is 4 vertices × 2 floats × 4 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureCoordBuffer = ByteBuffer
                .allocateDirect(GeometryData.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) textureCoordBuffer.put(GeometryData.TEXTURE_COORDS_NORMAL)).position(0);
    }

    @Override
    protected boolean shouldSkip() {
        if(!enabled){
            return true;
        }
        if(currentParam == null){
            return true;
        }
        if(framesReady == false ){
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
        updateFrameTexture(rotation, currentParam);
        return (textureId == -1);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // The region's corners go to location0 and location1 as normalized coordinates; with no
        // region, both are (0, 0).
        if(regionRect != null) {
            GLES20.glUniform2fv(location0Handle, 1,  FloatBuffer.wrap(new float[]{regionRect.left, regionRect.top}));
            GLES20.glUniform2fv(location1Handle, 1,  FloatBuffer.wrap(new float[]{regionRect.right, regionRect.bottom}));
        }else{
            GLES20.glUniform2fv(location0Handle, 1,  FloatBuffer.wrap(new float[]{0, 0}));
            GLES20.glUniform2fv(location1Handle, 1,  FloatBuffer.wrap(new float[]{0, 0}));
        }
    }

    @Override
    protected void onPostDraw() {
        super.onPostDraw();
        GLES20.glUseProgram(programId);
        // Rebuilt on every draw from the frame size and the param's transX/transY; see
        // updateVertices.
        updateVertices(frameWidth * 1.0f, frameHeight * 1.0f, currentParam.transX, currentParam.transY);
        // A stride of 8 bytes means two tightly packed floats per vertex in both buffers.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, textureId);
            GLES20.glUniform1i(inputTextureHandle, 0);
        }
        // Runs only when the transform uniform exists. The anchor, region width and param scale
        // set the projection that places the quad.
        if (transformHandle >= 0) {
            // set the position and size
            Matrix.setIdentityM(mvpMatrix, 0);
            updateAnchor(regionRect, currentParam);
            updateMatrices(regionWidth, texCoords, width, height,  currentParam.scale);
            GLES20.glUniformMatrix4fv(transformHandle, 1, false, mvpMatrix, 0);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // The blend gives src × dst.a + dst × (1 − src.a). The overlay shows only where the
        // destination has alpha and covers it by its own alpha.
        GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Four vertices drawn as a strip, in the order updateVertices writes them.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTexture();
        // This class created the overlay program in onInit, so it deletes it here and marks the
        // handle -1.
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }

    /**
     * 动画频率调整
     */
    private void updateFrameTexture(int rotation, GestureParams param) {
        if(frameBitmaps == null || frameBitmaps.size() == 0){
            textureId = -1;
            return;
        }
        if(param == null){
            textureId = -1;
            return;
        }

        // The frame advances only once param.frameDuration ms have passed since the last switch.
        if(!isIntervalElapsed(param.frameDuration)){
            return;
        }

        if(frameIndex == 0){
            if(gestureCallback != null){
                gestureCallback.onShow(rotation, param != null ? param.name : "");
            }
        }
        // tryLock keeps the GL thread from waiting on a load; it keeps the previous texture
        // instead. The base time has already moved, so the next upload waits a full interval more.
        if(!bitmapLock.tryLock()){
            return;
        }
        try{
            if(frameIndex >= frameBitmaps.size()){
                return;
            }
            // The current id goes in with the bitmap, and the returned id is the one onPostDraw
            // binds.
            textureId = TextureUtils.loadTexture(frameBitmaps.get(frameIndex),  textureId, false);
        }finally {
            bitmapLock.unlock();
        }
        // Both early returns above leave the index unchanged.
        frameIndex++;
    }

    // True once the given interval (ms) has passed since the last frame switch
    private boolean isIntervalElapsed(long interval) {
        // Time is measured from the last switch, with no accumulation. After a reset, the first
        // call takes now as the base and passes only if interval is 0. Example: with interval 40
        // and the last switch at 1000 ms, a call at 1030 returns false, and a call at 1045 returns
        // true and moves the base to 1045.
        long currentTime = System.currentTimeMillis();
        if(lastFrameTime == -1){
            lastFrameTime = currentTime;
        }
        if(currentTime - lastFrameTime >= interval){
            lastFrameTime = currentTime;
            return true;
        }
        return false;
    }

    public void updateAnchor(RectF displayRegion, GestureParams params) {
        // Needs a region, a param and a known output size; otherwise the previous anchor and sizes
        // are kept.
        if(displayRegion == null || params == null || width <= 0 || height <= 0){
            return;
        }
        // 1: top-left, 2: top-right, 3: bottom-left, 4: bottom-right, 5: center
        switch (params.alignIndexes[0]){
            case 1:
                anchorPoint.x = displayRegion.left * width;
                anchorPoint.y = displayRegion.top * height;
                break;
            case 2:
                anchorPoint.x = displayRegion.right * width;
                anchorPoint.y = displayRegion.top * height;
                break;
            case 3:
                anchorPoint.x = displayRegion.left * width;
                anchorPoint.y = displayRegion.bottom * height;
                break;
            case 4:
                anchorPoint.x = displayRegion.right * width;
                anchorPoint.y = displayRegion.bottom * height;
                break;
            case 5:
                anchorPoint.x = (displayRegion.right * width + displayRegion.left * width) / 2;
                anchorPoint.y = (displayRegion.bottom * height + displayRegion.top * height) / 2;
                break;
        }
        // Region values are fractions of the output, scaled here to pixels, and an index outside
        // 1..5 leaves anchorPoint as it was. Example: width 720, height 1280 and region left 0.25,
        // top 0.1, right 0.75, bottom 0.4 with index 5 give anchor (360, 320), regionWidth 360 and
        // regionHeight 384.
        regionWidth = Math.abs(displayRegion.right * width - displayRegion.left * width);
        regionHeight = Math.abs(displayRegion.bottom * height - displayRegion.top * height);
    }

    private void updateVertices(float width, float height, float deltaX, float deltaY){
        // Here width and height are the frame size. The quad is 1 unit tall and width/height units
        // wide, and transX is scaled by that ratio. Example: a 300x200 frame gives ratio 1.5, and
        // trans (0.2, 0.1) gives position (0.3, 0.1, 0).
        position[0] = deltaX * width / height;
        position[1] = deltaY;
        position[2] = 0;
        float ratio = width / height;
        texCoords[0] = new float[]{0.0f, 1.0f, 0.0f};
        texCoords[1] = new float[]{ratio, 1.0f, 0.0f};
        texCoords[2] = new float[]{ratio, 0.0f, 0.0f};
        texCoords[3] = new float[]{0.0f, 0.0f, 0.0f};
        ((Buffer) vertexBuffer.put(new float[] {
                texCoords[0][0], texCoords[0][1],
                texCoords[3][0], texCoords[3][1],
                texCoords[1][0], texCoords[1][1],
                texCoords[2][0], texCoords[2][1]
        })).position(0);
    }

    /**
     * Returns ortho bounds in model units for a cameraWidth × cameraHeight pixel output. Pixel s
     * maps to (s − anchor)/zoom + offset, so the rotated position lands exactly on the anchor
     * pixel and one model unit spans zoom pixels. Y grows upward, which is why pixelTop feeds
     * bottom.
     */
    private RectF computeRect(float[] position, PointF relativeAnchor, float zoom,
                              int cameraWidth, int cameraHeight, float rotX, float rotY, float rotZ){
        float[] rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
        // Rotations are applied about Z, then Y, then X. The only caller passes 0 for all three,
        // leaving the offset as given.
        Matrix.rotateM(rotationMatrix, 0, rotZ, 0f, 0f, 1f);
        Matrix.rotateM(rotationMatrix, 0, rotY, 0f, 1f, 0f);
        Matrix.rotateM(rotationMatrix, 0, rotX, 1f, 0f, 0f);
        float[] tmpVec = new float[4];
        Matrix.multiplyMV(tmpVec, 0, rotationMatrix, 0, new float[]{position[0], position[1], position[2], 0}, 0);
        float pixelLeft = 0;
        float pixelRight = cameraWidth;
        float pixelTop = 0;
        float pixelBottom = cameraHeight;
        RectF rect = new RectF(0, 0, 0, 0);
        rect.left = (pixelLeft - relativeAnchor.x) / zoom + tmpVec[0];
        rect.right = (pixelRight - relativeAnchor.x)/ zoom + tmpVec[0];
        rect.bottom = (pixelTop - relativeAnchor.y) / zoom + tmpVec[1];
        rect.top = (pixelBottom - relativeAnchor.y) / zoom + tmpVec[1];
        return rect;
    }

    private void updateMatrices(float displayWidth, float[][] texCoords, int cameraWidth, int cameraHeight, float zoom) {
        // Anchor y is flipped so it is measured from the bottom, matching GL's upward y axis.
        PointF relativeAnchor = new PointF(anchorPoint.x, height - anchorPoint.y);
        // z is pixels per model unit. texCoords[1][0] − texCoords[0][0] is the quad's width (the
        // ratio), so the quad ends up zoom × displayWidth pixels wide. Example: a region width of
        // 360, zoom 1 and ratio 1.5 give z = 240, which makes the quad 360 × 240 pixels.
        float z = zoom * displayWidth / Math.abs(texCoords[1][0] - texCoords[0][0]);
        RectF rect = computeRect(position, relativeAnchor, z, cameraWidth, cameraHeight, 0, 0, 0);
        Matrix.orthoM(projectionMatrix, 0, rect.left, rect.right, rect.bottom, rect.top, 0.1f, 100);
        // The eye sits at z = 10 looking toward −z. With near 0.1 and far 100, the quad at z = 0
        // falls inside the depth range.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 10f, 0f, 0f, -1f, 0f, 1.0f, 0.0f);
        // Every angle and offset here is 0, so the model matrix is identity and mvp comes out as
        // projection × view.
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.rotateM(rotationMatrix, 0, 0f, 0f, 0f, 1f);
        Matrix.rotateM(rotationMatrix, 0, 0f, 0f, 1f, 0f);
        Matrix.rotateM(rotationMatrix, 0, 0f, 1f, 0f, 0f);
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, 0f, 0f, 0f);
        Matrix.multiplyMM(modelMatrix, 0, translationMatrix, 0, rotationMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
    }

    private void releaseTexture(){
        // Resetting the id to -1 makes repeat calls do nothing.
        if(textureId != -1){
            TextureUtils.deleteTexture(textureId);
            textureId = -1;
        }
    }

    private void recycleBitmaps(){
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

    public void setDisplayRegion(int rotation, RectF rectF) {
        Log.e("DYGLGestureFilter", "rectF=" + rectF);
        // onPreDraw and updateAnchor read the rect on each draw; the rotation is passed to onShow.
        this.regionRect = rectF;
        this.rotation = rotation;
    }

    public void setGestureParam(final GestureParams param) {
        if(param == null){
            return;
        }
        if(currentParam != null && currentParam.folderPath.equals(param.folderPath)){
            return;
        }
        // framesReady drops first so the GL thread stops using frames before they are recycled and
        // the texture is deleted. Frame size resets so the new sequence sets its own.
        framesReady = false;
        recycleBitmaps();
        releaseTexture();
        currentParam = param;
        frameIndex = 0;
        frameWidth = 0;
        frameHeight = 0;
        DYBeautyLog.debugTagged(TAG, "setGestureParam param: " + param.toString());
        // Loading runs on a pool thread and loads only this param, skipping it if a newer one was
        // set meanwhile. framesReady turns true only if the whole loop finishes.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(currentParam != param){
                    return;
                }
                bitmapLock.lock();
                try{
                    // The list is not cleared here. This relies on the recycleBitmaps call made in
                    // setGestureParam before the task was queued.
                    if(currentParam != param){
                        return;
                    }
                    framesReady = false;
                    int frames = param.frames;
                    for(int i = 0; i < frames; i ++){
                        // Frame i is read from folderPath/folderName_iii.png with i padded to
                        // three digits, so folderName wave and i 7 give wave_007.png. Missing
                        // files are skipped.
                        Bitmap bitmap = FileUtil.loadBitmapIfExists(String.format(param.folderPath + "/" +
                                param.folderName + "_%03d.png", i));
                        // The first loaded frame fixes the size used for the quad's aspect ratio.
                        if(bitmap != null && frameWidth == 0){
                            frameWidth = bitmap.getWidth();
                            frameHeight = bitmap.getHeight();
                        }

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
        // frameWidth and frameHeight are left as they are; setGestureParam resets them.
        framesReady = false;
        currentParam = null;
        lastFrameTime = -1;
        frameIndex = 0;
        loop = false;
        gestureCallback = null;
        recycleBitmaps();
        releaseTexture();
    }

    public void setCallback(DYGLGestureCallback gestureCallback){
    }

    public void setLoop(boolean loop){
        // True stops the sequence after its last frame instead of restarting it.
        this.loop = loop;
    }

    public void setEnabled(boolean enabled){
        // False makes shouldSkip return true before any other check.
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return this.enabled;
    }
}
