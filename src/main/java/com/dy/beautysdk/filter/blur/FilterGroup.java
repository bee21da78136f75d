package com.dy.beautysdk.filter.blur;

import com.dy.beautysdk.filter.beauty2.BeautyFilterGroup;

import java.nio.FloatBuffer;

/** The skin-smoothing group (bilateral blur then sharpen) under the names BlurProcessor calls. */
public class FilterGroup extends BeautyFilterGroup {

    public void updateParam(int type, int[] values, boolean isDrawPoint) {
        updateFaces(type, values, isDrawPoint);
    }

    public int process(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return drawFrame(textureId, cubeBuffer, textureBuffer);
    }
}
