/*
 * Copies the input into an encoder-sized framebuffer through a shader that narrows each half of
 * the picture slightly, after cropping the camera preview so it fills the encoder frame. Each
 * change rebuilds the texture coordinates and a plain FLOAT_CUBE vertex buffer, and the getters
 * expose the framebuffer, its texture and its size to other stages.
 */
package live.gles.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;
import live.gles.utils.ShaderResources;

public class DYGLTransformsFilter extends DYGL2DWithFBOFilter {

    public DYGLTransformsFilter() {
        // Each output half samples 97% of its source half: x = 0 reads 0.015, x = 0.5 reads 0.5, x
        // = 1 reads 0.985, so a 1.5% strip at the far left and right is dropped.
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n \nvarying lowp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nuniform lowp sampler2D inputImageTexture;\nvarying lowp vec2 textureCoordinate;\nvoid main() {\n vec4 currentColor;\n if(textureCoordinate.x< 0.5)\n {\n    currentColor = texture2D(inputImageTexture,                                vec2(0.015+textureCoordinate.x*0.97,                               textureCoordinate.y));\n }\nelse\n{\n    currentColor = texture2D(inputImageTexture,                            vec2(0.5+(textureCoordinate.x-0.5)*0.97,                           textureCoordinate.y));\n}\ngl_FragColor = currentColor;\n}\n");
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);
        if (videoCfg != null) {
            createFramebuffer(videoCfg.getWidth(), videoCfg.getHeight());
        }

        // 纹理坐标
        resetTexCoordBuffer(cameraInfo, videoCfg);
    }

    /**
     * @param cameraInfoBean  相机信息
     * @param videoConfiguration  编码信息
     **/
    private void resetTexCoordBuffer(CameraInfoBean cameraInfoBean, VideoConfiguration videoConfiguration) {
        // Returns early, leaving the old buffers, when the encoder config is missing or has a
        // non-positive size.
        if (videoConfiguration == null) {
            return;
        }

        if (videoConfiguration.getWidth() <= 0 || videoConfiguration.getHeight() <= 0) { // 编码宽高错误
            return;
        }

        int cameraWidth = cameraInfoBean.getPreviewWidth();
        int cameraHeight = cameraInfoBean.getPreviewHeight();

        float cameraAspectRatio = 0f;
        float sugareFaceSize = 0f;

        // The preview size is reordered to the orientation: landscape takes the longer side as
        // width, portrait the shorter.
        if (cameraInfoBean.isLandscape()) {
            cameraAspectRatio = Math.max(cameraWidth, cameraHeight);
            sugareFaceSize = Math.min(cameraWidth, cameraHeight);
        } else {
            cameraAspectRatio = Math.min(cameraWidth, cameraHeight);
            sugareFaceSize = Math.max(cameraWidth, cameraHeight);
        }

        // Fit factors from preview to encoder on each axis; the larger one wins so the preview
        // covers the whole frame and the other axis is cropped.
        float cameraAspectRatioW = videoConfiguration.getWidth() / cameraAspectRatio;
        float cameraAspectRatioH =  videoConfiguration.getHeight() / sugareFaceSize;

        if (cameraAspectRatioW > cameraAspectRatioH) { // 竖向居中

            float scaleY = videoConfiguration.getHeight() / (cameraAspectRatioW * sugareFaceSize);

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

            // Example: a 640x480 preview in portrait against a 540x960 encoder gives 480x640,
            // factors 1.125 and 1.5, scaleX = 540/(480*1.5) = 0.75, so s spans 0.125 to 0.875.
            float scaleX = videoConfiguration.getWidth() / (cameraAspectRatio * cameraAspectRatioH);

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

        // 绘制用的buffer
        mGLVertexFloatBuffer = ByteBuffer.allocateDirect(ShaderResources.FLOAT_CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE).position(0);
    }


    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public int getCurrentFbo() {
        // Gives -1 while the framebuffer array is null, otherwise its first entry.
        if (mFrameBuffers == null) {
            return -1;
        }
        return mFrameBuffers[0];
    }

    public int getCurrentTextureId() {
        if (mFrameBufferTextures == null) {
            return -1;
        }
        return mFrameBufferTextures[0];
    }


}
