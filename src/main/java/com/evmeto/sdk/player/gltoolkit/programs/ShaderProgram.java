/*
 * Builds a GL program in the constructor from two shader sources kept as raw resources. Each
 * source is read as UTF-8 and compiled, then both are attached and linked. Any failure throws
 * IllegalStateException after deleting the GL objects made so far. The constructor needs a current
 * GL context on the calling thread, and useProgram makes the linked program current for later
 * draws.
 */
package com.evmeto.sdk.player.gltoolkit.programs;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A GL program linked from a vertex and a fragment shader kept as raw resources.
 */
public abstract class ShaderProgram {
    protected final int programId;

    protected ShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, read(context, vertexShaderResourceId));
        int fragment;
        try {
            fragment = compile(GLES20.GL_FRAGMENT_SHADER, read(context, fragmentShaderResourceId));
        } catch (IllegalStateException e) {
            GLES20.glDeleteShader(vertex);
            throw e;
        }
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertex);
        GLES20.glAttachShader(programId, fragment);
        GLES20.glLinkProgram(programId);
        // Attached shaders are only flagged for deletion and are freed together with the program,
        // so deleting them here holds whether linking succeeds or fails.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(programId);
            // The info log is read before the program is deleted, because it is gone afterwards.
            GLES20.glDeleteProgram(programId);
            throw new IllegalStateException("link failed: " + log);
        }
    }

    public void useProgram() {
        GLES20.glUseProgram(programId);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("compile failed: " + log);
        }
        return shader;
    }

    private static String read(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1 KB chunks until read returns -1, so a resource of any length is collected
            // whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("shader resource " + resourceId, e);
        }
    }
}
