/*
 * Hosts a live camera preview in a GLSurfaceView, draws it through DYGLRenderer with beauty,
 * filter, sticker, watermark and gesture effects, and can hand frames out for streaming. The
 * constructor wires the renderer and the DYGLCameraViewHandler together and registers the view as
 * an observer of the CameraProxy singleton. Each preview frame then reaches update() as a byte
 * array, which goes to the raw-data callback when raw output is on and always to the renderer.
 * onPause releases the camera and has the renderer make background frames; onSurfaceCreate reopens
 * the camera and messages the handler to start preview. Work that must run on the GL thread is
 * posted with queueEvent, and four boolean flags record which effects are active for
 * getFunctionDot.
 */
package live;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.DYBeautyUnity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import live.bean.WatermarkBean;
import live.callback.IViewCallback;
import live.common.camera.AndroidCamera;
import live.common.camera.AndroidCameraUtils;
import live.common.camera.AutoFocusCallback;
import live.common.camera.CameraProxy;
import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.CameraConfiguration;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGLRenderer;
import live.gles.decorate.DYFaceEffectCallback;
import live.gles.gesture.DYGLGestureCallback;
import live.utils.DYUtils;
import live.utils.DeviceLibrary;
import live.utils.MagicFilterParam;

public class DYGLCameraView extends GLSurfaceView implements DYCameraViewInterface, Observer {
    private static final String TAG = "GLCameraView";
    /**
     * Starts as the front-facing id and is replaced by whatever CameraProxy.openCamera returns
     * each time openCameraDevice gets that far without an exception.
     */
    protected int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Context mContext;
    private DYGLRenderer mRenderer;
    private DYGLCameraViewHandler mHandler;
    private DYCameraViewInterfaceListener mListener;
    private VideoConfiguration mVideoConfiguration;
    private CameraConfiguration mCameraConfiguration;
    private IQOSListener mQOSListener = null;
    /**
     * Set by onSurfaceCreate and onSurfaceChanged and cleared together in onPause;
     * isRemoteVideoFrame needs both to be true.
     */
    private boolean mSurfaceCreated = false;
    private boolean mSurfaceChanged = false;
    /**
     * Surface size captured in surfaceChanged; it stays 0 until the first call, and
     * setFocusMetering uses it to map touch points onto focus areas.
     */
    private int mSurfaceViewWith;
    private int mSurfaceViewHeight;

    /**
     * Copy of the last RGBA frame handed to the DataListener, kept so a backToCache callback can
     * replay it; the size doubles as the key for reusing the array.
     */
    private int mFrameDataSize = 0;
    private int mFrameDataWidth = 0;
    private int mFrameDataHeight = 0;
    private byte[] mFrameData = null;
    private DataListener mDataListener;

    public DYGLCameraView(Context context) {
        this(context, null);
    }

