/*
 * Makes a DYGL2DFilter draw into an offscreen framebuffer instead of the current target, and
 * return that framebuffer's colour texture for the next stage to sample. Subclasses call
 * createFramebuffer with the size they want; until they do, drawFrame hands the input texture
 * straight back. destory releases the parent's GL objects first, then the framebuffer and its
 * texture.
 */
package live.gles;

import android.opengl.GLES20;

import com.dy.beautysdk.math.TextureUtils;

import java.nio.FloatBuffer;

/**
 * A DYGL2DFilter that draws into its own framebuffer at the frame size and hands on the
 * framebuffer's texture.
 */
public class DYGL2DWithFBOFilter extends DYGL2DFilter {
    /**
     * Size of the current framebuffer; both go back to 0 when destroyFramebuffer runs.
     */
    protected int mFrameWidth = 0;
    protected int mFrameHeight = 0;
    /**
     * One-element arrays of GL names; null means no framebuffer, which drawFrame and getCurrentFbo
     * test.
     */
    protected int[] mFrameBuffers = null;
    protected int[] mFrameBufferTextures = null;

    public DYGL2DWithFBOFilter() {
        super();
    }

    public DYGL2DWithFBOFilter(String vertexShaderString, String fragmentShaderString) {
        super(vertexShaderString, fragmentShaderString);
    }

    /** Creates the framebuffer and its RGBA texture; the same size again keeps the current one. */
    protected void createFramebuffer(int width, int height) {
        // Reuse check: asking for 720x1280 twice keeps the same objects, but any size change
        // rebuilds them, so a texture id handed out earlier stops being valid.
        if (mFrameBuffers != null && mFrameWidth == width && mFrameHeight == height) {
            return;
        }
        destroyFramebuffer();
        mFrameWidth = width;
        mFrameHeight = height;
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        // The texture gets storage with no pixel data; its content comes only from later draws.
        mFrameBufferTextures[0] = TextureUtils.createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
        // Both bindings go back to 0 so later GL calls do not write into this framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void destroyFramebuffer() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        mFrameWidth = 0;
        mFrameHeight = 0;
    }

    /**
     * 0 is the default (window) framebuffer, returned when none has been made.
     */
    public int getCurrentFbo() {
        return mFrameBuffers == null ? 0 : mFrameBuffers[0];
    }

    /** Without a framebuffer the input passes through untouched. */
    @Override
    public int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // mIsInitialized comes from the parent; before init, or before a size is set, the stage is
        // a pass-through.
        if (mFrameBuffers == null || !mIsInitialized) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        // The viewport must match the framebuffer, not the window, or the picture would be drawn
        // at the window's size.
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        super.drawFrame(textureId, vertexBuffer, textureBuffer);
        // Only the framebuffer binding is restored; the viewport stays at the frame size for
        // whatever the caller draws next.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }

    @Override
    public void destory() {
        super.destory();
        destroyFramebuffer();
    }
}
