/*
 * Shader program for drawing video frames. Its static resource ids name the default shader
 * sources, and the constructor looks up a position attribute, a texture-coordinate attribute and
 * two matrix uniforms. setUniforms uploads both matrices while the program is in use, and
 * GLSurfaceVideoView builds the program on its GL thread.
 */
package com.evmeto.sdk.player.gltoolkit.programs;

import android.content.Context;
import android.opengl.GLES20;

import com.evmeto.douyulivesdk.R;

public class VideoShaderProgram extends ShaderProgram {

    // vertex And Fragment ResId
    public static final int vertexShaderResId = R.raw.default_vertex_shader;
    public static final int fragmentShaderResId = R.raw.default_fragment_shader;

    // Uniform locations
    private int uMvpMatrixLocation;
    private int uStMatrixLocation;

    // Attribute locations
    private int aPositionLocation;
    private int aTextureCoordinatesLocation;


    public VideoShaderProgram(Context context, int vertexShaderResource, int fragmentShaderResource) {
        super(context, vertexShaderResource, fragmentShaderResource);

        aPositionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        aTextureCoordinatesLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        uMvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        uStMatrixLocation = GLES20.glGetUniformLocation(programId, "u_STMatrix");
    }

    public int getPositionLocation() {
        return aPositionLocation;
    }

    public int getTextureCoordinatesLocation() {
        return aTextureCoordinatesLocation;
    }

    /**
     * Both arrays must hold 16 floats from index 0; GLSurfaceVideoView passes an identity matrix
     * and the current SurfaceTexture transform.
     */
    public void setUniforms(float[] mvpMatrix, float[] stMatrix) {
        GLES20.glUniformMatrix4fv(uMvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uStMatrixLocation, 1, false, stMatrix, 0);
    }
}
