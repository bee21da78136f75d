/*
 * Gives coordinates for a full-screen quad drawn as a triangle strip, in the corner order
 * bottom-left, bottom-right, top-left, top-right.
 */
package live.gles.utils;

/** Full-screen quad and texture coordinates for a triangle strip. */
public class ShaderResources {
    public static final float[] FLOAT_CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The same corners with x swapped, which flips the picture left to right.
     */
    public static final float[] FLOAT_CUBE_MIRROR = {
            1.0f, -1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, 1.0f,
    };

    /**
     * Pairs each quad corner with the matching texture corner, with t = 0 on the bottom vertices.
     */
    public static final float[] FLOAT_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
}
