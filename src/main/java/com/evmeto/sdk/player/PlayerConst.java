package com.evmeto.sdk.player;

public class PlayerConst {
    /**
     * Render types of PlayerView2: 1 TextureView, 2 GLSurfaceView, 3 SurfaceView with a centre
     * view. The players' owners take the surface from onGLSurfaceCreated, so the default is GL.
     */
    public static class Renderer {
        public static final int TEXTURE = 1;
        public static final int GL = 2;
        public static final int SURFACE = 3;
        public static final int DEFAULT = GL;
    }
}
