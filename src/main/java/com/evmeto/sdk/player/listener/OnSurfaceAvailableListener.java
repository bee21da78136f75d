/*
 * Callbacks for surface lifecycle events in four forms: a SurfaceTexture, a Surface, a
 * SurfaceHolder or the GLSurfaceTexture wrapper. Each form except the Surface one is paired with a
 * destroyed event.
 */
package com.evmeto.sdk.player.listener;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.sdk.player.widget.GLSurfaceTexture;

public interface OnSurfaceAvailableListener {

    void onSurfaceTextureAvailable(SurfaceTexture surface);

    void onSurfaceCreated(Surface surface);

    void onSurfaceTextureDestroyed(SurfaceTexture surface);

    void onSurfaceHolderCreated(SurfaceHolder surfaceHolder);

    void onSurfaceHolderDestroyed(SurfaceHolder surfaceHolder);

    void onGLSurfaceCreated(GLSurfaceTexture surfaceTexture);

    void onGLSurfaceDestroyed(GLSurfaceTexture surfaceTexture);
}
