/*
 * Draws one textured quad with a single GLES 2.0 shader program and serves as the base for filters
 * that override its hooks. init compiles the program and looks up its attribute and uniform
 * handles, change records surface and camera-preview sizes, drawFrame renders, and destory
 * releases the program. Uniform setters do not call GL directly: they queue Runnables that
 * drawFrame runs right after glUseProgram, so values land on this program on the GL thread.
 * Subclasses plug in through onLoadResource, onInit, onInitParam, onDrawArraysCheck,
 * onDrawArraysPre, onDrawArraysAfter and onDestory. Every exit path of drawFrame returns the
 * incoming texture id unchanged.
 */
package live.gles;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.utils.GLESUtils;
import live.gles.utils.ShaderResources;

public class DYGL2DFilter implements IDYGLFilter {
    protected GLSurfaceView                 mGLSurfaceView          = null;
    /**
     * Set to true only after the program has linked and onInit has run; drawFrame draws nothing
     * while it is false.
     */
    protected boolean                       mIsInitialized          = false;
    protected CameraInfoBean                mCameraInfoBean         = null;
    protected VideoConfiguration            mVideoConfiguration     = null;
    /**
     * Zero means no usable program, which happens before init, when linking fails, and after
     * destory.
     */
    protected int                           mGLProgId               = 0;
    protected int                           mGLAttrPositionHandle   = 0;
    protected int                           mGLAttrInputTextureCoordHandle  = 0;
    protected int                           mGLUniformInputTextureHandle    = 0;
    /**
     * The target that textureId is bound to in drawFrame; a subclass can switch it to the
     * external-OES target.
     */
    protected int                           mTextureTarget          = GLES20.GL_TEXTURE_2D; // 或GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    protected int                           mSurfaceViewWidth       = 0;
    protected int                           mSurfaceViewHeight      = 0;
    protected int                           mPreviewWidth           = 0;
    protected int                           mPreviewHeight          = 0;
    /**
     * Derived in initParams, e.g. a 1280x720 preview gives halves 640x360, quarters 320x180 and
     * reciprocals 1/1280 ≈ 0.00078 and 1/720 ≈ 0.00139.
     */
    protected int                           mPreviewWidthHalf       = 0;
    protected int                           mPreviewHeightHalf      = 0;
    protected int                           mPreviewWidthQuarter    = 0;
    protected int                           mPreviewHeightQuarter   = 0;
    protected float                         mPreviewWidthReciprocal     = 0;
    protected float                         mPreviewHeightReciprocal    = 0;
    protected String                        mVertexShaderString     = null;
    protected String                        mFragmentShaderString   = null;
    protected FloatBuffer                   mGLVertexFloatBuffer    = null;
    protected FloatBuffer                   mGLTextureFloatBuffer   = null;

    /**
     * Uniform updates queued from any thread and drained on the draw thread; all access goes
     * through synchronized blocks on this list.
     */
    private final LinkedList<Runnable>      mRunOnDraw              = new LinkedList<>();

