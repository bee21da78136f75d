/*
 * Draws a quad from a 20-float array of four X,Y,Z,U,V vertices. bindData points the shader's
 * position and texture-coordinate attributes into the interleaved buffer, then draw renders the
 * four vertices as a triangle strip. setVertices swaps in a new buffer, which takes effect at the
 * next bindData.
 */
package com.evmeto.sdk.player.gltoolkit.objects;

import android.opengl.GLES20;

import com.evmeto.sdk.player.gltoolkit.data.VertexArray;
import com.evmeto.sdk.player.gltoolkit.programs.VideoShaderProgram;

public class Video {
    private static final int positionComponentCount = 3;
    private static final int textureComponentCount = 2;
    /**
     * Each vertex is 5 floats, so the stride is 20 bytes.
     */
    private static final int stride = (positionComponentCount + textureComponentCount) * 4;

    private VertexArray vertexArray;

    public Video(float[] vertices) {
        vertexArray = new VertexArray(vertices);
    }

    public void bindData(VideoShaderProgram shaderProgram) {

        vertexArray.setAttribute(0, shaderProgram.getPositionLocation(),
                positionComponentCount, stride);
        vertexArray.setAttribute(positionComponentCount,
                shaderProgram.getTextureCoordinatesLocation(),
                textureComponentCount,
                stride);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void setVertices(float[] vertices) {
        this.vertexArray = new VertexArray(vertices);
    }
}
