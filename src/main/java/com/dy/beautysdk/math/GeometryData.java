/*
 * Texture coordinate tables for a four-vertex strip quad, given as (s, t) pairs.
 */
package com.dy.beautysdk.math;

import live.gles.utils.ShaderResources;

/** Texture coordinates of a triangle-strip quad, plain and mirrored. */
public class GeometryData {
    public static final float[] TEXTURE_COORDS = ShaderResources.FLOAT_TEXTURE;
    public static final float[] TEXTURE_COORDS_NORMAL = TEXTURE_COORDS;
    public static final float[] TEXTURE_COORDS_MIRRORED = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    /**
     * The alias names share the same array objects, so changing one changes them all.
     */
    public static final float[] TEXTURE_NORMAL = TEXTURE_COORDS;
    public static final float[] TEXTURE_MIRRORED = TEXTURE_COORDS_MIRRORED;
}
