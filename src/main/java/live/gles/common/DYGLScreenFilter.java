/*
 * Draws a 2D texture to the on-screen surface, cropping it so the encoder frame fills the view
 * without stretching. Each change call first lets the base class take the new sizes and then
 * recomputes centred texture coordinates; changeCameraMirror swaps the vertex data between the
 * plain and mirrored cube.
 */
package live.gles.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DFilter;
import live.gles.utils.ShaderResources;

public class DYGLScreenFilter extends DYGL2DFilter {

    public DYGLScreenFilter() {
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n \nvarying lowp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nuniform lowp sampler2D inputImageTexture;\nvarying lowp vec2 textureCoordinate;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);

        resetTexCoordBuffer(cameraInfo, videoCfg);
    }

    @Override
    public void changeCameraMirror(boolean cameraMirror) {
        if (cameraMirror) {
            // True selects FLOAT_CUBE_MIRROR; the array overwrites the existing buffer in place
            // and the position is reset to 0 for the next draw.
            mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE_MIRROR).position(0);
        } else {
            mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE).position(0);
        }
    }

    /**
     * @param cameraInfoBean  相机信息
     * @param videoConfiguration  编码信息
     **/
    private void resetTexCoordBuffer(CameraInfoBean cameraInfoBean, VideoConfiguration videoConfiguration) {
        // Returns early, keeping the previous texture coordinates, when camera info is missing or
        // the view has no size yet.
        if (cameraInfoBean == null) {
            return;
        }

        if (mSurfaceViewWidth <= 0 || mSurfaceViewHeight <= 0) {
            return;
        }

        int encoderWidth = videoConfiguration.getWidth();
        int encoderHeight = videoConfiguration.getHeight();

        float encoderAspectRatio = 0f;
        float sugareFaceSize = 0f;

        // Landscape uses the longer encoder side as width and the shorter as height; portrait
        // swaps them, giving the encoder size in the view's orientation.
        if (cameraInfoBean.isLandscape()) {
            encoderAspectRatio = Math.max(encoderWidth, encoderHeight);
            sugareFaceSize = Math.min(encoderWidth, encoderHeight);
        } else {
            encoderAspectRatio = Math.min(encoderWidth, encoderHeight);
            sugareFaceSize = Math.max(encoderWidth, encoderHeight);
        }

        // Factors that would fit each side of the frame to the view; the larger one is used so the
        // frame covers the view and the other axis is cropped.
        float encoderAspectRatioW = mSurfaceViewWidth / encoderAspectRatio;
        float encoderAspectRatioH =  mSurfaceViewHeight / sugareFaceSize;

        if (encoderAspectRatioW > encoderAspectRatioH) { // 竖向居中

            // Example: view 1080x1920 and encoder 720x1440 in portrait give factors 1.5 and 1.333,
            // so scaleY = 1920/(1.5*1440) = 0.889 and t spans 0.056 to 0.944.
            float scaleY = mSurfaceViewHeight / (encoderAspectRatioW * sugareFaceSize);

            float[] TEXTURE_ = {
                    0.0f, 0.5f + scaleY / 2,
                    0.0f, 0.5f - scaleY / 2,
                    1.0f, 0.5f + scaleY / 2,
                    1.0f, 0.5f - scaleY / 2,
            };

            // 纹理坐标
            ByteBuffer texCoorFBB =  ByteBuffer.allocateDirect(TEXTURE_.length * 4);
            texCoorFBB.order(ByteOrder.nativeOrder());
            mGLTextureFloatBuffer = texCoorFBB.asFloatBuffer();
            mGLTextureFloatBuffer.put(TEXTURE_);
            mGLTextureFloatBuffer.position(0);

        } else { // 横向居中

            // Example: view 1080x2340 and encoder 720x1280 in portrait give 1.5 and 1.828, so
            // scaleX = 1080/(720*1.828) = 0.82 and s spans 0.09 to 0.91; equal factors give 1.0
            // and the whole texture.
            float scaleX = mSurfaceViewWidth / (encoderAspectRatio * encoderAspectRatioH);

            float[] TEXTURE_ = {
                    0.5f - scaleX / 2, 1.0f,
                    0.5f - scaleX / 2, 0.0f,
                    0.5f + scaleX / 2, 1.0f,
                    0.5f + scaleX / 2, 0.0f,
            };

            // 纹理坐标
            ByteBuffer texCoorFBB =  ByteBuffer.allocateDirect(TEXTURE_.length * 4);
            texCoorFBB.order(ByteOrder.nativeOrder());
            mGLTextureFloatBuffer = texCoorFBB.asFloatBuffer();
            mGLTextureFloatBuffer.put(TEXTURE_);
            mGLTextureFloatBuffer.position(0);
        }
    }
}
