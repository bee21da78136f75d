package com.dy.beautysdk.filter;

import android.opengl.GLSurfaceView;

import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;

/** A beauty filter stage: set up from a resource folder, fed camera info, drawn texture to texture. */
public interface ImageFilter {
    void init(String resPath);

    void onCameraSizeChanged(int width, int height, CameraYuvBean cameraYuvBean);

    void destroy();

    int drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    void setMirrored(boolean mirrored);

    void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers);

    void updateLandmarks(float[] keyPoints);

    void updateFaces(int facesCount, int[] facePoints, boolean isDrawPoint);

    void setSurfaceView(GLSurfaceView surfaceView);
}
