/*
 * Wraps a SurfaceTexture and records whether it was detached from its GL context or released, so
 * owners can move it between contexts and check its state first.
 */
package com.evmeto.sdk.player.widget;

import android.graphics.SurfaceTexture;

import com.evmeto.lib.dylog.DYLogSdk;

public class GLSurfaceTexture {
    private SurfaceTexture surfaceTexture;
    private boolean released;
    private boolean detached;

    /**
     * The SurfaceTexture attaches to the GL context current on this thread, under the given
     * texture name.
     */
    public GLSurfaceTexture(int textureName) {
        surfaceTexture = new SurfaceTexture(textureName);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * 必须在GL当前线程执行
     */
    public void detachFromContext() {
        this.detached = true;
        surfaceTexture.detachFromGLContext();
    }

    public void attachToContext(int textureName) {
        this.detached = false;
        surfaceTexture.attachToGLContext(textureName);
    }

    public boolean isDetached() {
        return detached;
    }

    /**
     * Only the detach flag is checked, so a released texture still reports attached; callers pair
     * this with isReleased.
     */
    public boolean isAttached() {
        return !detached;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * 从已经删除的GL上下文中调用是不安全的,
     * 释放所有与纹理相关的资源。此对象之后将不再可用。
     */
    public void release() {
        surfaceTexture.release();
        this.released = true;
        DYLogSdk.debug("GLSurfaceVideoView", "release GLSurfaceTexture ~");
    }
}
