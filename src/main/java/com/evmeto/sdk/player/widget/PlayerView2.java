/*
 * Hosts a video renderer view at child index 0 under an inflated layout that holds a gesture area,
 * and forwards playback display calls to that renderer. The render type picks the renderer: a
 * TextureView, a GLSurfaceView or a SurfaceView. The last video size, aspect-ratio code and
 * surface listener are kept in fields so setRenderType can swap the renderer and reapply them in
 * one step. Capture calls reach the renderer only when it implements ISupportCapture and are
 * no-ops otherwise.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.sdk.player.PlayerConst;
import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.capture.ICaptureResultCallback;
import com.evmeto.sdk.player.capture.IStartCaptureCallback;
import com.evmeto.sdk.player.capture.ISupportCapture;
import com.evmeto.sdk.player.gesture.PlayerGestureView;
import com.evmeto.sdk.player.listener.OnPlayerViewGestureListener;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;
import com.orhanobut.logger.MasterLog;

/** * 视频播放容器,提供手势事件调度与视频渲染层 * */
public class PlayerView2 extends FrameLayout {
    private static final String TAG = "PlayerView2";

    /**
     * The current renderer. It is replaced only by setRenderType and is always both a View and a
     * VideoViewWrapper2.
     */
    protected VideoViewWrapper2 renderer;

    //手势控制区域
    private PlayerGestureView gestureView;
    private OnSurfaceAvailableListener surfaceListener;
    /**
     * An extra child created only for the surface renderer type. It is placed after the renderer
     * and is hidden, not removed, when the type changes.
     */
    private View centerView;
    //当前播放的视频宽高
    private int videoWidth;
    private int videoHeight;
    //当前的视频比例类型
    private int aspectRatio;
    /**
     * Read from the render_type attribute, or passed to the constructor, before initView runs,
     * because initView builds the renderer from it.
     */
    private int renderType = PlayerConst.Renderer.DEFAULT;




    public PlayerView2(Context context) {
        super(context);
        initView();
    }

    public PlayerView2(Context context, int _renderType) {
        super(context);
        renderType = _renderType;
        initView();
    }

