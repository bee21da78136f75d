/*
 * Declares the contract for one GL stage: a GLSurfaceView is attached, init sets it up, change
 * reports sizes, camera info and video settings, drawFrame runs per frame, and destory frees it.
 * FilterUtils calls these with null checks.
 */
package live.gles;

import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;

/** A GL filter stage of the camera renderer. */
public interface IDYGLFilter {
    void setGLSurfaceView(GLSurfaceView surfaceView);

    void init();

    void change(int width, int height, CameraInfoBean cameraInfoBean, VideoConfiguration videoConfiguration);

    void destory();

    void setTransformMatrix(float[] transformMatrix);

    /**
     * Takes an input texture id and returns the texture id to feed to the next stage; a
     * framebuffer-backed stage with no framebuffer returns its input.
     */
    int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    void setValue(int key, int[] values, boolean isRecordEnd);

    void changeCameraMirror(boolean mirror);
}
