/*
 * Runs a list of framebuffer filters as one stage. init rebuilds the list through the two subclass
 * hooks and then initialises each filter. drawFrame passes the texture through the filters in list
 * order, and the other calls are fanned out to every filter. The three guard hooks can make a
 * frame pass through untouched.
 */
package com.dy.beautysdk.filter;

import android.opengl.GLSurfaceView;

import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters drawn one after another, each taking the texture the one before returned. Subclasses add
 * their filters in initFilters or addSubFilters, and stop drawing through isNotReady,
 * isMissingFilter or needsRebuild.
 */
public class FilterGroupBase implements ImageFilter {
    /**
     * Draw order is insertion order, and each filter reads the texture the previous one returned.
     */
    protected List<FramebufferFilter> filters = new ArrayList<>();

    protected void initFilters() {
    }

    public void addSubFilters() {
    }

    protected void addFilter(FramebufferFilter filter) {
        filters.add(filter);
    }

    protected boolean isNotReady() {
        return false;
    }

    protected boolean isMissingFilter() {
        return false;
    }

    public boolean needsRebuild() {
        return false;
    }

    @Override
    public void init(String resPath) {
        // Clearing first means a second init neither keeps nor doubles the earlier filters.
        filters.clear();
        initFilters();
        addSubFilters();
        // Filters are initialised only after both hooks have added theirs, in the order they were
        // added.
        for (FramebufferFilter filter : filters) {
            filter.init(resPath);
        }
    }

    @Override
    public void onCameraSizeChanged(int width, int height, CameraYuvBean cameraYuvBean) {
        for (FramebufferFilter filter : filters) {
            filter.onCameraSizeChanged(width, height, cameraYuvBean);
        }
    }

    @Override
    public void destroy() {
        // destroy leaves the list in place; only init clears it.
        for (FramebufferFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public int drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // If any guard holds, the input texture id comes back unchanged and no filter draws.
        if (isNotReady() || isMissingFilter() || needsRebuild()) {
            return textureId;
        }
        for (FramebufferFilter filter : filters) {
            // With an empty list the input id is returned as it came in.
            textureId = filter.drawFrame(textureId, cubeBuffer, textureBuffer);
        }
        return textureId;
    }

    /** Hands the frame and its faces to every filter. */
    public void drawFrame(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers) {
        // Despite its name this only forwards camera and face data; no filter draws here.
        for (FramebufferFilter filter : filters) {
            filter.setCameraInfo(cameraYuvBean, faceFrameBuffers);
        }
    }

    @Override
    public void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers) {
        drawFrame(cameraYuvBean, faceFrameBuffers);
    }

    @Override
    public void setMirrored(boolean mirrored) {
        for (FramebufferFilter filter : filters) {
            filter.setMirrored(mirrored);
        }
    }

    @Override
    public void updateLandmarks(float[] keyPoints) {
        for (FramebufferFilter filter : filters) {
            filter.updateLandmarks(keyPoints);
        }
    }

    @Override
    public void updateFaces(int facesCount, int[] facePoints, boolean isDrawPoint) {
        for (FramebufferFilter filter : filters) {
            filter.updateFaces(facesCount, facePoints, isDrawPoint);
        }
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        for (FramebufferFilter filter : filters) {
            filter.setSurfaceView(surfaceView);
        }
    }
}
