/*
 * Looks up the u_Matrix uniform and the a_Position and a_Color attributes of the program that
 * ShaderProgram builds. It exposes the attribute locations for vertex binding and uploads one 4x4
 * matrix.
 */
package com.evmeto.sdk.player.gltoolkit.programs;

import android.content.Context;
import android.opengl.GLES20;

public class ColorShaderProgram extends ShaderProgram {

    private final int uMatrixLocation;

    private final int aPositionLocation;

    private final int aColorLocation;


    public ColorShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId);
        uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        aPositionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        aColorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
    }

    public void setUniforms(float[] matrix) {
        // Uploads one column-major 4x4 matrix from offset 0; it applies to the program in use, so
        // that program must be current first.
        GLES20.glUniformMatrix4fv(
                uMatrixLocation,
                1,
                false,
                matrix,
                0
        );
    }

    public int getPositionLocation() {
        return aPositionLocation;
    }

    public int getColorLocation() {
        return aColorLocation;
    }
}
