package live.utils;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

/** The GPU's renderer and vendor, read once a GL context exists, and the preview-fix flag. */
public class MagicFilterParam {
    public static String gpuVendor = "";
    public static String gpuRenderer = "";
    private static boolean sPreviewFix = false;

    public static void initMagicFilterParam(GL10 gl) {
        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        gpuVendor = vendor == null ? "" : vendor;
        gpuRenderer = renderer == null ? "" : renderer;
    }

    public static boolean isMagicPreviewFix() {
        return sPreviewFix;
    }
}
