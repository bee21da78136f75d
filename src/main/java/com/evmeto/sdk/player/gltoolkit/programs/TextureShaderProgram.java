/*
 * Looks up a matrix uniform, a sampler uniform and the position and texture-coordinate attributes
 * in the linked program. setUniforms uploads the matrix and binds one 2D texture to unit 0 for the
 * sampler, while the getters give attribute locations for vertex binding.
 */
package com.evmeto.sdk.player.gltoolkit.programs;

import android.content.Context;
import android.opengl.GLES20;

public class TextureShaderProgram extends ShaderProgram {

    // 准备变量句柄
    private final int uMatrixLocation;
    private final int uTextureUnitLocation;
    private final int aPositionLocation;
    private final int aTextureCoordinatesLocation;

    public TextureShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId);
        uMatrixLocation  = GLES20.glGetUniformLocation(programId, "u_Matrix");
        uTextureUnitLocation  = GLES20.glGetUniformLocation(programId, "u_TextureUnit");

        aPositionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        aTextureCoordinatesLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
    }

    public void setUniforms(float[] matrix, int textureId) {
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);

        // Unit 0 is made active before binding so the texture lands there, and the sampler is then
        // set to 0 so it reads from that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTextureUnitLocation, 0);
    }

    public int getPositionLocation() {
        return aPositionLocation;
    }
    public int getTextureCoordinatesLocation() {
        return aTextureCoordinatesLocation;
    }
}
