package com.dy.beautysdk.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.dy.beautysdk.util.FileUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import live.gles.utils.GLESUtils;

/** Program, texture and file helpers of the beauty filters; GL work is live.gles.utils.GLESUtils'. */
public class TextureUtils {

    public static int createProgram(String vertexSource, String fragmentSource) {
        return GLESUtils.loadProgram(vertexSource, fragmentSource);
    }

    /** A new 2D texture, linear and clamped, with no image yet. */
    public static int createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture[0];
    }

    public static int generateTexture() {
        return createTexture();
    }

    public static void deleteTexture(int textureId) {
        if (textureId > 0) {
            GLESUtils.destoryTexture(textureId);
        }
    }

    public static int loadTexture(Bitmap bitmap, int reuseId, boolean recycle) {
        return GLESUtils.loadTexture(bitmap, reuseId, recycle);
    }

    public static int uploadBitmap(Bitmap bitmap, int reuseId, boolean recycle) {
        return GLESUtils.loadTexture(bitmap, reuseId, recycle);
    }

    /** A texture from an image file; -1 when it cannot be read. */
    public static int loadTexture(String path) {
        Bitmap bitmap = FileUtil.loadBitmapSafe(path);
        return bitmap == null ? -1 : GLESUtils.loadTexture(bitmap, -1, true);
    }

    public static int loadFileTexture(String path) {
        return loadTexture(path);
    }

    /** A texture from an asset image; -1 when it cannot be read. */
    public static int loadAssetTexture(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? -1 : GLESUtils.loadTexture(bitmap, -1, true);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The text of a shader file, or null. */
    public static String readShaderFile(String path) {
        try {
            return FileUtil.readText(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when dir/params.json holds an "obj" object (the new resource form). */
    public static boolean isParamsResource(String dir) {
        String text = FileUtil.readTextInDir(dir, "params.json");
        try {
            return text != null && new JSONObject(text).optJSONObject("obj") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** A direct copy of data from off, for GL uploads. */
    public static ByteBuffer toByteBuffer(byte[] data, int off) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length - off).order(ByteOrder.nativeOrder());
        buffer.put(data, off, data.length - off).position(0);
        return buffer;
    }

    /** A view of data from off, without copying. */
    public static ByteBuffer wrapBuffer(byte[] data, int off) {
        return ByteBuffer.wrap(data, off, data.length - off).slice();
    }
}
