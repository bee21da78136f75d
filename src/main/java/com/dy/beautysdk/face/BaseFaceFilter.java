package com.dy.beautysdk.face;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;

/**
 * A face-shape warp filter: each frame it uploads the landmark pairs of up to two faces
 * (location0..15) with the face count, aspect and orientation, then lets the subclass set its own
 * strengths. A frame where isFaceValid reports nothing to apply is passed through.
 */
public abstract class BaseFaceFilter extends FramebufferFilter {
    /**
     * Landmark of each location uniform, in the 70-point layout (jaw 0-16, nose tip 30, pupils 68
     * and 69): faceleft, chin, faceright, nose, eyea, eyeb, left, right, chinleft, chinright,
     * chinleft_u, chinright_u, faceleft_d, faceright_d, and the face sides at cheekbone height.
     */
    private static final int[] LOCATION_POINTS = {3, 8, 13, 30, 68, 69, 0, 16, 6, 10, 5, 11, 4, 12, 1, 15};

    protected String vertexShaderSource;
    protected String fragmentShaderSource;
    protected int modelType;
    protected boolean secondaryFlag;
    protected boolean isMirrored;
    protected boolean widthFirst;
    protected float texelWidth;
    protected float texelHeight;

    private final int[] locations = new int[LOCATION_POINTS.length];
    private int switchParamLocation;
    private int aspectLocation;
    private int faceNumLocation;
    private int horizontalLocation;
    private FaceFrameBuffers faces;

    public abstract void onProgramReady(int program);

    public abstract void onPrepareDraw(int program, FaceFrameBuffers faces);

    /** True when there is nothing to apply to this frame. */
    public abstract boolean isFaceValid(FaceFrameBuffers faces);

    @Override
    public void init(String resPath) {
        if (vertexShaderSource != null) {
            vertexShader = vertexShaderSource;
        }
        if (fragmentShaderSource != null) {
            fragmentShader = fragmentShaderSource;
        }
        super.init(resPath);
    }

    @Override
    protected void onInit() {
        super.onInit();
        for (int i = 0; i < locations.length; i++) {
            locations[i] = GLES20.glGetUniformLocation(programHandle, "location" + i);
        }
        switchParamLocation = GLES20.glGetUniformLocation(programHandle, "switchParam");
        aspectLocation = GLES20.glGetUniformLocation(programHandle, "aspect");
        faceNumLocation = GLES20.glGetUniformLocation(programHandle, "faceNum");
        horizontalLocation = GLES20.glGetUniformLocation(programHandle, "horizontal");
        onProgramReady(programHandle);
    }

    @Override
    public void onCameraSizeChanged(int width, int height, CameraYuvBean cameraYuvBean) {
        super.onCameraSizeChanged(width, height, cameraYuvBean);
        if (width > 0 && height > 0) {
            texelWidth = 1.0f / width;
            texelHeight = 1.0f / height;
        }
    }

    @Override
    public void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers) {
        super.setCameraInfo(cameraYuvBean, faceFrameBuffers);
        faces = faceFrameBuffers;
        if (cameraYuvBean != null) {
            secondaryFlag = cameraYuvBean.isFrontCamera;
            isMirrored = cameraYuvBean.isLandscape;
            widthFirst = cameraYuvBean.isLandscape;
        }
    }

    @Override
    protected boolean shouldSkip() {
        return isFaceValid(faces);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        float[] pair = new float[4];
        for (int i = 0; i < locations.length; i++) {
            for (int face = 0; face < 2; face++) {
                PointF point = faces.landmarkBuffers[face].mPoints[LOCATION_POINTS[i]];
                pair[face * 2] = point.x;
                pair[face * 2 + 1] = point.y;
            }
            GLES20.glUniform2fv(locations[i], 2, FloatBuffer.wrap(pair));
        }
        GLES20.glUniform1f(faceNumLocation, Math.min(faces.frameIndex, 2));
        GLES20.glUniform1f(aspectLocation, width == 0 ? 0 : height * 1.0f / width);
        GLES20.glUniform1f(horizontalLocation, landscape ? 1.0f : 0.0f);
        GLES20.glUniform1f(switchParamLocation, 1.0f);
        onPrepareDraw(programHandle, faces);
    }
}
