/*
 * Draws one full-screen quad of an input texture through a GL program into an offscreen
 * framebuffer sized to the camera, and returns that framebuffer's texture for the next stage. init
 * builds the program and onCameraSizeChanged (re)creates the framebuffer. drawFrame needs both,
 * otherwise it returns its input untouched. Uniform writes queued with runOnDraw run at the start
 * of the next draw, once the program is current. Subclasses plug in through the empty protected
 * hooks.
 */
package com.dy.beautysdk.filter;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import live.gles.utils.ShaderResources;

/**
 * A single-pass filter that draws the input texture through its program into its own framebuffer
 * at the camera size and hands on that framebuffer's texture. Subclasses hook in through
 * checkResource, onInit, onSizeChanged, shouldSkip, onPreDraw, onPostDraw and onDestroy.
 */
public class FramebufferFilter implements ImageFilter {
    /**
     * Passes the position straight through and hands the texture coordinate to the fragment stage;
     * the attribute and uniform names here are the ones init looks up.
     */
    protected static final String DEFAULT_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    protected static final String DEFAULT_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    protected String vertexShader;
    protected String fragmentShader;
    protected int programHandle;
    protected int positionAttrib;
    protected int textureCoordAttrib;
    protected int textureUniform;
    protected int width;
    protected int height;
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    protected boolean initialized;
    protected boolean landscape;
    protected boolean frontCamera;
    protected int[] framebufferIds;
    protected int[] textureIds;
    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;
    protected GLSurfaceView surfaceView;

    /**
     * Every access locks the list itself, so tasks may be queued from another thread while a draw
     * drains it.
     */
    private final LinkedList<Runnable> pendingOnDraw = new LinkedList<>();

    public FramebufferFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public FramebufferFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        cubeBuffer = floatBuffer(ShaderResources.FLOAT_CUBE);
        textureBuffer = floatBuffer(ShaderResources.FLOAT_TEXTURE);
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        // Uses four bytes per float, in native byte order as GL reads it; for example, 8 floats
        // need a 32-byte direct buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 lets GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /** Loads the resources, then builds the program; onInit runs only with a program. */
    @Override
    public void init(String resPath) {
        checkResource(resPath);
        programHandle = TextureUtils.createProgram(vertexShader, fragmentShader);
        // A failed link leaves the handle 0, so the lookups and onInit are skipped and drawFrame
        // then passes frames through.
        if (programHandle != 0) {
            positionAttrib = GLES20.glGetAttribLocation(programHandle, "position");
            textureCoordAttrib = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
            textureUniform = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
            onInit();
        }
        // Set even when the program failed, so isInitialized means init ran, not that drawing
        // works.
        initialized = true;
    }

    protected boolean checkResource(String resPath) {
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCameraSizeChanged(int width, int height, CameraYuvBean cameraYuvBean) {
        this.width = width;
        this.height = height;
        if (cameraYuvBean != null) {
            landscape = cameraYuvBean.isLandscape;
            frontCamera = cameraYuvBean.isFrontCamera;
        }
        // Runs after width, height and the camera flags are stored, so the hook sees the new
        // values.
        onSizeChanged(width, height, cameraYuvBean);
    }

    /** Creates the framebuffer at width x height. */
    protected void onSizeChanged(int width, int height, CameraYuvBean cameraYuvBean) {
        // Old GL objects are freed first so a resize does not leak them. A size of zero or less
        // then leaves no framebuffer, and drawFrame passes frames through.
        releaseFramebuffer();
        if (width <= 0 || height <= 0) {
            return;
        }
        framebufferIds = new int[1];
        textureIds = new int[1];
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        textureIds[0] = TextureUtils.createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // A null pixel pointer allocates RGBA storage at the frame size without uploading any
        // data.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureIds[0], 0);
        // Unbinding restores the default framebuffer so later GL calls do not render into this
        // one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    protected void releaseFramebuffer() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
        if (framebufferIds != null) {
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
            framebufferIds = null;
        }
    }

    @Override
    public void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers) {
        if (cameraYuvBean != null) {
            landscape = cameraYuvBean.isLandscape;
            frontCamera = cameraYuvBean.isFrontCamera;
        }
    }

    @Override
    public void updateLandmarks(float[] keyPoints) {
    }

    @Override
    public void updateFaces(int facesCount, int[] facePoints, boolean isDrawPoint) {
    }

    @Override
    public void setMirrored(boolean mirrored) {
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void destroy() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            // Zeroing the handle keeps a repeated destroy from deleting the program twice, and it
            // makes drawFrame pass frames through.
            programHandle = 0;
        }
        releaseFramebuffer();
        initialized = false;
        onDestroy();
    }

    /** Draws into the framebuffer and returns its texture; passes the input through when it cannot. */
    @Override
    public int drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Any missing piece, or a subclass skip, returns the input id, so a chain keeps working
        // with this stage off.
        if (programHandle == 0 || framebufferIds == null || width <= 0 || height <= 0 || shouldSkip()) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glViewport(0, 0, width, height);
        // The program must be current before the queued tasks run, because glUniform calls write
        // to the current program.
        GLES20.glUseProgram(programHandle);
        runPendingOnDrawTasks();
        setVertexAttrib(positionAttrib, cubeBuffer != null ? cubeBuffer : this.cubeBuffer);
        setVertexAttrib(textureCoordAttrib, textureBuffer != null ? textureBuffer : this.textureBuffer);
        // An id of -1 skips binding an input texture and setting the sampler.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, textureId);
            GLES20.glUniform1i(textureUniform, 0);
        }
        // Subclass uniforms are set after the sampler and just before the draw.
        onPreDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays keeps this filter's attribute setup from leaking into the next
        // stage's draw.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(textureCoordAttrib);
        onPostDraw();
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The output is this filter's own texture, which the next draw overwrites.
        return textureIds[0];
    }

    protected void onInit() {
    }

    protected void onPreDraw() {
    }

    protected void onPostDraw() {
    }

    protected void onDestroy() {
    }

    protected boolean shouldSkip() {
        return false;
    }

    protected void setVertexAttrib(int attrib, FloatBuffer buffer) {
        // GL reads a client buffer from its current position, so the buffer is rewound each time.
        buffer.position(0);
        GLES20.glVertexAttribPointer(attrib, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(attrib);
    }

    /** Uniform writes wait for the next draw, when this filter's program is current. */
    protected void runOnDraw(Runnable runnable) {
        synchronized (pendingOnDraw) {
            pendingOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (pendingOnDraw) {
            // Tasks run in the order they were queued, and the lock is held until the queue is
            // empty.
            while (!pendingOnDraw.isEmpty()) {
                pendingOnDraw.removeFirst().run();
            }
        }
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Location and value are captured now but written only at this filter's next
                // drawFrame.
                GLES20.glUniform1f(location, value);
            }
        });
    }
}
