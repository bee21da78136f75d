/*
 * Samples an external OES texture through a 4x4 matrix applied to the texture coordinates in the
 * vertex shader, and draws the result into a framebuffer sized to the encoder.
 */
package live.gles.common;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;

public class DYGLTextureScreenInputFilter extends DYGL2DWithFBOFilter {

    /**
     * Stays -1 until onInit finds the uniform; while negative the matrix upload is skipped.
     */
    protected int mGLUnifTransformHandle = -1;

    /**
     * Held by reference, so changes the caller makes to the array are seen at the next draw; null
     * means no upload.
     */
    private float[] mMatrix = null;

    public DYGLTextureScreenInputFilter() {
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n\nuniform lowp mat4 textureTransform;\nvarying lowp vec2 textureCoordinate;\n\nvoid main()\n{\n\tgl_Position = position;\n\ttextureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nvarying lowp vec2 textureCoordinate;\n\nuniform lowp samplerExternalOES inputImageTexture;\n\nvoid main()\n{\n\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        // Sets the bind target to the external target that the samplerExternalOES shader needs.
        mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void onInit() {
        super.onInit();

        // Looked up in mGLProgId after super.onInit has run.
        mGLUnifTransformHandle = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();

        if (mGLUnifTransformHandle >= 0 && mMatrix != null) {
            GLES20.glUniformMatrix4fv(mGLUnifTransformHandle, 1, false, mMatrix, 0);
        }
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);

        if (videoCfg != null) {
            createFramebuffer(videoCfg.getWidth(), videoCfg.getHeight());
        }
    }

    @Override
    public void setTransformMatrix(float[] matrix) {
        this.mMatrix = matrix;
    }
}
