/*
 * Provides the shared GL helpers: compiling and linking programs, making an external OES texture,
 * loading a Bitmap into a 2D texture, and an identity matrix. Failures come back as 0 (program) or
 * -1 (texture) plus a log line, never as exceptions.
 */
package live.gles.utils;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.dy.beautysdk.math.TextureUtils;

/** Program, texture and matrix helpers shared by the GL filters. */
public class GLESUtils {
    private static final String TAG = "GLESUtils";

    /** Compiles and links a program; 0 on failure. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        // A null source or a failed compile gives 0, which ends the build here.
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders can be deleted once linked: GL only marks an attached shader for deletion
        // and frees it with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A link error is logged with the program log, and the program is deleted so the 0 result
        // leaks nothing for that program.
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        // Null source gives 0 before any GL call.
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile error is logged with the shader log, and the shader is deleted.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static float[] createIdentityMtx() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * An external OES texture is the kind a SurfaceTexture fills from the camera. That extension
     * allows only CLAMP_TO_EDGE wrapping, and linear filtering is set for both minifying and
     * magnifying.
     */
    public static int getExternalOESTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /**
     * Uploads a bitmap into the texture reuseId, or into a new one when reuseId is -1; -1 when
     * there is no bitmap.
     */
    public static int loadTexture(Bitmap bitmap, int reuseId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int[] texture = new int[1];
        // A new texture gets full storage from the bitmap. A reused one is only overwritten from
        // (0,0) with texSubImage2D, so the bitmap must fit inside the size that texture already
        // has.
        if (reuseId == -1) {
            texture[0] = TextureUtils.createTexture();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            texture[0] = reuseId;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, reuseId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Recycling happens after the upload, so the caller's bitmap can no longer be drawn; on
        // the -1 path nothing is recycled.
        if (recycle) {
            bitmap.recycle();
        }
        return texture[0];
    }

    public static void destoryTexture(int textureId) {
        // GL ignores id 0 here and deletes nothing for it.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
