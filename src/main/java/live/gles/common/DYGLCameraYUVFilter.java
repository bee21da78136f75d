/*
 * Turns an NV21 camera frame into an RGBA texture. convertYUVToTexture uploads the Y plane and the
 * interleaved VU plane as two textures, sizes the framebuffer and rotates the texture coordinates.
 * drawFrame(float[]) then runs the conversion shader into the framebuffer and returns its texture.
 * The order per frame is convert, then draw; drawing before any upload returns -1.
 */
package live.gles.common;

import android.opengl.GLES20;

import com.dy.beautysdk.math.TextureUtils;

import java.nio.ByteBuffer;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;

/**
 * Uploads an NV21 camera frame as a Y and an interleaved VU texture and converts it to RGBA
 * (BT.601) into a framebuffer at the preview size, turned upright by the camera rotation.
 */
public class DYGLCameraYUVFilter extends DYGL2DWithFBOFilter {
    public static final int FORMAT_NV21 = 2;

    private int mUVUniformHandle = -1;
    private int mTransformHandle = -1;
    /**
     * Index 0 is the full-size Y plane, index 1 the half-size VU plane; both are created in
     * onInit.
     */
    private final int[] mTextures = new int[2];
    /**
     * Texture matrix from the last drawFrame(float[]), applied to the textureTransform uniform in
     * onDrawArraysPre.
     */
    private float[] mMatrix;
    /**
     * Size of the last accepted frame; 0 until the first upload, which drawFrame(float[]) tests.
     */
    private int mWidth;
    private int mHeight;

    public DYGLCameraYUVFilter() {
        super("attribute lowp vec4 position;\nattribute lowp vec4 inputTextureCoordinate;\nuniform mat4 textureTransform;\nvarying lowp vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}",
                "precision mediump float;\nvarying lowp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D uvTexture;\nvoid main() {\n  float y = texture2D(inputImageTexture, textureCoordinate).r - 0.0625;\n  vec4 vu = texture2D(uvTexture, textureCoordinate);\n  float v = vu.r - 0.5;\n  float u = vu.a - 0.5;\n  gl_FragColor = vec4(1.164 * y + 1.596 * v, 1.164 * y - 0.392 * u - 0.813 * v, 1.164 * y + 2.017 * u, 1.0);\n}\n");
    }

    @Override
    protected void onInit() {
        super.onInit();
        mUVUniformHandle = GLES20.glGetUniformLocation(mGLProgId, "uvTexture");
        mTransformHandle = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
        mTextures[0] = TextureUtils.createTexture();
        mTextures[1] = TextureUtils.createTexture();
    }

    /**
     * Only forwards; the framebuffer size is set per frame in convertYUVToTexture from the frame
     * and its rotation.
     */
    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);
    }

    /** Uploads one frame; only NV21 (format 2) is taken. */
    public void convertYUVToTexture(int format, byte[] yuv, int width, int height, int rotation) {
        // NV21 needs width*height luma bytes plus width*height/2 VU bytes: for 640x480 that is
        // 307,200 + 153,600 = 460,800. Shorter arrays, null and other formats are dropped without
        // an error.
        if (format != FORMAT_NV21 || yuv == null || yuv.length < width * height * 3 / 2) {
            return;
        }
        mWidth = width;
        mHeight = height;
        // At 90 or 270 the output is the frame turned on its side, so a 640x480 frame gives a
        // 480x640 framebuffer.
        boolean sideways = rotation == 90 || rotation == 270;
        createFramebuffer(sideways ? height : width, sideways ? width : height);
        // The coordinates follow the rotation; an angle other than 90, 180 or 270 gets the
        // unrotated set.
        float[] texture = rotatedTexture(rotation);
        setGLTextureFloatBuffer(texture);
        // GL_LUMINANCE takes one byte per texel, which matches the Y plane.
        upload(mTextures[0], GLES20.GL_LUMINANCE, width, height, ByteBuffer.wrap(yuv, 0, width * height));
        // GL_LUMINANCE_ALPHA takes two bytes per texel, so each V,U pair becomes one texel (V in
        // the colour channels, U in alpha), which is why the shader reads v from .r and u from .a.
        // slice() gives a buffer whose start is the VU data.
        upload(mTextures[1], GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2,
                ByteBuffer.wrap(yuv, width * height, width * height / 2).slice());
    }

    /**
     * Each array is four (s,t) pairs in triangle-strip corner order. Against FLOAT_TEXTURE, the 0
     * case swaps t, so the first uploaded row, the top of the camera image, maps to the top
     * corners of a FLOAT_CUBE quad.
     */
    private static float[] rotatedTexture(int rotation) {
        switch (rotation) {
            case 90:
                return new float[]{1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
            case 180:
                return new float[]{1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
            case 270:
                return new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};
            default:
                return new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        }
    }

    private static void upload(int texture, int format, int width, int height, ByteBuffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // glTexImage2D allocates the texture's storage again on each upload, so a change in frame
        // size needs no other step.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Draws the last uploaded frame and returns the RGBA texture. */
    public int drawFrame(float[] textureMatrix) {
        if (mWidth == 0 || mHeight == 0) {
            return -1;
        }
        mMatrix = textureMatrix;
        // The Y texture goes in as the input image; the VU texture is bound next to it in
        // onDrawArraysPre. The null buffers are passed on to the parent draw.
        return drawFrame(mTextures[0], null, null);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The uniform is only set when a matrix was given; otherwise it keeps its last value.
        if (mTransformHandle >= 0 && mMatrix != null) {
            GLES20.glUniformMatrix4fv(mTransformHandle, 1, false, mMatrix, 0);
        }
        // Texture unit 1 carries the VU plane, and the value 1 points the uvTexture sampler at it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
        GLES20.glUniform1i(mUVUniformHandle, 1);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        // Only the two plane textures are freed here; the framebuffer goes in the parent's
        // destory.
        GLES20.glDeleteTextures(2, mTextures, 0);
    }
}
