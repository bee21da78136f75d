/*
 * Draws a 2D texture through the base program with the viewport set to the encoder size rather
 * than the surface size, and swaps the vertex data between FLOAT_CUBE and FLOAT_CUBE_MIRROR on
 * mirror changes.
 */
package live.gles.common;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import live.gles.DYGL2DFilter;
import live.gles.utils.ShaderResources;

public class DYGLTextureScreenFilter extends DYGL2DFilter {

    public DYGLTextureScreenFilter() {
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n \nvarying lowp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nuniform lowp sampler2D inputImageTexture;\nvarying lowp vec2 textureCoordinate;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
    }

    @Override
    public int drawFrame(int textureId, FloatBuffer coord, FloatBuffer cube) {

        // With no configuration the draw is skipped and the input id returned unchanged.
        if (mVideoConfiguration == null) {
            return textureId;
        }

        int width = mVideoConfiguration.getWidth();
        int height = mVideoConfiguration.getHeight();

        // 设置显示窗口
        GLES20.glViewport(0, 0, width, height);

        return super.drawFrame(textureId, coord, cube);
    }

    @Override
    public void changeCameraMirror(boolean cameraMirror) {
        // 绘制用的buffer
        if (cameraMirror) {
            mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE_MIRROR).position(0);
        } else {
            // 绘制用的buffer
            mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE).position(0);
        }
    }
}
