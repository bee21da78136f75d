/*
 * Draws an input 2D texture into a framebuffer sized to the encoder output. The shaders pass
 * position and texture coordinates straight through and copy the sampled colour, so the vertex
 * buffer chosen by the mirror flag alone decides the flip.
 */
package live.gles.common;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;
import live.gles.utils.ShaderResources;

public class DYGLRemoteMirrorFilter extends DYGL2DWithFBOFilter {


    public DYGLRemoteMirrorFilter() {
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\n \nvarying lowp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nuniform lowp sampler2D inputImageTexture;\nvarying lowp vec2 textureCoordinate;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");

        setGLVertexFloatBuffer(ShaderResources.FLOAT_CUBE_MIRROR);
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);
        if (videoCfg != null) {
            // The framebuffer follows the encoder size, not the width and height passed in; with a
            // null config none is created here.
            createFramebuffer(videoCfg.getWidth(), videoCfg.getHeight());
        }
    }

    @Override
    public void changeCameraMirror(boolean cameraMirror) {
        // 绘制用的buffer
        if (cameraMirror) {
            // Here true selects FLOAT_CUBE and false FLOAT_CUBE_MIRROR, written over the buffer in
            // place and rewound to 0 for the next draw.
            mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE).position(0);
        } else {
            // 绘制用的buffer
            mGLVertexFloatBuffer.put(ShaderResources.FLOAT_CUBE_MIRROR).position(0);
        }
    }
}
