package com.evmeto.standin;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the screen-capture stand-in ({@link ShadowMediaProjection}): remembers the surface
 * textures made, so that a capture can find the texture behind the surface it shows on (with native
 * graphics a surface does not keep its texture, only its name).
 */
@Implements(SurfaceTexture.class)
public class ShadowCapturedSurfaceTexture {
    private static final List<WeakReference<SurfaceTexture>> made = new ArrayList<>();

    @RealObject
    private SurfaceTexture real;

    @Implementation
    protected void __constructor__(int texName, boolean singleBufferMode) {
        Shadow.invokeConstructor(SurfaceTexture.class, real, ClassParameter.from(int.class, texName),
                ClassParameter.from(boolean.class, singleBufferMode));
        synchronized (made) {
            made.removeIf(ref -> ref.get() == null);
            made.add(new WeakReference<>(real));
        }
    }

    /** The texture whose name the surface carries (a surface made from a texture is named after it). */
    static SurfaceTexture behind(String surfaceName) {
        synchronized (made) {
            for (WeakReference<SurfaceTexture> ref : made) {
                SurfaceTexture texture = ref.get();
                if (texture != null && surfaceName.contains("name=" + texture + " ")) {
                    return texture;
                }
            }
        }
        return null;
    }
}