    public DYGLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The renderer is built with this view, the handler with both, and only then is the
        // handler given back to the renderer, so this order must be kept.
        mRenderer = new DYGLRenderer(context, this);
        mHandler = new DYGLCameraViewHandler(this, mRenderer);
        mRenderer.setHandler(mHandler);
        // With false the EGL context is not kept across pause, so GL resources are rebuilt when
        // the surface is created again.
        setPreserveEGLContextOnPause(false);
        // Installs a new AndroidCamera into the process-wide CameraProxy, replacing any camera set
        // earlier, and subscribes this view so update() receives its preview frames.
        CameraProxy.getInstance().setCamera(new AndroidCamera());
        CameraProxy.getInstance().addDataObserver(this);
        mRemoteMirror = true;
        mOutputRawCameraData = false;
    }

    public void setOnQOSListener(IQOSListener listener) {
        DYLog.log_d(TAG, "setOnQOSListener - listener = " + listener);
        mQOSListener = listener;
    }


    /**
     * Stored locally for startDataOutput's preview-size checks and pushed to the shared
     * CameraProxy.
     */
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        DYLog.log_d(TAG, "cameraConfiguration = " + cameraConfiguration);
        mCameraConfiguration = cameraConfiguration;
        CameraProxy.getInstance().setConfiguration(cameraConfiguration);
    }

    public CameraConfiguration getCameraConfiguration() {
        return mCameraConfiguration;
    }


    public CameraInfoBean getCameraInfoBean() {
        return CameraProxy.getInstance().getCameraInfor();
    }

    /**
     * 功能打点标记，由getFunctionDot组合成位掩码
     */
    private boolean mBeautyType;//美颜
    private boolean mStickType;//贴图
    private boolean mFaceEyeType;//大眼瘦脸
    private boolean mFilterType; //滤镜


    /**
     * Packs the effect flags into a bit mask: beauty 1, filter 2, face/eye 4, sticker 8. Example:
     * beauty on and a sticker active gives 1 + 8 = 9.
     */
    public int getFunctionDot() {
        int type = 0;
        type = mBeautyType ? type + 1 : type;
        type = mFilterType ? type + 2 : type;
        type = mFaceEyeType ? type + 4 : type;
        type = mStickType ? type + 8 : type;
        return type;
    }

    /**
     * Full-screen means portrait with the front camera and otherwise landscape with the back
     * camera; fps comes from the video configuration in both cases. The video configuration is
     * also forwarded to the renderer through setVideoConfiguration.
     */
    public void setCameraParam(VideoConfiguration videoConfiguration, boolean isFullScreen) {
        DYLog.log_d(TAG, "setCameraParam : videoConfiguration = " + videoConfiguration
                + ", isPortrait = " + isFullScreen);
        mVideoConfiguration = videoConfiguration;
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder().setPreview(
                videoConfiguration.getWidth(),
                videoConfiguration.getHeight());
        builder.setOrientation(isFullScreen ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE);
        if (isFullScreen) {
            builder.setFps(mVideoConfiguration.getFps());
            builder.setFacing(CameraConfiguration.Facing.FRONT);
        } else {
            builder.setFps(mVideoConfiguration.getFps());
            builder.setFacing(CameraConfiguration.Facing.BACK);
        }
        this.setCameraConfiguration(builder.build());
        setVideoConfiguration(videoConfiguration);
    }

    public void setCameraListener(DYCameraViewInterfaceListener listener) {
        DYLog.log_d(TAG, "setCameraListener - listener = " + listener);
        mListener = listener;
    }

    /**
     * Camera is stopped and released before the new parameters are applied, then reopened and
     * restarted; the renderer recomputes its surface-dependent state on the GL thread afterwards.
     * Any exception is only logged, so callers get no failure signal.
     */
    public void restartPreview(VideoConfiguration videoConfiguration, boolean isFullScreen) {
        DYLog.log_d(TAG, "restartPreview - videoConfiguration = " + videoConfiguration
                + ", isPortrait = " + isFullScreen);
        try {
            CameraProxy.getInstance().stopPreview();
            CameraProxy.getInstance().releaseCamera();
            setCameraParam(videoConfiguration, isFullScreen);
            CameraProxy.getInstance().openCamera();
            CameraProxy.getInstance().startPreview();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mRenderer != null) {
                        mRenderer.handleSurfaceChange();
                    }
                }
            });
        } catch (Exception ex) {
            DYLog.log_e(TAG, ex);
        }
    }

    /**
     * Stops the placeholder frames that onPause started; the camera itself comes back through
     * onSurfaceCreate, not here.
     */
    @Override
    public void onResume() {
        super.onResume();
        DYLog.log_d(TAG, "onResume");
        if (mRenderer != null) {
            mRenderer.stopBackgroundFrame();
        }
    }

    /**
     * The camera is released on pause and reopened through onSurfaceCreate. Meanwhile, the
     * renderer produces background frames at the configured fps, or at DYConstant.VIDEO_FRAMERATE
     * when the fps is missing or not positive.
     */
    @Override
    public void onPause() {
        super.onPause();
        DYLog.log_d(TAG, "onPause");
        CameraProxy.getInstance().stopPreview();
        CameraProxy.getInstance().releaseCamera();
        if (mRenderer != null) {
            if (mVideoConfiguration != null && mVideoConfiguration.getFps() > 0) {
                mRenderer.startBackgroundFrame(mVideoConfiguration.getFps());
            } else {
                mRenderer.startBackgroundFrame(DYConstant.VIDEO_FRAMERATE);
            }
        }
        // Clearing both flags keeps isRemoteVideoFrame false until the surface is created and
        // resized again.
        mSurfaceCreated = false;
        mSurfaceChanged = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        DYLog.log_d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        DYLog.log_d(TAG, "surfaceChanged");
        // Saved for setFocusMetering.
        mSurfaceViewWith = w;
        mSurfaceViewHeight = h;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        DYLog.log_d(TAG, "surfaceDestroyed");
        // The renderer is null after release(), hence the check.
        if (mRenderer != null) {
            mRenderer.onSurfaceDestory();
        }
    }

    /**
     * Tears down in order: camera, renderer, pending handler messages, the frame subscription,
     * then the beauty library's model and device data. Afterwards mRenderer and mHandler are null,
     * so most setters here become no-ops. Exceptions are logged and swallowed.
     */
    public void release() {
        DYLog.log_d(TAG, "release");
        try {
            CameraProxy.getInstance().stopPreview();
            CameraProxy.getInstance().releaseCamera();
            if (mRenderer != null) {
                mRenderer.release();
                mRenderer = null;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            CameraProxy.getInstance().deleteDataObserver(this);
            DYBeautyUnity.dyReleaseAIModel(0);
            DYBeautyUnity.dyOnDeviceLost();
            DYBeautyUnity.dyDestroyLibData();
        } catch (Exception e) {
            DYLog.log_e(TAG, e);
        }
    }

    /**
     * The renderer is told a switch is starting (true) before CameraProxy switches and that it is
     * done (false) afterwards, with the stretch ratio reset in between. Autofocus on the new
     * camera can be skipped by autoFocus's rate gate. Returns the proxy's result.
     */
    public boolean switchCamera() {

        if (mRenderer != null) {
            mRenderer.switchCamera(true);
        }

        boolean result = CameraProxy.getInstance().switchCamera();
        DYLog.log_d(TAG, "switchCamera - result = " + result);
        CameraProxy.getInstance().cancelAutoFocus();
        autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                DYLog.log_d(TAG, "switchCamera autoFocus=" + success);
            }
        });

        if (mRenderer != null) {
            mRenderer.resetStretchRatio();
            mRenderer.switchCamera(false);
        }

        return result;
    }

    public boolean switchFlash() {
        boolean result = CameraProxy.getInstance().switchFlash();
        DYLog.log_d(TAG, "switchFlash - result = " + result);
        return result;
    }

    public boolean isSupportFlashTorch() {
        boolean result = CameraProxy.getInstance().isSupportFlashTorch();
        DYLog.log_d(TAG, "isSupportFlashTorch - result = " + result);
        return result;
    }

    public boolean isSupprotAutoFocus() {
        boolean result = CameraProxy.getInstance().isSupprotAutoFocus();
        DYLog.log_d(TAG, "isSupprotAutoFocus - result = " + result);
        return result;
    }

    /**
     * The focus request is made only when DYUtils.isFast(1000L) returns true; otherwise it is
     * dropped silently and the callback is never called.
     */
    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        DYLog.log_d(TAG, "autoFocus - callback = " + autoFocusCallback);
        if (!DYUtils.isFast(1000L)) {
            return;
        }
        DYLog.log_d(TAG, "autoFocus process");
        CameraProxy.getInstance().autoFocus(autoFocusCallback);
    }

    public int getZoom() {
        return CameraProxy.getInstance().getZoom();
    }

    public int getMaxZoom() {
        return CameraProxy.getInstance().getMaxZoom();
    }

    /**
     * Returns 0 until a video configuration has been set; getVideoHeight and getPreviewFps behave
     * the same.
     */
    public int getVideoWidth() {
        if (mVideoConfiguration != null) {
            return mVideoConfiguration.getWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (mVideoConfiguration != null) {
            return mVideoConfiguration.getHeight();
        }
        return 0;
    }

    public int getPreviewFps() {
        if (mVideoConfiguration != null) {
            return mVideoConfiguration.getFps();
        }
        return 0;
    }

    public void setZoom(int level) {
        CameraProxy.getInstance().setZoom(level);
    }

    /**
     * 设置本地镜像
     *
     * @param mirror 是否镜像
     */
    public void setLocalCameraMirror(boolean mirror) {
        if (mRenderer != null) {
            DYLog.log_d(TAG, "setLocalCameraMirror - localMirror = " + mirror);
            mRenderer.setLocalCameraMirror(mirror);
        }
    }

    /**
     * The stored flag is the inverse of the argument and is updated even without a renderer:
     * setRemoteCameraMirror(true) makes isMirror() return false. Before any call, isMirror() is
     * true from the constructor.
     */
    public void setRemoteCameraMirror(boolean mirror) {
        if (mRenderer != null) {
            DYLog.log_d(TAG, "setRemoteCameraMirror - remoteMirror = " + mirror);
            mRenderer.setRemoteCameraMirror(mirror);
        }
        mRemoteMirror = !mirror;
    }

    private boolean mRemoteMirror;
    private boolean mOutputRawCameraData;

    public boolean isMirror() {
        return mRemoteMirror;
    }

    /**
     * Only 0, 5 and 3 change flags: 0 clears beauty and filter, 5 sets beauty and clears filter, 3
     * sets filter and clears beauty. Any other type leaves both unchanged; the face/eye and
     * sticker bits are never touched here.
     */
    public void setFunctionDot(int type) {
        if (type == 0) {
            if (mBeautyType) {
                mBeautyType = false;
            }
            if (mFilterType) {
                mFilterType = false;
            }
        } else if (type == 5) { //美颜
            mBeautyType = true;
            mFilterType = false;
        } else if (type == 3) {
            mFilterType = true;
            mBeautyType = false;
        }
    }

    public void setFilter(int type, String resourcePath) {
        DYLog.log_d(TAG, "setFilter - type = " + type + ", resourcePath = " + resourcePath);
        // Type 0 also resets exposure compensation to 50 before the flags and renderer are
        // updated.
        if (type == 0) {
            CameraProxy.getInstance().setExposureCompensation(50);
        }
        setFunctionDot(type);
        if (mRenderer != null) {
            mRenderer.setFilter(type, resourcePath);
        }
    }

    /**
     * Same flow as the two-argument overload, without a resource path.
     */
    public void setFilter(int type) {
        DYLog.log_d(TAG, "setFilter - type = " + type);
        if (type == 0) {
            CameraProxy.getInstance().setExposureCompensation(50);
        }
        setFunctionDot(type);
        if (mRenderer != null) {
            mRenderer.setFilter(type);
        }
    }

    public void setFilterValues(int[] value) {
        DYLog.log_d(TAG, "setFilterValues - values = " + value);
        if (mRenderer != null) {
            mRenderer.setFilterValues(value);
        }
    }

    /**
     * Stored even when null, which makes the getters return 0; the renderer only ever receives
     * non-null configurations.
     */
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        DYLog.log_d(TAG, "setVideoConfiguration - videoConfiguration = " + videoConfiguration);
        mVideoConfiguration = videoConfiguration;
        if (mRenderer != null && videoConfiguration != null) {
            mRenderer.setVideoConfiguration(videoConfiguration);
        }
    }

    /**
     * Type 6 also sets the face/eye bit reported by getFunctionDot, even when there is no
     * renderer.
     */
    public void enableFilter(int type) {
        DYLog.log_d(TAG, "enableFilter - type = " + type);
        if (type == 6) {
            mFaceEyeType = true;
        }
        if (mRenderer == null) {
            return;
        }
        mRenderer.enableFilter(type);
    }

    public void disableFilter(int type) {
        DYLog.log_d(TAG, "disableFilter - type = " + type);
        if (type == 6) {
            mFaceEyeType = false;
        }
        if (mRenderer == null) {
            return;
        }
        mRenderer.disableFilter(type);
    }

    public DYGLRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Returns CameraProxy's result for the requested compensation value.
     */
    public boolean setExposureCompensation(int value) {
        DYLog.log_d(TAG, "setExposureCompensation : " + value);
        return CameraProxy.getInstance().setExposureCompensation(value);
    }

    /**
     * Touch coordinates are in surface pixels with the origin at top-left and are turned into
     * focus and exposure areas using the size saved in surfaceChanged. Any running autofocus is
     * cancelled before the new areas are applied, and the caller's callback is invoked only if
     * non-null.
     */
    public void setFocusMetering(final MotionEvent event, final AutoFocusCallback callback) {
        DYLog.log_d(TAG, "setFocusMetering : " + event);
        //只要某个控件影响到了相机，需要对手势做频率的限制
        if (!DYUtils.isFast(1000L)) {
            return;
        }
        CameraInfoBean bean = CameraProxy.getInstance().getCameraInfor();
        //(events.x, events.y)左上角即为原点，单位为像素，按照surface的宽高映射到对焦区域
        DYLog.log_d(TAG, "setFocusMetering : eventx=" + event.getX() + ", eventy=" + event.getY()
                + "sw=" + mSurfaceViewWith + ", sh=" + mSurfaceViewHeight + ", bean=" + bean.toString());
        ArrayList<Camera.Area> focusList = AndroidCameraUtils.getFocusAreas(bean, event.getX(), event.getY(), mSurfaceViewWith, mSurfaceViewHeight);
        ArrayList<Camera.Area> exposureList = AndroidCameraUtils.getExposureAreas(bean, event.getX(), event.getY(), mSurfaceViewWith, mSurfaceViewHeight);
        CameraProxy.getInstance().cancelAutoFocus();
        CameraProxy.getInstance().setFocusMetering(focusList, exposureList, new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (callback != null) {
                    callback.onAutoFocus(success, camera);
                }
            }
        }, true);
    }

    /**
     * Marks the surface as created before opening the camera. A -1 from openCameraDevice stops
     * here, so the handler gets no open-success message and the listener no onSurfaceCreated.
     */
    public void onSurfaceCreate() {
        mSurfaceCreated = true;
        if (openCameraDevice() == -1) {
            return;
        }
        if (mHandler != null) {
            // 3: 通知handler开始预览
            mHandler.sendMessage(mHandler.obtainMessage(DYGLCameraViewHandler.MSG_CAMERA_OPEN_SUCCESS));
        }
        if (mListener != null) {
            mListener.onSurfaceCreated();
        }
    }

    /**
     * Only records the state for isRemoteVideoFrame.
     */
    public void onSurfaceChanged() {
        mSurfaceChanged = true;
    }

    /**
     * The camera info is read before focusing so the listener gets the active camera's id; it is
     * skipped when the info is null.
     */
    public void cameraPreviewFinished() {

        CameraInfoBean bean = CameraProxy.getInstance().getCameraInfor();
        //预览开始时进行一次自动对焦
        CameraProxy.getInstance().cancelAutoFocus();
        autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                DYLog.log_d(TAG, "startup autoFocus=" + success);
            }
        });
        if (mListener != null && bean != null) {
            mListener.onCameraPreview(bean.getCameraID());
        }
    }

    /**
     * Stops and releases any open camera first so the device can be opened again. A -1 from the
     * camera-service check is only reported to the listener and opening still goes ahead. An
     * exception is reported to the listener and to the QOS listener as message 10, and -1 is
     * returned.
     */
    private int openCameraDevice() {
        try {
            CameraProxy.getInstance().stopPreview();
            CameraProxy.getInstance().releaseCamera();
            int ret = AndroidCameraUtils.checkCameraService(mContext);
            if (ret == -1) {
                if (mListener != null) {
                    mListener.onCameraOpenFailed("AndroidCameraUtils checkCameraService failure!");
                }
            }
            mCameraID = CameraProxy.getInstance().openCamera();
            return mCameraID;
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onCameraOpenFailed("openCameraDevice CameraException : " + e.toString());
            }
            if (mQOSListener != null) {
                mQOSListener.onMessage(10, 0);
            }
            DYLog.log_e(TAG, "" + e.toString());
            return -1;
        }
    }

    protected boolean mFixPreviewResolution = false;

    /**
     * Applies only without PBO support and when MagicFilterParam allows a fixed preview, and only
     * when the value actually changes. Either way it restarts at 368x640, 20 fps, full screen,
     * i.e. portrait with the front camera.
     */
    public void setFixPreviewResolution(boolean fix) {
        if (!isPBOSupported()) {
            if (MagicFilterParam.isMagicPreviewFix() && fix != mFixPreviewResolution) {
                mFixPreviewResolution = fix;
                final VideoConfiguration vc = new VideoConfiguration.Builder().setSize(368, 640).setFps(20).build();
                restartPreview(vc, true);
            }
        }
    }

    /**
     * True only with a renderer, GLES 3.0 support and a model not listed by DeviceLibrary as
     * low-end.
     */
    public boolean isPBOSupported() {
        if (mRenderer == null) return false;
        boolean result = mRenderer.isGLES30Supported();
        return result && !DeviceLibrary.isLowEndDevice(Build.MODEL);
    }

    /**
     * 判断是否可以开启远端画面
     * 1、GlSufaceView创建后
     * 2、GlSufaceView大小改变后
     */
    public boolean isRemoteVideoFrame() {
        return mSurfaceCreated && mSurfaceChanged;
    }

    /**
     * Runs on the GL thread and checks the callback at run time, since stopDataOutput may have
     * cleared it by then.
     */
    public void setRemoteVideoPositionForVideo(final float offsetx, final float offsety, final float w, final float h) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mVoipViewCallback != null) {
                    mVoipViewCallback.setRemoteVideoPositionForVideo(offsetx, offsety, w, h);
                }
            }
        });
    }

    public void setRemoteVideoPositionForPreview(final float offsetx, final float offsety, final float w, final float h, final int orentation) {
    }

    /**
     * Like setRemoteVideoPositionForVideo, this and the two toggles are forwarded on the GL thread
     * and ignored while no view callback is set.
     */
    public void setPreviewSmallWindow(final int surfaceWidth, final int surfaceHeight, final float offsetx, final float offsety, final float w, final float h) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mVoipViewCallback != null) {
                    mVoipViewCallback.setPreviewSmallWindow(surfaceWidth, surfaceHeight, offsetx, offsety, w, h);
                }
            }
        });
    }

    public void toggleVideoWindow() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mVoipViewCallback != null) {
                    mVoipViewCallback.toggleVideoWindow();
                }
            }
        });
    }

    public void togglePreviewWindow() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mVoipViewCallback != null) {
                    mVoipViewCallback.togglePreviewWindow();
                }
            }
        });
    }

    private DYVoipViewCallback mVoipViewCallback;
    private DYVoipRawDataCallback mVoipRawDataCallback;

    /**
     * 开启手机端推流
     *
     * @param width  GL 输出的宽
     * @param height GL 输出的高
     * @return 返回GL显示适配的矩形，确定像素的坐标该如何使用
     */
    public Rect startDataOutput(boolean abandonBuffers, boolean videoData, int width, int height, DYVoipViewCallback callback, DYVoipRawDataCallback dataCallback) {
        DYLog.log_d(TAG, "startDataOutput : rawYUV = " + abandonBuffers + ", outputTexture = " + videoData
                + ", width = " + width + ", height = " + height + ", callback = " + callback + ", dataCallback = " + dataCallback);
        // An all-zero rect means output was not started: bad output size, missing or non-positive
        // camera preview size, missing or non-positive video size, or a null callback for the
        // chosen path.
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = 0;
        rect.bottom = 0;
        if (width <= 0 || height <= 0) {
            return rect;
        }
        if (mCameraConfiguration == null || mCameraConfiguration.previewWidth <= 0 || mCameraConfiguration.previewHeight <= 0) {
            //错误的相机参数
            return rect;
        }
        if (mVideoConfiguration == null || mVideoConfiguration.getWidth() <= 0 || mVideoConfiguration.getHeight() <= 0) {
            //错误的视频参数
            return rect;
        }

        //是否支持pbo读取
        boolean pboSupported = isPBOSupported();
        // Raw path: camera preview bytes go to the data callback from update(), and the rect is
        // the camera preview size. Example: a 1280x720 preview yields (0,0,1280,720).
        if (abandonBuffers) {
            mVoipRawDataCallback = dataCallback;
            if (mVoipRawDataCallback == null) {
                return rect;
            }
            mOutputRawCameraData = true;
            rect.right = mCameraConfiguration.previewWidth;
            rect.bottom = mCameraConfiguration.previewHeight;
        } else if (!videoData && !pboSupported) {
            mVoipRawDataCallback = dataCallback;
            if (mVoipRawDataCallback == null) {
                return rect;
            }
            mOutputRawCameraData = true;
            rect.right = mCameraConfiguration.previewWidth;
            rect.bottom = mCameraConfiguration.previewHeight;
        } else {
            // GL path: the renderer gets the view callback and output is started on the GL thread
            // with the requested size and the video size; the rect is the requested size, e.g.
            // 720x1280 gives (0,0,720,1280).
            mVoipViewCallback = callback;
            if (mVoipViewCallback == null) {
                return rect;
            }
            if (mRenderer != null) {
                mRenderer.setVoipViewCallback(mVoipViewCallback);
            }

            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mVoipViewCallback != null) {
                        mVoipViewCallback.startDataOutput(videoData, width, height, mVideoConfiguration.getWidth(), mVideoConfiguration.getHeight());
                    }
                }
            });

            rect.right = width;
            rect.bottom = height;
        }
        return rect;
    }

    /**
     * 关闭手机端推流
     */
    public void stopDataOutput() {
        // Everything runs on the GL thread, so it is ordered after any queued startDataOutput.
        // mOutputRawCameraData stays set, but update() finds a null raw callback and delivers
        // nothing.
        DYLog.log_d(TAG, "stopDataOutput");
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    mRenderer.setVoipViewCallback(null);
                }
                if (mVoipViewCallback != null) {
                    mVoipViewCallback.stopDataOutput();
                }
                mVoipRawDataCallback = null;
                mVoipViewCallback = null;
            }
        });
    }

    /**
     * Forwarded on the GL thread only while a view callback is set.
     */
    public void setPKingImagePath(final String path) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mVoipViewCallback != null) {
                    mVoipViewCallback.setPKingImagePath(path);
                }
            }
        });
    }

    public void adjustVbr(final int vbr) {
        DYLog.log_d(TAG, "adjustVbr : " + vbr);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    mRenderer.adjustVoipVbr(vbr);
                }
            }
        });
    }

    /**
     * isReset is only logged; the values go to the renderer under parameter group 6.
     */
    public void setFaceParamNew(int[] param, boolean isReset) {
        DYLog.log_d(TAG, "setFaceParamNew - delay = " + isReset);
        if (mRenderer == null) {
            return;
        }
        mRenderer.setParams(6, param);
    }

    /**
     * The single value is wrapped in a one-element array for parameter group 4.
     */
    public void setStretchLegParam(int param, boolean isReset) {
        DYLog.log_d(TAG, "setStretchLegParam - delay = " + isReset);
        if (mRenderer == null) {
            return;
        }
        mRenderer.setParams(4, new int[]{param});
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from an AndroidCamera are handled, and the argument is cast to the
        // preview byte array. Dimensions come from the proxy's current camera info.
        if (o instanceof AndroidCamera) {
            CameraInfoBean bean = CameraProxy.getInstance().getCameraInfor();
            // Uses the sensor orientation from the system camera info; -1 means that lookup
            // failed.
            int rotation = getCameraRotate(bean.getCameraID());
            // 获取不到旋转信息时，使用预览方向
            if (rotation == -1) {
                rotation = bean.getPreviewOrientation();
            }

            // The raw callback receives the same array before the renderer does.
            if (mOutputRawCameraData) {
                if (mVoipRawDataCallback != null) {
                    mVoipRawDataCallback.onRawCameraPreview((byte[]) arg, bean.getPreviewWidth(), bean.getPreviewHeight(), rotation);
                }
            }
            if (mRenderer != null) {
                mRenderer.updateYUV((byte[]) arg, bean.getPreviewWidth(), bean.getPreviewHeight(), rotation);
            }
        }
    }

    /**
     * Sensor orientation from Camera.getCameraInfo, kept in 0..359 by the modulo; an invalid id or
     * other exception yields -1.
     */
    public static int getCameraRotate(int cameraId){
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return  info.orientation % 360;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 设置贴图特效
     *
     * @param name     贴图的标志名称
     * @param callback 错误回调
     */
    public void setStickerEffect2(final String name, final String path, final long versions, final long vcodes, DYFaceEffectCallback callback) {
        DYLog.log_d(TAG, "setStickerEffect2 : effectName = " + name);
        // The sticker bit is set before the renderer call and only when a renderer exists;
        // otherwise the error goes to the callback, or is logged when there is none.
        if (mRenderer != null) {
            mStickType = true;
            mRenderer.setEffectFilters2(name, path, versions, vcodes, callback);
        } else {
            if (callback != null) callback.onError(new Exception("mRenderer is null"), "mRenderer is null");
            if (callback == null) DYLog.e(TAG, "setStickerEffect2 --> callback is null");
        }
    }

    /**
     * 取消贴图特效
     */
    public void stopStickerEffect2() {
        DYLog.log_d(TAG, "stopStickerEffect2");
        // The sticker bit is cleared only when a renderer exists.
        if (mRenderer != null) {
            mStickType = false;
            mRenderer.stopStickerEffect2();
        }
    }


    /**
     * 设置贴图特效
     *
     * @param name     贴图的标志名称
     * @param callback 错误回调
     */
    public void setStickerEffect(final String name, final String path, final long versions, final long vcodes, DYFaceEffectCallback callback) {
        DYLog.log_d(TAG, "setStickerEffect : effectName = " + name);
        // Same flow as setStickerEffect2, through the renderer's setEffectFilters.
        if (mRenderer != null) {
            mStickType = true;
            mRenderer.setEffectFilters(name, path, versions, vcodes, callback);
        } else {
            if (callback != null) callback.onError(new Exception("mRenderer is null"), "mRenderer is null");
            if (callback == null) DYLog.e(TAG, "setStickerEffect --> callback is null");
        }
    }

    /**
     * 取消贴图特效
     */
    public void stopStickerEffect() {
        DYLog.log_d(TAG, "stopStickerEffect");
        // Same as stopStickerEffect2, through the renderer's stopStickerEffect.
        if (mRenderer != null) {
            mStickType = false;
            mRenderer.stopStickerEffect();
        }
    }

    public void stopPreview() {
        CameraProxy.getInstance().stopPreview();
    }

    public void setFaceDetectCallback(IFaceDetectCallback callback) {
        if (mRenderer != null) {
            mRenderer.setFaceDetectCallback(callback);
        }
    }

    public void setFaceTrackerModelPath(String path) {
        DYLog.log_d(TAG, "setFaceTrackerModelPath : " + path);
        // One package path supplies both face models, loaded in turn into DYBeautyUnity without
        // needing the renderer.
        DYBeautyUnity.dyLoadAIModelFromPackage(path, DYBeautyConstants.AI_TYPE_FACE_MODEL);
        DYBeautyUnity.dyLoadAIModelFromPackage(path, DYBeautyConstants.AI_TYPE_FACE_DETECT_MODEL);
    }


    public void setStretchLegModelPath(String path) {
        DYLog.log_d(TAG, "setStretchLegModelPath : " + path);
        DYBeautyUnity.dyLoadAIModelFromPackage(path, DYBeautyConstants.AI_TYPE_LEG_MODEL);
    }

    public void setMeiZhuangModelPath(String path) {
        DYLog.log_d(TAG, "setMeiZhuangModelPath : " + path);
        if (mRenderer == null) {
            return;
        }
        mRenderer.setMeiZhuangModelPath(path);
    }

    public void setMeiZhuangParams(int value[]) {
        DYLog.log_d(TAG, "setMeiZhuangParams - value = " + value);
        if (mRenderer == null) {
            return;
        }
        // Values go to the renderer under parameter group 7.
        mRenderer.setParams(7, value);
    }

    /**
     * Capture runs on the GL thread, where the renderer's GL state can be read.
     */
    public void captureBitmap(final IViewCallback callback) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    mRenderer.captureBitmap(callback);
                }
            }
        });
    }

    /**
     * 设置水印内容
     */
    public void setWaterMark(WatermarkBean watermarkBean) {
        if (mRenderer != null) {
            mRenderer.setWaterMark(watermarkBean);
        }
    }

    public void setTextMark(List<WatermarkBean> marks) {
        if (mRenderer != null) {
            mRenderer.setTextMark(marks);
        }
    }

    /**
     * 设置RGBA帧数据监听，backToCache时回调上一帧缓存的数据
     */
    public void setDataListener(DataListener listener) {
        // The frame callback is installed only if a renderer exists; the listener field is set
        // regardless and read at each frame, so replacing it later redirects delivery.
        mDataListener = listener;
        if (mRenderer != null) {
            mRenderer.SetFrameDataCallback(new DYGLRenderer.FrameDataCallback() {
                @Override
                public void onFrameData(ByteBuffer buffer, int start, int end, int width, int height, boolean backToCache) {

                    // backToCache replays the last stored frame, and only if one exists with
                    // positive size and dimensions.
                    if (backToCache) {
                        if (mFrameData != null && mFrameDataSize > 0 &&
                                mFrameDataWidth > 0 && mFrameDataHeight > 0
                                && mDataListener != null) {
                            mDataListener.rgbaData(mFrameData, mFrameDataSize, mFrameDataWidth, mFrameDataHeight);
                        }
                        return;
                    }

                    // Byte count is end minus start; a null buffer or a count of zero or less
                    // delivers nothing.
                    int size = end - start;
                    if (buffer == null || size <= 0) {
                        return;
                    }

                    if (mDataListener != null) {
                        // The array is reused while the byte count stays the same. Example:
                        // 720x1280 RGBA is 3686400 bytes; the first frame allocates, later frames
                        // of that size refill the same array.
                        if (size != mFrameDataSize) {
                            mFrameData = new byte[size];
                        }
                        buffer.get(mFrameData);
                        // clear() resets position and limit so the buffer can be filled again.
                        buffer.clear();
                        mDataListener.rgbaData(mFrameData, size, width, height);
                        // The cache is updated only after delivery, so a listener exception leaves
                        // it on the previous frame.
                        mFrameDataSize = size;
                        mFrameDataWidth = width;
                        mFrameDataHeight = height;
                    }
                }
            });
        }
    }

    /**
     * 设置美颜前和美颜后的显示状态
     *
     * @param show 是否显示原始画面
     */
    public void showOriginal(final boolean show) {
        // Toggled on the GL thread, next to the renderer's drawing.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    mRenderer.showOriginal(show);
                }
            }
        });
    }

    public void setGestureModelPath(String path) {
        DYLog.log_d(TAG, "setGestureModelPath : " + path);
        // Loaded into DYBeautyUnity directly, without the renderer.
        DYBeautyUnity.dyLoadAIModelFromPackage(path, DYBeautyConstants.AI_TYPE_GESTURE_MODEL);
    }

    public void addGestureAnimation(Map<Integer, String> path, DYGLGestureCallback listener) {
        if (mRenderer != null) {
            mRenderer.addGestureAnimation(path, listener);
        }
    }

    public void removeGestureAnimation() {
        if (mRenderer != null) {
            mRenderer.removeGestureAnimation();
        }
    }

    /**
     * rgbaData gets the array and byte count from setDataListener's frame callback; the array can
     * be refilled with later frames of the same size.
     */
    public interface DataListener {
        void yuvData(byte[] yuv, int length, int width, int height, int orientation);
        void rgbaData(byte[] rgba, int length, int width, int height);
    }

    /**
     * Always 0; per-frame rotation is computed in update() through getCameraRotate.
     */
    @Override
    public int getCameraRotation() {
        return 0;
    }

    /**
     * The view itself is the surface.
     */
    @Override
    public View getSurfaceView() {
        return this;
    }
}
