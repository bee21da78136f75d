/*
 * Implements every OnSurfaceAvailableListener callback as an empty method, so a subclass overrides
 * only the surface events it needs. GLSurfaceVideoView, for one, calls onGLSurfaceCreated and
 * onGLSurfaceDestroyed as its texture is created, re-announced or released.
 */
package com.evmeto.sdk.player.listener;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.sdk.player.widget.GLSurfaceTexture;

public class BaseSurfaceAvailableListener implements OnSurfaceAvailableListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceCreated(Surface surface) {
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceHolderCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onSurfaceHolderDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onGLSurfaceCreated(GLSurfaceTexture surfaceTexture) {

    }

    @Override
    public void onGLSurfaceDestroyed(GLSurfaceTexture surfaceTexture) {

    }
}
