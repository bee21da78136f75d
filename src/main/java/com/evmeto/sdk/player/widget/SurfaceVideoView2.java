/*
 * Renders video into a SurfaceView and registers itself as its own SurfaceHolder callback. It
 * passes surface creation and destruction to the attached listener and keeps the holder only while
 * a surface exists. Its measured size comes from PlayerUtil.measureVideoSize using the stored
 * video size and layout code, and changing either requests a new layout.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evmeto.sdk.player.PlayerUtil;
import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;
import com.orhanobut.logger.MasterLog;

public class SurfaceVideoView2 extends SurfaceView implements SurfaceHolder.Callback, VideoViewWrapper2 {
    private static final String TAG = SurfaceVideoView2.class.getName();
    private int videoWidth;
    private int videoHeight;
    private int videoLayout = 0;
    private OnSurfaceAvailableListener surfaceListener;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so it is non-null only while a
     * surface exists.
     */
    private SurfaceHolder holder;

    public SurfaceVideoView2(Context context) {
        this(context, null);
    }

    public SurfaceVideoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }


    @Override
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener) {
        // Only later surfaceCreated and surfaceDestroyed calls reach this listener. A surface that
        // already exists is not reported to it.
        surfaceListener = listener;
    }

    @Override
    public void notifySurfaceAvailable() {
        // When a surface exists, the holder format is set to translucent and then back to opaque,
        // so it ends opaque. With no surface, nothing happens.
        if (holder != null) {
            holder.setFormat(PixelFormat.TRANSLUCENT);
        }

        if (holder != null) {
            holder.setFormat(PixelFormat.OPAQUE);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }



    @Override
    public Size getWindowSize() {
        return new Size(getWidth(), getHeight());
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
    public void surfaceCreated(SurfaceHolder holder) {
        if(MasterLog.isDebug()) {
            MasterLog.e(TAG, "surfaceCreated, holder: " + holder + " surface:" + holder.getSurface());
        }
        this.holder = holder;
        // The listener receives the holder right after it is stored, so notifySurfaceAvailable
        // works from then on.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceHolderCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(MasterLog.isDebug()) {
            MasterLog.e(TAG, "surfaceChanged, holder: " + holder + " width: " + width + "  height:" + height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MasterLog.e(TAG, "surfaceDestroyed, holder: " + holder);
        // The listener is told before the holder is cleared, while the holder is still the live
        // one.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceHolderDestroyed(holder);
        }

        this.holder = null;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first, then its result is replaced with the size computed from
        // the available space, the video dimensions and the layout code.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Size size = PlayerUtil.measureVideoSize(
                MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec),
                videoWidth, videoHeight, videoLayout);
        setMeasuredDimension(size.width, size.height);
    }

}