    public DYGL2DFilter() {
        // The default program passes the vertex position through unchanged and samples
        // inputImageTexture at the interpolated coordinate, so the frame is copied without any
        // effect.
        this("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n \nvarying lowp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nuniform lowp sampler2D inputImageTexture;\nvarying lowp vec2 textureCoordinate;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
    }

    public DYGL2DFilter(String vertexShaderString, String fragmentShaderString) {
        mVertexShaderString = vertexShaderString;
        mFragmentShaderString = fragmentShaderString;
        // Direct buffers in native byte order, 4 bytes per float, as glVertexAttribPointer needs;
        // position is reset to 0 so reading starts at the first vertex.
        mGLVertexFloatBuffer = ByteBuffer
                .allocateDirect(ShaderResources.FLOAT_CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE).position(0);

        mGLTextureFloatBuffer = ByteBuffer
                .allocateDirect(ShaderResources.FLOAT_TEXTURE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureFloatBuffer.put(ShaderResources.FLOAT_TEXTURE).position(0);
    }
    @Override public void setGLSurfaceView(GLSurfaceView surfaceView) {
        mGLSurfaceView = surfaceView;
    }
    @Override
    public void init() {
        // A subclass that fails to load its resources leaves the filter uninitialized, so
        // drawFrame passes frames through.
        if (!onLoadResource()) {
            mIsInitialized = false;
            return;
        }
        mGLProgId = GLESUtils.loadProgram(mVertexShaderString, mFragmentShaderString);
        if (mGLProgId == 0) {
            mIsInitialized = false;
            return;
        }
        // 获取position变量地址
        mGLAttrPositionHandle = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLAttrInputTextureCoordHandle = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformInputTextureHandle = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");

        // onInit runs before the flag is set and onInitParam runs after it, so onInitParam can
        // rely on both the handles and the initialized state.
        onInit();

        mIsInitialized = true;

        onInitParam();
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfoBean, VideoConfiguration videoConfiguration) {
        mSurfaceViewWidth = width;
        mSurfaceViewHeight = height;
        mCameraInfoBean = cameraInfoBean;
        mVideoConfiguration = videoConfiguration;

        // Only preview sizes derive from the camera info; the surface size and configuration are
        // stored as given.
        initParams(cameraInfoBean);
    }

    @Override
    public void destory() {
        // Clearing the flag before deleting the program makes any later drawFrame return early
        // instead of using a deleted program.
        mIsInitialized = false;

        onDestory();

        GLES20.glDeleteProgram(mGLProgId);
        mGLProgId = 0;
    }
    @Override
    public void setTransformMatrix(float[] transformMatrix) {

    }

    @Override
    public int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Each early return hands back the input texture untouched, so a filter that cannot draw
        // acts as a pass-through in a chain.
        if (mGLProgId == 0) {
            return textureId;
        }

        if (!mIsInitialized) {
            return textureId;
        }

        // Returning true from onDrawArraysCheck skips this frame's draw.
        if (onDrawArraysCheck()) {
            return textureId;
        }

        // 在调用openGL函数之前，需要调用glUseProgram进行渲染程序切换
        GLES20.glUseProgram(mGLProgId);

        // Runs queued uniform updates only after glUseProgram, because glUniform calls apply to
        // the program in use.
        runPendingOnDrawTasks();

        // A null buffer falls back to this filter's own quad, which setGLVertexFloatBuffer and
        // setGLTextureFloatBuffer can replace.
        if (vertexBuffer == null) {
            vertexBuffer = mGLVertexFloatBuffer;
        }
        glEnableVertexAttribArray(mGLAttrPositionHandle, vertexBuffer);

        if (textureBuffer == null) {
            textureBuffer = mGLTextureFloatBuffer;
        }
        glEnableVertexAttribArray(mGLAttrInputTextureCoordHandle, textureBuffer);

        // An id of -1 skips binding, leaving the sampler to read whatever texture is already bound
        // to unit 0.
        if (textureId != -1) {
            // 激活纹理
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            // 绑定纹理
            GLES20.glBindTexture(mTextureTarget, textureId);

            // 给shader纹理变量赋值
            GLES20.glUniform1i(mGLUniformInputTextureHandle, 0);
        }

        onDrawArraysPre();

        // Draws 4 vertices as a triangle strip, so both buffers must hold at least 8 floats (2 per
        // vertex).
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes are disabled and the texture is unbound after drawing so state does not leak
        // into the next filter's draw.
        GLES20.glDisableVertexAttribArray(mGLAttrPositionHandle);
        GLES20.glDisableVertexAttribArray(mGLAttrInputTextureCoordHandle);

        onDrawArraysAfter();

        // 解除绑定纹理
        GLES20.glBindTexture(mTextureTarget, 0);

        return textureId;
    }

    @Override
    public void setValue(int key, int[] values, boolean isRecordEnd) {

    }

    @Override
    public void changeCameraMirror(boolean rv) {

    }

    protected void onInit() {

    }

    protected void onInitParam() {

    }

    protected void onDestory() {

    }

    protected boolean onDrawArraysCheck() {
        return false;
    }

    protected void onDrawArraysPre() {

    }

    protected void onDrawArraysAfter() {

    }

    /**
     * Each vertex uses 2 floats with stride 0, so the data must be tightly packed. The position is
     * reset first because the pointer reads from the buffer's current position.
     */
    public void glEnableVertexAttribArray(int attributePosition, FloatBuffer floatBuffer) {
        floatBuffer.position(0);

        // 每个顶点的分量数
        int numberCount = 2;

        // 给顶点属性传值
        GLES20.glVertexAttribPointer(attributePosition, numberCount, GLES20.GL_FLOAT, false, 0, floatBuffer);

        // 激活这个顶点属性
        GLES20.glEnableVertexAttribArray(attributePosition);
    }

    /**
     * clear resets the position and limit to capacity, so up to the original array's length can be
     * written; a longer array throws BufferOverflowException.
     */
    public void setGLTextureFloatBuffer(float[] floats) {
        mGLTextureFloatBuffer.clear();
        mGLTextureFloatBuffer.put(floats).position(0);
    }

    public void setGLVertexFloatBuffer(float[] floats) {
        mGLVertexFloatBuffer.clear();
        mGLVertexFloatBuffer.put(floats).position(0);
    }

    /**
     * A null bean, or a zero or negative width or height, keeps the previous preview values, which
     * avoids dividing by zero for the reciprocals.
     */
    private void initParams(CameraInfoBean cameraInfoBean) {
        if (cameraInfoBean == null) {
            return;
        }

        if (cameraInfoBean.getPreviewWidth() > 0 && cameraInfoBean.getPreviewHeight() > 0) {
            mPreviewWidth = cameraInfoBean.getPreviewWidth();
            mPreviewHeight = cameraInfoBean.getPreviewHeight();
            mPreviewWidthHalf = mPreviewWidth / 2;
            mPreviewHeightHalf = mPreviewHeight / 2;
            mPreviewWidthQuarter = mPreviewWidth / 4;
            mPreviewHeightQuarter = mPreviewHeight / 4;
            mPreviewWidthReciprocal = 1.0f / mPreviewWidth;
            mPreviewHeightReciprocal = 1.0f / mPreviewHeight;
        }
    }

    public boolean onLoadResource() {
        return true;
    }

    /**
     * Tasks run in the order they are queued, on the next drawFrame that gets past its early
     * returns.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Each setter captures its location and value now and applies them at the next draw. Array
     * arguments are wrapped, not copied, so changing an array before that draw changes the value
     * sent.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // The count is the whole array length, so the array must match the size of the
                // uniform float array.
                GLES20.glUniform1fv(location, arrayValue.length,
                        FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // The point is read when the task runs, not when the setter is called.
                float[] vec2 = new float[2];
                vec2[0] = point.x;
                vec2[1] = point.y;
                GLES20.glUniform2fv(location, 1, vec2, 0);
            }
        });
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // Matrices are passed untransposed, so they are read in column-major order as GLES
                // 2.0 requires.
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }
}
