/*
 * Holds vertex floats in a direct, native-ordered buffer that GL reads from, and each setAttribute
 * call points one vertex attribute at a slice of it.
 */
package com.evmeto.sdk.player.gltoolkit.data;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray {
    private final FloatBuffer buffer;

    public VertexArray(float[] vertexData) {
        buffer = ByteBuffer
                .allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    public void setAttribute(int dataOffset, int attributeLocation, int componentCount, int stride) {
        // The offset counts floats (3 means byte 12) while the stride is in bytes; GL reads from
        // the position current at this call.
        buffer.position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        buffer.position(0);
    }

}
