package live.gles.common;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;

/** Copies the encoder frame into a framebuffer at the video size for RGBA readback. */
public class DYGLYUVFilter extends DYGL2DWithFBOFilter {

    public DYGLYUVFilter() {
        super();
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);
        if (videoCfg != null) {
            createFramebuffer(videoCfg.getWidth(), videoCfg.getHeight());
        }
    }
}
