/*
 * Renders video from a SurfaceTexture onto a screen-wide quad as its own GLSurfaceView renderer,
 * and captures drawn frames as a GIF. onSurfaceCreated builds the shader, an external OES texture
 * and the quad, and onSurfaceChanged sets the viewport, vertical scale and capture size.
 * onDrawFrame then latches the newest frame and draws it. Through GLSurfaceTextureObserver, a view
 * can adopt another view's texture: it waits on the static DETACH_LOCK until the owner's GL thread
 * detaches the texture, then reattaches it to its own context.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.sdk.player.PlayerUtil;
import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.capture.GifCapture;
import com.evmeto.sdk.player.capture.ICapture;
import com.evmeto.sdk.player.capture.ICaptureResultCallback;
import com.evmeto.sdk.player.capture.IStartCaptureCallback;
import com.evmeto.sdk.player.capture.ISupportCapture;
import com.evmeto.sdk.player.gltoolkit.GLSurfaceTextureObserver;
import com.evmeto.sdk.player.gltoolkit.objects.Video;
import com.evmeto.sdk.player.gltoolkit.programs.VideoShaderProgram;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceVideoView extends GLSurfaceView implements GLSurfaceView.Renderer,
        ISupportCapture, VideoViewWrapper2 {
    /**
     * Static so that a view waiting in waitDetachSurfaceIfNeeded is woken by another instance's
     * detachRunnable acting on the same GLSurfaceTexture.
     */
    private static final Object DETACH_LOCK = new Object();
    private static final String TAG = GLSurfaceVideoView.class.getName();
    /**
     * Minimum gap between frames; 30 ms caps drawing at about 33 frames per second.
     */
    private static final int FRAME_INTERVAL_MS = 30;
    private int videoWidth;
    private int videoHeight;
    private int videoLayout = 0;
    protected float videoScale = 1f;
    private ICapture capture;
    private boolean captureRequested;

    private int textureId;
    // Modified on GL thread
    private GLSurfaceTexture glSurfaceTexture;

    /**
     * -1 means not yet known; updateVideoScale does nothing while frameHeight or surfaceHeight is
     * not positive.
     */
    protected int frameWidth = -1;
    protected int frameHeight = -1;
    protected int surfaceWidth = -1;
    protected int surfaceHeight = -1;


    /**
     * Set when this view's texture is being handed to another view, so onDetachedFromWindow leaves
     * it unreleased.
     */
    private boolean pendingDetach;
    /**
     * Set when a texture is adopted from another view, so onSurfaceCreated first waits for that
     * view to detach it.
     */
    private boolean waitingForDetach;
    /**
     * While true, onDrawFrame still draws but latches no new frame and saves nothing to capture.
     */
    private boolean hidden;
    protected VideoShaderProgram shaderProgram;
    private float[] projectionMatrix = new float[16];
    private float[] textureMatrix = new float[16];
    private long lastFrameTimeMs;

    private Video video;
    /**
     * Four X,Y,Z,U,V vertices in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right) covering the whole viewport; updateVertices overwrites them in place.
     */
    protected float[] vertices = {
            //     X, Y, Z, U, V
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1f, -1.0f, 0, 1f, 0.f,
            -1.0f, 1f, 0, 0.f, 1f,
            1f, 1f, 0, 1f, 1.f,
    };

    /**
     * Held while a frame is latched and while the texture is released, so a release cannot happen
     * mid-update.
     */
    private final Object frameLock = new Object();
    private OnSurfaceAvailableListener surfaceAvailableListener;

    private final GLSurfaceTextureObserver.Callback surfaceTextureCallback = new GLSurfaceTextureObserver.Callback() {
        @Override
        public void onTextureAvailable(GLSurfaceTexture texture) {
            // Adopts the offered texture only if this view has none; a view that already owns one
            // ignores the offer.
            if (glSurfaceTexture == null) {
                waitingForDetach = true;
                glSurfaceTexture = texture;
                return;
            }
        }

        @Override
        public void onTextureUpdated(GLSurfaceTexture texture) {
            // Reacts only to this view's own texture; the detach must run on this view's GL
            // thread, where its context is current, so it is queued there.
            if (texture == glSurfaceTexture) {
                pendingDetach = true;
                queueEvent(detachRunnable);
            }
        }
    };

    private final Runnable detachRunnable = new Runnable() {
        @Override
        public void run() {
            // Detaching, dropping the reference and notifying all happen under the shared lock, so
            // a waiting view rechecks only after the texture is marked detached.
            synchronized (DETACH_LOCK) {
                if (isSurfaceTextureValid() && glSurfaceTexture.isAttached()) {
                    hidden = true;
                    glSurfaceTexture.detachFromContext();
                    glSurfaceTexture = null;
                    stopCapture();
                    DETACH_LOCK.notifyAll();
                    DYLogSdk.debug(TAG, "detachFromGLContext succeed~" + this);
                } else {
                    DYLogSdk.debug(TAG, "detachFromGLContext,  already detached ~" + this);
                }
            }
        }
    };

    public GLSurfaceVideoView(Context context) {
        super(context);
        initGl();
    }

    public GLSurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGl();
    }

    private void initGl() {
        // Uses a GLES 2 context and asks to keep it across pause; continuous mode calls
        // onDrawFrame repeatedly, paced by the 30 ms throttle.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        GLSurfaceTextureObserver.addCallback(surfaceTextureCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DYLogSdk.debug(TAG, "onAttachedToWindow ~" + this);
        GLSurfaceTextureObserver.addCallback(surfaceTextureCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DYLogSdk.debug(TAG, "onDetachedFromWindow ~" + this);
        GLSurfaceTextureObserver.removeCallback(surfaceTextureCallback);
        // A handed-away texture now belongs to the other view, so only the flag is cleared;
        // otherwise the texture is released here.
        if (pendingDetach) {
            pendingDetach = false;
        } else {
            releaseSurfaceTexture();
        }
    }

    /**
     * A missing or released texture gets a fresh GLSurfaceTexture, and a detached one is
     * reattached under this context's texture name. One still attached is left as is, and hidden
     * is cleared in every case.
     */
    private void attachSurfaceTexture(int textureName) {
        if (glSurfaceTexture == null) {
            DYLogSdk.debug(TAG, "attachGLSurfaceTexture mSurfaceTexture is NULL ~");
            createSurfaceTexture(textureName);
        } else if (glSurfaceTexture.isReleased()) {
            DYLogSdk.debug(TAG, "attachGLSurfaceTexture mSurfaceTexture isRelease ~");
            createSurfaceTexture(textureName);
        } else if (glSurfaceTexture.isDetached()) {
            DYLogSdk.debug(TAG, "attachGLSurfaceTexture attachToGLContext succeed ~");
            glSurfaceTexture.attachToContext(textureName);
        }
        hidden = false;
    }

    private void createSurfaceTexture(int textureName) {
        glSurfaceTexture = new GLSurfaceTexture(textureName);

        if (surfaceAvailableListener != null) {
            surfaceAvailableListener.onGLSurfaceCreated(glSurfaceTexture);
        }
        DYLogSdk.debug(TAG, "createGLSurfaceTexture mSurfaceTexture: " + glSurfaceTexture);
    }

    private void waitDetachSurfaceIfNeeded() {
        // Runs only for an adopted texture still attached elsewhere. If the other view detaches at
        // 300 ms, the wait wakes and the loop exits; if nobody detaches, the remaining time
        // reaches 0 at 1000 ms and the wait gives up.
        if (waitingForDetach && isSurfaceTextureValid() && glSurfaceTexture.isAttached()) {
            long startMs = System.currentTimeMillis();
            DYLogSdk.debug(TAG, "waitDetachSurfaceIfNeeded start ~" + this);
            synchronized (DETACH_LOCK) {
                try {
                    // 最多等待1000毫秒
                    long deadlineMs = startMs + 1000;
                    while (isSurfaceTextureValid() && glSurfaceTexture.isAttached()) {
                        long remainingMs = deadlineMs - System.currentTimeMillis();
                        if (remainingMs <= 0) {
                            break;
                        }
                        DETACH_LOCK.wait(remainingMs);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            waitingForDetach = false;
            long endMs = System.currentTimeMillis();
            DYLogSdk.debug(TAG, "waitDetachSurfaceIfNeeded end, time" + (endMs - startMs) + " ~" + this);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DYLogSdk.debug(TAG, "onSurfaceCreated   ~" + this);
        // Runs first so that, once the other view has detached the adopted texture,
        // attachSurfaceTexture below can reattach it here.
        waitDetachSurfaceIfNeeded();

        shaderProgram = new VideoShaderProgram(getContext(),
                VideoShaderProgram.vertexShaderResId, VideoShaderProgram.fragmentShaderResId);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureName = textures[0];
        // SurfaceTexture writes into GL_TEXTURE_EXTERNAL_OES textures, so the new name is bound as
        // one; filtering is nearest when shrinking and linear when enlarging.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureName);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        attachSurfaceTexture(textureName);
        textureId = textureName;

        // Uses vertices as last set by updateVertices, so a scale computed before the surface
        // existed still applies.
        video = new Video(vertices);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        DYLogSdk.debug(TAG, "onSurfaceChanged width :"
                + width + ", height :" + height + "  ~" + this);
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The MVP matrix stays identity because positions are already in clip space, and scaling
        // is done in the vertices instead.
        Matrix.setIdentityM(projectionMatrix, 0);

        updateVideoScale();

        // Reattaches in case the texture was released or detached since onSurfaceCreated.
        attachSurfaceTexture(textureId);
        // Capture follows the surface size, so it is initialized again on every size change while
        // capture is requested.
        if (captureRequested) {
            initCapture(width, height);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        DYLogSdk.debug(TAG, "surfaceDestroyed   ~" + this);
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // 限制帧率
        long interval = System.currentTimeMillis() - lastFrameTimeMs;
        if (interval > 0
                && interval < FRAME_INTERVAL_MS) {
            SystemClock.sleep(FRAME_INTERVAL_MS - interval);
        }
        lastFrameTimeMs = System.currentTimeMillis();
        synchronized (frameLock) {
            // updateTexImage latches the newest frame and must run on the thread whose context
            // owns the texture; otherwise the last frame and matrix are drawn again.
            if (!hidden && isSurfaceTextureValid() && glSurfaceTexture.isAttached()) {
                SurfaceTexture surfaceTexture = glSurfaceTexture.getSurfaceTexture();
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(textureMatrix);
            }
        }
        GLES20.glClearColor(0, 0f, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The quad is drawn every frame, including while hidden.
        shaderProgram.useProgram();
        shaderProgram.setUniforms(projectionMatrix, textureMatrix);
        video.bindData(shaderProgram);
        video.draw();

        if (!hidden && capture != null) {
            capture.saveFrame();
        }
    }

    private boolean isSurfaceTextureValid() {
        return glSurfaceTexture != null && !glSurfaceTexture.isReleased();
    }

    private void releaseSurfaceTexture() {
        // Uses the same lock as frame latching, so a release never overlaps updateTexImage; the
        // listener hears onGLSurfaceDestroyed while the texture is still live.
        synchronized (frameLock) {
            if (isSurfaceTextureValid()) {
                if (surfaceAvailableListener != null) {
                    surfaceAvailableListener.onGLSurfaceDestroyed(glSurfaceTexture);
                }

                hidden = true;
                glSurfaceTexture.release();
                glSurfaceTexture = null;
                DYLogSdk.debug(TAG, "release GLSurfaceTexture ~" + this);
            }
        }
    }

    /**
     * 根据视频与设备之间的real缩放比例，缩放视频，使得视频能够按比例呈现
     */
    protected void updateVideoScale() {
        if (surfaceHeight <= 0 || frameHeight <= 0) {
            return;
        }
        // Quad height in clip units, keeping the frame's aspect at full width. For a 1920x1080
        // frame on a 1080x1920 surface, 1080*1080/1920 is 607 in integer math, and 607*2/1920 is
        // about 0.632. The quad is then about 607 of 1920 pixels tall.
        videoScale = frameHeight * surfaceWidth / frameWidth * 2.0f / surfaceHeight * 1f;
        updateVertices();
    }

    /**
     * 根据videoScale更新顶点数据
     */
    protected void updateVertices() {
        // Same vertex order and U,V as the defaults; X stays full width and Y becomes plus or
        // minus videoScale/2.
        float[] tv = new float[20];
        tv[0] = -1f;
        tv[1] = -videoScale / 2;
        tv[2] = 0;
        tv[3] = 0f;
        tv[4] = 0f;
        tv[5] = 1f;
        tv[6] = -videoScale / 2;
        tv[7] = 0;
        tv[8] = 1f;
        tv[9] = 0f;
        tv[10] = -1f;
        tv[11] = videoScale / 2;
        tv[12] = 0;
        tv[13] = 0f;
        tv[14] = 1f;
        tv[15] = 1f;
        tv[16] = videoScale / 2;
        tv[17] = 0;
        tv[18] = 1f;
        tv[19] = 1f;

        // Copies into the existing array so a later onSurfaceCreated picks up the scaled values; a
        // live Video gets a new buffer, used from its next bindData.
        System.arraycopy(tv, 0, vertices, 0, tv.length);

        if (video != null) {
            video.setVertices(vertices);
        }
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setVideoLayout(int layout) {
        videoLayout = layout;
        requestLayout();
    }

    @Override
    public void notifySurfaceAvailable() {
        if (glSurfaceTexture != null && !glSurfaceTexture.isReleased()
                && surfaceAvailableListener != null) {
            surfaceAvailableListener.onGLSurfaceCreated(glSurfaceTexture);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        hidden = !visible;
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public Size getWindowSize() {
        return new Size(this.getWidth(), this.getHeight());
    }

    @Override
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener surfaceAvailableListener) {
        this.surfaceAvailableListener = surfaceAvailableListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        Size adjust = PlayerUtil.getLayoutSize(width, height, videoWidth, videoHeight, videoLayout);
        setMeasuredDimension(adjust.width, adjust.height);
    }

    /*******************************************************************************
     **************************** ISupportCapture 录制相关方法 start ******************
     *******************************************************************************/
    private void initCapture(int width, int height) {
        if (capture == null) {
            capture = new GifCapture();
        }
        capture.init(width, height);
    }

    @Override
    public void startCaptureGif(IStartCaptureCallback callback) {
        DYLogSdk.debug(TAG, "startCaptureGif");
        if (callback == null) {
            return;
        }
        // Capture exists only after onSurfaceChanged has run with capture requested; until then
        // the caller gets error 4.
        if (capture == null) {
            callback.onError(4, "播放器尚未初始化，无法录制");
            return;
        }
        capture.startCapture(callback, surfaceWidth, surfaceHeight);
    }

    @Override
    public void completeCapture(ICaptureResultCallback callback) {
        if (capture == null) {
            DYLogSdk.debug("GifCapture", "completeCapture mCapture is null; return;");
            return;
        }

        if (callback == null) {
            // 没有设置callback回调，取消
            capture.cancelCapture();
            DYLogSdk.debug("GifCapture", "completeCapture callback is null; return");
            return;
        }
        DYLogSdk.debug("GifCapture", "completeCapture");
        capture.completeCapture(callback);
    }

    @Override
    public void cancelCaptureGif() {
        if (capture == null) {
            DYLogSdk.debug("GifCapture", "cancelCaptureGif mCapture is null; return;");
            return;
        }
        DYLogSdk.debug("GifCapture", "cancelCaptureGif");
        capture.cancelCapture();
    }

    @Override
    public void setCaptureRequested(boolean captureRequested) {
        this.captureRequested = captureRequested;
    }

    /**
     * Called from detachRunnable on the GL thread when the texture is handed away, telling the
     * capture its surface is gone.
     */
    public void stopCapture() {
        if (capture != null) {
            capture.surfaceDestroyed();
        }
    }
    /*******************************************************************************
     **************************** ISupportCapture 录制相关方法 end ********************
     *******************************************************************************/
}
