/*
 * Contract for one pipeline effect step: process takes a texture id and returns the id for the
 * next step, and release drops its filter.
 */
package com.dy.beautysdk.effect2;

import android.os.Bundle;

import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.model.ParamBundle;

public interface FilterProcessor {
    void setOptions(Bundle bundle);

    int process(int textureId, ParamBundle param, int width, int height,
                CameraYuvBean yuvBean, FaceFrameBuffers faceFrameBuffers);

    void release();
}
