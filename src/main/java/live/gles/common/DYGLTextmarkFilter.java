/*
 * Copies the input texture into an encoder-sized framebuffer and then alpha-blends up to five
 * watermark images over it. setWaterMark turns each WatermarkBean into a Bean holding a clip-space
 * quad, fixed texture coordinates and a loaded texture, and onDrawArraysAfter draws the Beans in
 * list order after the base pass. releaseResource frees those textures on each new list, on a null
 * list and on destory. Quads are placed using mVideoConfiguration, so marks set while it is null
 * are dropped.
 */
package live.gles.common;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import live.bean.WatermarkBean;
import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;
import live.gles.utils.GLESUtils;

public class DYGLTextmarkFilter extends DYGL2DWithFBOFilter {

    /**
     * Per-watermark draw state; a textureId of -1 means no texture, and both drawing and release
     * skip it.
     */
    public class Bean {
        public FloatBuffer vertexBuffer;
        public FloatBuffer textureBuffer;
        public int textureId;
    }

    private List<Bean> mBeanList;

    public DYGLTextmarkFilter() {
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n \nvarying lowp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nuniform lowp sampler2D inputImageTexture;\nvarying lowp vec2 textureCoordinate;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);

        if(videoCfg != null) {
            createFramebuffer(videoCfg.getWidth(), videoCfg.getHeight());
        }
    }

    @Override
    protected boolean onDrawArraysCheck() {
        // With no watermarks this returns true outright instead of asking the base check.
        if (mBeanList == null) {
            return true;
        }

        if (mBeanList != null &&  mBeanList.size() <= 0) {
            return true;
        }

        return super.onDrawArraysCheck();
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();

        if (mBeanList == null) {
            return;
        }

        if (mBeanList != null &&  mBeanList.size() <= 0) {
            return;
        }

        // Blending is on only for the watermark draws and switched off afterwards, so later passes
        // start with it disabled.
        GLES20.glEnable(GLES20.GL_BLEND);
        for (int i = 0; i < mBeanList.size(); i++) {
            Bean bean = mBeanList.get(i);
            // The list index doubles as the texture unit, staying within units 0 to 4 because
            // lists over five entries are rejected.
            drawWatermark(i, bean.vertexBuffer, bean.textureBuffer, bean.textureId);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void destory() {
        super.destory();

        releaseResource();
    }

    private void releaseResource() {
        // 释放资源
        if (mBeanList != null && mBeanList.size() > 0) {
            for (int i = 0; i < mBeanList.size(); i++) {
                Bean beanTmp = mBeanList.get(i);
                if (beanTmp.textureId != -1) {
                    GLESUtils.destoryTexture(beanTmp.textureId);
                }
            }
            mBeanList.clear();
            mBeanList = null;
        }
    }

    /**
     * @param list 标识列表
     *
     **/
    public void setWaterMark(List<WatermarkBean> list) {

        // A null list clears all watermarks, while an empty list or one over five entries is
        // ignored and the current watermarks stay.
        if (list == null) {
            releaseResource();
            return;
        }

        if (list != null && (list.size() <= 0 || list.size() > 5)) { // 最多图层5个
            return;
        }

        // Old textures are freed before new ones load, so the set is replaced, never merged.
        releaseResource();

        if (mBeanList == null) {
            mBeanList = new ArrayList<>();
        }

        for (int i = 0; i < list.size(); i++) {
            initWatermark(i, list.get(i));
        }
    }

    private void initWatermark(int index, WatermarkBean watermark) {

        // Skipped without a video configuration, since the quad is placed in encoder pixel space.
        if (mVideoConfiguration == null) {
            return;
        }

        if (mBeanList == null) {
            return;
        }

        int encoderWidth = mVideoConfiguration.getWidth(); // 编码宽
        int encoderHeight = mVideoConfiguration.getHeight(); // 编码高

        int vertexX = watermark.originX;
        int vertexY = watermark.originY;
        int viewWidth = watermark.width;
        int viewHeight = watermark.height;

        // 顶点标识
        float vertexLeft = vertexX * 1f / encoderWidth * 2f +  (-1f);
        float vertexRight = (vertexX + viewWidth) * 1f / encoderWidth * 2f +  (-1f);
        float vertexTop = (1.0f - vertexY * 1f / encoderHeight * 2f);
        float vertexBottom = (1.0f - (vertexY + viewHeight) * 1f / encoderHeight * 2f);

        // 顶点坐标
        float[] VERTEX_ = {
                vertexLeft, vertexTop, // 0 top left
                vertexLeft, vertexBottom, // 1 bottom left
                vertexRight, vertexTop,  // 2 top right
                vertexRight, vertexBottom, // 3 bottom right
        };

        ByteBuffer buffer = ByteBuffer.allocateDirect(VERTEX_.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = buffer.asFloatBuffer();
        vertexBuffer.put(VERTEX_);
        vertexBuffer.position(0);

        // 纹理坐标
        float[] TEXTURE_ = {
                0.0f, 0.0f, // 0 bottom left
                0.0f, 1.0f, // 1 top left
                1.0f, 0.0f, // 2 bottom right
                1.0f, 1.0f, // 3 top right
        };

        ByteBuffer texCoorFBB =  ByteBuffer.allocateDirect(TEXTURE_.length * 4);
        texCoorFBB.order(ByteOrder.nativeOrder());
        FloatBuffer textureBuffer = texCoorFBB.asFloatBuffer();
        textureBuffer.put(TEXTURE_);
        textureBuffer.position(0);

        Bean bean = new Bean();

        bean.vertexBuffer = vertexBuffer;
        bean.textureBuffer = textureBuffer;

        // 纹理
        bean.textureId = GLESUtils.loadTexture(watermark.markImg, -1, false);

        // Indices arrive as 0, 1, 2 and so on into a list just emptied, so this insert appends.
        mBeanList.add(index, bean);
    }

    private void drawWatermark(int index, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int textureId) {
        if (vertexBuffer == null || textureBuffer == null || textureId == -1) {
            return;
        }

        // 绘制用的buffer
        vertexBuffer.position(0);
        // Each attribute is rewound and pointed at this watermark's buffers, replacing the
        // pointers set for the previous draw.
        GLES20.glVertexAttribPointer(mGLAttrPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttrPositionHandle);

        // 纹理用的buffer
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttrInputTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttrInputTextureCoordHandle);

        GLES20.glActiveTexture(getGLTextureX(index));

        GLES20.glBindTexture(mTextureTarget, textureId);
        // The sampler takes the unit number, matching the unit getGLTextureX picked for the same
        // index.
        GLES20.glUniform1i(mGLUniformInputTextureHandle, index);

        // Output = src * srcAlpha + dst * (1 - srcAlpha), so transparent pixels of the mark leave
        // the frame underneath visible.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA ,GLES20.GL_ONE_MINUS_SRC_ALPHA);

        /**绘制**/
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(mTextureTarget, 0);
    }

    private int getGLTextureX(int index) {

        // Indices 0 to 7 map to their own unit; anything else falls back to GL_TEXTURE8.
        switch (index) {
            case 0:
                return GLES20.GL_TEXTURE0;
            case 1:
                return GLES20.GL_TEXTURE1;
            case 2:
                return GLES20.GL_TEXTURE2;
            case 3:
                return GLES20.GL_TEXTURE3;
            case 4:
                return GLES20.GL_TEXTURE4;
            case 5:
                return GLES20.GL_TEXTURE5;
            case 6:
                return GLES20.GL_TEXTURE6;
            case 7:
                return GLES20.GL_TEXTURE7;
            default:
                return GLES20.GL_TEXTURE8;
        }
    }


}
