/*
 * Renders video into a TextureView and acts as its own SurfaceTextureListener. It reports a newly
 * available SurfaceTexture to the attached listener and can also be handed an existing
 * SurfaceTexture directly. Like the surface renderer, it measures itself through
 * PlayerUtil.measureVideoSize from the stored video size and layout code, and changing either
 * requests a new layout.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.evmeto.sdk.player.PlayerUtil;
import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;

public class TextureVideoView2 extends TextureView implements TextureView.SurfaceTextureListener, VideoViewWrapper2 {
    private static final String TAG = TextureVideoView2.class.getName();

    private boolean mirrored = false;

    private int videoWidth;
    private int videoHeight;
    /**
     * Layout code passed to measureVideoSize. It starts at 0 until setVideoLayout is called.
     */
    private int videoLayout = 0;
    private OnSurfaceAvailableListener surfaceListener;

    public TextureVideoView2(Context context) {
        this(context, null);
    }

    public TextureVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener) {
        surfaceListener = listener;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Size getWindowSize() {
        return new Size(getWidth(), getHeight());
    }


    /**
     * 直接设置渲染器中的{@link SurfaceTexture}
     *
     * @param surfaceTexture 用来渲染的surface
     */
    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Passing the same SurfaceTexture instance that is already attached returns at once, so
        // the texture is not set again.
        if (getSurfaceTexture() == surfaceTexture) {
            return;
        }
        super.setSurfaceTexture(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only a texture the view creates itself is reported here. A texture set through
        // setSurfaceTexture is not passed to the listener by this method.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureAvailable(surface);
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void setVideoLayout(int layoutCode) {
        videoLayout = layoutCode;
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first, then its result is replaced by the size computed from the
        // available space and the stored video values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Size size = PlayerUtil.measureVideoSize(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), videoWidth, videoHeight, videoLayout);
        setMeasuredDimension(size.width, size.height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Under the TextureView contract, returning false means the view does not release the
        // SurfaceTexture when it is detached. The texture stays usable and can be given back
        // through setSurfaceTexture.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Does nothing for this renderer. The listener learns of a texture only through
     * onSurfaceTextureAvailable.
     */
    @Override
    public void notifySurfaceAvailable() {
    }
}