    public PlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerView2);
        renderType = a.getInt(R.styleable.PlayerView2_render_type, PlayerConst.Renderer.DEFAULT);
        a.recycle();
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.player_view, this);
        // The renderer is added at index 0 so it sits beneath the inflated layout, which keeps the
        // gesture view on top for touch handling.
        renderer = createRenderer(renderType);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView((View) renderer, 0, params);
        gestureView = findViewById(R.id.gesture_view);
    }

    /**
     * Any type other than TEXTURE or GL falls through to the SurfaceView renderer.
     */
    private VideoViewWrapper2 createRenderer(int type) {
        switch (type) {
            case PlayerConst.Renderer.TEXTURE:
                DYLogSdk.debug(TAG,"create renderer : TextureView");
                return new TextureVideoView2(getContext());
            case PlayerConst.Renderer.GL:
                DYLogSdk.debug(TAG,"create renderer : GLSurfaceView");
                return new GLSurfaceVideoView(getContext());
            default:
                DYLogSdk.debug(TAG,"create renderer : SurfaceView");
                return new SurfaceVideoView2(getContext());
        }
    }

    void updateCenterView() {
        try {
            // Only the surface type gets the centre view. It is half the screen width, with equal
            // side margins of a quarter. Example: a 1080 px screen gives width 540 and margins of
            // 270.
            if (renderType == PlayerConst.Renderer.SURFACE) {
                if (centerView == null) {
                    centerView = new View(getContext());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DYWindowUtils.getScreenWidth() / 2, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.leftMargin = layoutParams.width / 2;
                    layoutParams.rightMargin = layoutParams.leftMargin;
                    addView(centerView, layoutParams);
                } else {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) centerView.getLayoutParams();
                    layoutParams.width = DYWindowUtils.getScreenWidth() / 2;
                    layoutParams.leftMargin = layoutParams.width / 2;
                    layoutParams.rightMargin = layoutParams.leftMargin;
                    centerView.setVisibility(VISIBLE);
                    centerView.requestLayout();
                }
            } else if (centerView != null) {
                centerView.setVisibility(GONE);
            }
        } catch (Exception e) {
            MasterLog.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * 监听手势的变化
     *
     * @param listener 手势监听器
     */
    public void setOnPlayerGestureListener(OnPlayerViewGestureListener listener) {
        gestureView.setOnGestureListener(listener);
    }


    public void setGestureVisible(boolean visibility) {
        if (visibility) {
            gestureView.setVisibility(VISIBLE);
        }
        else {
            gestureView.setVisibility(GONE);
        }
    }

    public void setGestureMargins(int left,int top,int right,int bottom){
        // Edits the existing params in place, then requests the layout pass that applies them.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gestureView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        gestureView.requestLayout();
    }

    /**
     * 特定视频比例
     *
     * @param code 播放比例
     */
    public void setAspectRatio(int code) {
        // The renderer receives the code first. The field is kept so a later renderer swap can
        // reapply it.
        this.renderer.setVideoLayout(code);
        this.aspectRatio = code;
        updateCenterView();
    }

    /**
     * 视频播放宽高
     *
     * @param videoWidth  自适应播放器宽度
     * @param videoHeight 自适应播放器高度
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.renderer.setVideoSize(videoWidth, videoHeight);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setPlayerVisible(boolean visible) {
        this.renderer.setVisible(visible);
    }

    /**
     * 设置surface创建状态监听
     *
     * @param listener 监听器
     */
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener) {
        // Stored as well as passed on, so a renderer made by setRenderType can be given the same
        // listener.
        this.surfaceListener = listener;
        this.renderer.setOnSurfaceAvailableListener(listener);
    }

    /**
     * 刷新surface
     */
    public void refreshSurface() {
        renderer.notifySurfaceAvailable();
    }

    /**
     * 根据TextureVideoView设置surface
     *
     * @param surfaceTexture surface
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Only the texture renderer accepts an external SurfaceTexture. Other renderers ignore
        // this call.
        if (renderer instanceof TextureVideoView2) {
            ((TextureVideoView2) renderer).setSurfaceTexture(surfaceTexture);
        }
    }

    /**
     * 根据{@link SurfaceVideoView2}设置surface层次
     *
     * @param isMediaOverlay true 提升层次. false 降低层次.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Only the SurfaceView-based renderers have a Z order to change, so the texture renderer
        // ignores this call.
        if (renderer instanceof SurfaceVideoView2) {
            ((SurfaceVideoView2) renderer).setZOrderMediaOverlay(isMediaOverlay);
        } else if (renderer instanceof GLSurfaceVideoView) {
            ((GLSurfaceVideoView) renderer).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    /**
     * 获取播放器窗口大小
     *
     * @return 播放器窗口大小
     */
    public Size getWindowSize() {
        return renderer.getWindowSize();
    }

    public View getVideoView() {
        return (View) renderer;
    }


    /**
     * The renderer is always rebuilt, even when the type is unchanged, so callers can check
     * isRenderTypeChanged first.
     */
    public void setRenderType(int type) {

        DYLogSdk.debug(TAG,"setRenderType() ? " + (renderType != type) + " newType:" + type + " mType:" + renderType);
        renderType = type;

        View videoView = (View) renderer;
        videoView.setVisibility(View.GONE);
        // The old view's layout params are reused, and it is inserted again at index 0, so the new
        // renderer takes the same place under the gesture layer.
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        removeView(videoView);
        renderer = createRenderer(type);
        addView((View) renderer, 0, layoutParams);
        //注意调用顺序
        renderer.setOnSurfaceAvailableListener(surfaceListener);
        renderer.setVideoSize(videoWidth, videoHeight);
        renderer.setVideoLayout(aspectRatio);
        updateCenterView();
    }



    /**
     * True when type differs from the current render type.
     */
    public boolean isRenderTypeChanged(int type) {
        if (type == renderType) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * The capture methods each act only when the current renderer implements ISupportCapture and
     * do nothing otherwise.
     */
    public void startCapture(IStartCaptureCallback callback) {
        if (renderer instanceof ISupportCapture) {
            ISupportCapture sc = (ISupportCapture) renderer;
            sc.startCaptureGif(callback);
        }
    }

    public void setCaptureResultCallback(ICaptureResultCallback callback) {
        if (renderer instanceof ISupportCapture) {
            ISupportCapture sc = (ISupportCapture) renderer;
            sc.completeCapture(callback);
        }
    }

    public void stopCapture() {
        if (renderer instanceof ISupportCapture) {
            ISupportCapture sc = (ISupportCapture) renderer;
            sc.cancelCaptureGif();
        }
    }

    public void setCaptureEnabled(boolean isCaptureEnabled) {
        if (renderer instanceof ISupportCapture) {
            ISupportCapture sc = (ISupportCapture) renderer;
            sc.setCaptureRequested(isCaptureEnabled);
        }
    }

    public int getRenderType() {
        return renderType;
    }
}
