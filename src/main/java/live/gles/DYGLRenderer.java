/*
 * Renders camera NV21 frames through a chain of GL filters and the DYBeautyUnity effect SDK onto a
 * GLSurfaceView, and sends the same output either to a recorder or to a pixel read-back callback.
 * updateYUV stores each frame under mDataSyncLock and requests a render. onDrawFrame then uploads
 * the frame to a texture, applies the SDK items held in mItemArrays using values from
 * mFilterParams, and passes the result on to the screen, snapshot, encoder and watermark stages.
 * Most setters that create or destroy GL objects or SDK items queue that work with queueEvent so
 * it runs on the GL thread, while plain parameter fields are written directly from the caller.
 * Surface callbacks arrive as created, changed, then draw; a new EGL context tears everything down
 * and rebuilds it, and a background thread can keep output flowing while mBackground is set.
 */
package live.gles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.dy.beautysdk.DYBeautyUnity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import live.DYGLCameraView;
import live.DYGLCameraViewHandler;
import live.DYLog;
import live.DYVoipViewCallback;
import live.IFaceDetectCallback;
import live.bean.FilterParams;
import live.bean.WatermarkBean;
import live.callback.IViewCallback;
import live.common.camera.AndroidCameraUtils;
import live.common.camera.CameraProxy;
import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.common.controller.video.TextureCameraProcessor;
import live.gles.common.DYGLCameraYUVFilter;
import live.gles.common.DYGLCaptureFilter;
import live.gles.common.DYGLRemoteMirrorFilter;
import live.gles.common.DYGLScreenFilter;
import live.gles.common.DYGLTextmarkFilter;
import live.gles.common.DYGLTransformsFilter;
import live.gles.common.DYGLWatermarkFilter;
import live.gles.common.DYGLYUVFilter;
import live.gles.decorate.DYFaceEffectCallback;
import live.gles.gesture.DYGLGestureCallback;
import live.gles.utils.FilterUtils;
import live.gles.utils.GLESUtils;
import live.utils.MagicFilterParam;

public class DYGLRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "DYGLRenderer";
    private Context mContext;
    private DYGLCameraView mDYGLCameraView;
    private DYGLScreenFilter mScreenFilter;
    private DYGLCameraYUVFilter mCameraFilter;
    private DYGLTransformsFilter mTransformsFilter;
    private DYGLRemoteMirrorFilter mRemoteMirrorFilter;
    private DYGLCaptureFilter mCaptureFilter;
    private DYGLWatermarkFilter mWaterFilter;
    private DYGLTextmarkFilter mTextmarkFilter;
    private DYGLYUVFilter mYUVFilter;
    private SurfaceTexture mSurfaceTexture;
    /**
     * -1 means no external OES texture exists; onDrawFrame skips while it is -1, and
     * createSurfaceTexture and the teardown paths reset it.
     */
    private int mSurfaceTextureId = -1;
    /**
     * Holds the SurfaceTexture transform; it is created as an identity matrix on the first drawn
     * frame and set back to null by release and by camera switching.
     */
    private float[] mTexMtx = null;
    /**
     * Effect values written by the setters from caller threads and read on the GL thread by
     * prepareParams every frame; each setter recreates it if it is null.
     */
    private volatile FilterParams mFilterParams;
    /**
     * One SDK item handle per INDEX_ slot, with -1 meaning no item; only slots 1 to 7 are ever
     * written, and the whole array is passed to dyDualInputToTexture on each frame.
     */
    private volatile int[] mItemArrays = new int[9];
    private int mSurfaceViewWidth, mSurfaceViewHeight;
    private boolean mGLES30Supported;
    /**
     * Gate for onDrawFrame: updateYUV or a successful cameraStartPreview sets it, and surface
     * creation, teardown, release and camera switching clear it.
     */
    private boolean mCanDraw = false;
    /**
     * True once the recorder has been given the current EGL context; it is cleared whenever the
     * surface or context is recreated, so the next recorded frame shares the context again.
     */
    private boolean mInitEncoderContext = false;
    /**
     * Last context seen in onSurfaceCreated, compared with the current one to detect that GL
     * objects from an earlier context are gone.
     */
    private EGLContext mEGLContext;
    private CameraInfoBean mCameraInfoBean;
    private DYGLCameraViewHandler mDYGLCameraViewHandler;
    private VideoConfiguration mVideoConfiguration;
    private TextureCameraProcessor mRecorder;
    private BackgroundFrameThread mFrameThread;
    /**
     * Texture most recently sent to the encoder in the foreground; the background thread re-sends
     * it.
     */
    private int mLastTextureId;
    private boolean mBackground;
    private String mResourcePath;
    /**
     * Last type accepted by setFilter; it suppresses repeated calls and decides how
     * setFilterValues reads its array, and release sets it to -1.
     */
    private volatile int mFilterType;

    private DYVoipViewCallback mVoipViewCallback;
    private WatermarkBean mWatermarkBean;
    private List<WatermarkBean> mTextMarkBeanList;

    /**
     * Slot indices into mItemArrays; the same numbers are passed to dyDestroyItem when a slot is
     * cleared.
     */
    private static final int INDEX_MEIYAN = 1;
    private static final int INDEX_LVJING = 2;
    private static final int INDEX_MEIZHUANG = 3;
    private static final int INDEX_MEIXING = 4;
    private static final int INDEX_TIEZHI = 5;
    private static final int INDEX_LEG = 6;
    private static final int INDEX_GESTURE = 7;
    private FrameDataCallback mFrameDataCallback = null;
    private PixelsReader mPixelsReader;
    /**
     * Forwards each PBO read-back to the frame-data callback with backToCache false, unlike the
     * background thread, which sends a null buffer with true.
     */
    public PixelsReader.Callback mPixelsReaderCallback = new PixelsReader.Callback() {
        @Override
        public void callback(ByteBuffer bb, int start, int end, int width, int height) {
            if (mFrameDataCallback != null) {
                mFrameDataCallback.onFrameData(bb, start, end, width, height, false);
            }
        }
    };

    /**
     * One-shot request set by captureBitmap and consumed by the next frame that onDrawFrame draws
     * in full.
     */
    private boolean mCaptureBitmap = false;
    private IViewCallback mCallback = null;
    /**
     * While true, onDrawFrame returns before touching any frame data; only switchCamera sets or
     * clears it.
     */
    private boolean mIsSwitchCamera = false;
    private boolean mIsShowOriginal = false;
    /**
     * Guards the NV21 fields so updateYUV cannot swap the buffer or its size while onDrawFrame is
     * uploading it.
     */
    private Object mDataSyncLock = new Object();
    /**
     * Latest frame from updateYUV, held by reference to the caller's array.
     */
    private volatile byte[] mNV21Bytes = null;
    /**
     * Renderer-owned copy of the latest frame, uploaded by the camera filter; it is reallocated
     * only when the frame length changes.
     */
    private volatile byte[] mCameraNv21Byte = null;
    private volatile int mNV21Width = 0;
    private volatile int mNV21Height = 0;
    private volatile int mNV21Rotation = 0;

    private IFaceDetectCallback mFaceDetectCallback;

    /**
     * Registers this object as the view's renderer with a GLES 2 context in render-when-dirty
     * mode, so a frame is drawn only after requestRender. The filters are only constructed here;
     * their GL setup waits for handleSurfaceCreate on the GL thread. Every item slot starts at -1.
     */
    public DYGLRenderer(Context context, DYGLCameraView mGLSurface) {
        this.mContext = context;
        this.mDYGLCameraView = mGLSurface;
        this.mDYGLCameraView.setEGLContextClientVersion(2);
        this.mDYGLCameraView.setRenderer(this);
        this.mDYGLCameraView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mScreenFilter = new DYGLScreenFilter();
        mCameraFilter = new DYGLCameraYUVFilter();
        mTransformsFilter = new DYGLTransformsFilter();
        mRemoteMirrorFilter = new DYGLRemoteMirrorFilter();
        mCaptureFilter = new DYGLCaptureFilter();
        mWaterFilter = new DYGLWatermarkFilter();
        mTextmarkFilter = new DYGLTextmarkFilter();
        mYUVFilter = new DYGLYUVFilter();
        mFilterParams = new FilterParams();
        Arrays.fill(mItemArrays, -1);
        DYBeautyUnity.dySetup(null);
        // Maps the SDK's face point from frame coordinates to view pixels. It refocuses the camera
        // there only when a face was found, and reports the point to mFaceDetectCallback in every
        // case.
        DYBeautyUnity.dySetFaceDetectListener(new com.dy.beautysdk.IFaceDetectCallback() {
            @Override
            public void onDetectedFace(boolean result, int y, int x, int code, int width, int height, boolean landscape, boolean previewFlip) {
                // Scales frame coordinates to view pixels; for example a 1080x1920 view and a
                // 720x1280 frame give a scale of 1.5 on both axes.
                float scaleX = 1.0f * mSurfaceViewWidth / width;
                float scaleY = 1.0f * mSurfaceViewHeight / height;
                int offsetX;
                int offsetY;
                // In landscape the frame axes match the view axes; Y is inverted, and with
                // previewFlip X is inverted as well.
                if (landscape) {
                    offsetX = (int) (x * scaleX);
                    offsetY = (int) (y * scaleY);
                    if (previewFlip) {
                        offsetX = mSurfaceViewWidth - offsetX;
                        offsetY = mSurfaceViewHeight - offsetY;
                    } else {
                        offsetY = mSurfaceViewHeight - offsetY;
                    }
                } else {
                    // In portrait the axes swap: the argument named y drives view X and the one
                    // named x drives view Y. With scale 1.5, no flip, y=300 and x=400, this gives
                    // X = 1080 - 450 = 630 and Y = 600.
                    if (previewFlip) {
                        offsetX = (int) (y * scaleX);
                        offsetY = (int) (mSurfaceViewHeight - x * scaleY);
                    } else {
                        offsetX = (int) (mSurfaceViewWidth - y * scaleX);
                        offsetY = (int) (x * scaleY);
                    }
                }
                // Focus and metering areas are computed around the mapped point using the view
                // size and the camera's current info.
                if (result) {
                    CameraInfoBean mCameraInfoBean = CameraProxy.getInstance().getCameraInfor();
                    ArrayList<Camera.Area> focusAreas = AndroidCameraUtils.getFocusAreas(mCameraInfoBean, offsetX, offsetY, mSurfaceViewWidth, mSurfaceViewHeight);
                    ArrayList<Camera.Area> meteringAreas = AndroidCameraUtils.getExposureAreas(mCameraInfoBean, offsetX, offsetY, mSurfaceViewWidth, mSurfaceViewHeight);
                    CameraProxy.getInstance().setFocusMetering(focusAreas, meteringAreas, null, false);
                }
                if (mFaceDetectCallback != null) {
                    mFaceDetectCallback.onDetectedFace(result, offsetX, offsetY, code);
                }
            }
        });
    }

    /**
     * Without a handler the surface-create, surface-change and preview-finished messages are
     * silently skipped.
     */
    public void setHandler(DYGLCameraViewHandler handler) {
        mDYGLCameraViewHandler = handler;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DYLog.log_d(TAG, "onSurfaceCreated");
        // Re-applied on every creation because a new EGL context starts with default GL state.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mGLES30Supported = isSupportGLES30();
        MagicFilterParam.initMagicFilterParam(gl);

        // A different context means textures, filters and PBOs from the old one are invalid, so
        // they are torn down and the recorder must be given the new context. mEGLContext starts as
        // null, so this branch runs on the first creation as well.
        EGLContext mEGLContextNew = EGL14.eglGetCurrentContext();
        if (mEGLContextNew != mEGLContext) {
            handleSurfaceDestory();
            mInitEncoderContext = false;
        }
        mEGLContext = mEGLContextNew;
        // Creates a fresh OES texture and SurfaceTexture, then initializes every filter on this
        // context.
        createSurfaceTexture();
        handleSurfaceCreate();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        DYLog.log_d(TAG, "onSurfaceChanged");
        // 设置视窗大小及位置
        GLES20.glViewport(0, 0, width, height);
        mSurfaceViewWidth = width;
        mSurfaceViewHeight = height;
        // A square surface counts as portrait and sends 0.
        if (width > height) {
            //横屏
            DYBeautyUnity.dySetScreenOrientation(1);
        } else {
            //竖屏
            DYBeautyUnity.dySetScreenOrientation(0);
        }
        // Resizes every filter to the new view size before the handler is told about the change.
        handleSurfaceChange();
        if (mDYGLCameraViewHandler != null) {
            mDYGLCameraViewHandler.sendMessage(mDYGLCameraViewHandler.obtainMessage(DYGLCameraViewHandler.MSG_RENDER_SURFACE_CHANGE));
        }
    }

    public void onSurfaceDestory() {
        handleSurfaceDestory();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until a SurfaceTexture exists and the surface has a non-zero size.
        if (mSurfaceTexture == null || mSurfaceTextureId == -1 || mSurfaceViewWidth == 0 || mSurfaceViewHeight == 0) {
            return;
        }
        if (!mCanDraw) {
            return;
        }
        // Frames are dropped during a camera switch until switchCamera(false) is called.
        if (mIsSwitchCamera) {
            return;
        }

        int textureId;
        synchronized (mDataSyncLock) {
            // Checked inside the lock so that teardown, which nulls the frame and zeroes its size,
            // is seen consistently.
            if (mNV21Bytes == null || mNV21Width == 0 || mNV21Height == 0) {
                return;
            }
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
            if (mTexMtx == null) {
                mTexMtx = GLESUtils.createIdentityMtx();
            }
            // Latches the newest SurfaceTexture image and reads its transform, which the camera
            // filter then uses; this must run on the GL thread that owns the texture.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMtx);

            // A missing camera, or a facing other than front or back, ends the frame after the
            // screen has already been cleared.
            CameraInfoBean info = CameraProxy.getInstance().getCameraInfor();
            if (info == null) {
                return;
            }
            if (info.getFacing() != Camera.CameraInfo.CAMERA_FACING_FRONT && info.getFacing() != Camera.CameraInfo.CAMERA_FACING_BACK) {
                return;
            }

            // Facing and preview orientation are pushed to the SDK on every frame, so a camera
            // switch takes effect without a separate call.
            DYBeautyUnity.dySetDefaultCameraFacing(info.getFacing());
            DYBeautyUnity.dySetDefaultRotationMode(info.getPreviewOrientation());

            // The copy buffer is reused while the size stays the same; for example a 1280x720 NV21
            // frame is 1280*720*3/2 = 1382400 bytes on every frame.
            if (mCameraNv21Byte == null || mCameraNv21Byte.length != mNV21Bytes.length) {
                mCameraNv21Byte = new byte[mNV21Bytes.length];
            }
            System.arraycopy(mNV21Bytes, 0, mCameraNv21Byte, 0, mNV21Bytes.length);

            if (mCameraFilter != null) {
                // The filter uploads the copied NV21 data, rotated by mNV21Rotation, and returns
                // the texture it drew into; -1 stands in when the filter has been released.
                mCameraFilter.convertYUVToTexture(DYGLCameraYUVFilter.FORMAT_NV21,
                        mCameraNv21Byte,
                        mNV21Width, mNV21Height, mNV21Rotation);
                textureId = mCameraFilter.drawFrame(mTexMtx);
            } else {
                textureId = -1;
            }

            // In original mode the SDK is skipped and the camera texture goes on unchanged.
            // Otherwise the current params are pushed to every slot, and the SDK receives both the
            // raw NV21 bytes and the camera texture and returns a new texture.
            if (!mIsShowOriginal) {
                prepareParams();
                textureId = DYBeautyUnity.dyDualInputToTexture(mNV21Bytes, textureId, 0, mNV21Width, mNV21Height, 0, mItemArrays);
            }
        }
        // The VoIP callback gets the processed texture before the transforms, with width and
        // height swapped when the camera is not landscape: a 1280x720 preview in portrait is
        // reported as 720x1280.
        if (mVoipViewCallback != null) {
            mVoipViewCallback.pboCapture(textureId,
                    EGL14.eglGetCurrentContext(), mCameraInfoBean.isLandscape() ? mCameraInfoBean.getPreviewWidth() :
                            mCameraInfoBean.getPreviewHeight(), mCameraInfoBean.isLandscape() ? mCameraInfoBean.getPreviewHeight() :
                    mCameraInfoBean.getPreviewWidth(), mDYGLCameraView.isMirror());
        }
        // The lock is released at this point; the transforms filter produces the frame that the
        // screen, snapshot and encoder paths all start from.
        textureId = FilterUtils.drawFrameCheckNull(mTransformsFilter, textureId, null,null);
        if (mVoipViewCallback != null) {
            // The callback may return a blended preview texture; 0 or below falls back to the
            // unblended one. Only the screen uses the blend, while snapshot and encoder use
            // textureId.
            int voipViewPreviewTextureId = mVoipViewCallback.blendForPreview(textureId,
                    mTransformsFilter.getFrameWidth(), mTransformsFilter.getFrameHeight());
            FilterUtils.drawFrameCheckNull(mScreenFilter, voipViewPreviewTextureId > 0 ? voipViewPreviewTextureId : textureId, null, null);
        } else {
            FilterUtils.drawFrameCheckNull(mScreenFilter, textureId, null, null);
        }
        // 回调图片
        if (mCaptureBitmap) {
            if (mCaptureFilter != null) {
                mCaptureFilter.setCallback(mCallback);
            }
            // The snapshot comes from the transformed texture, without watermarks or VoIP
            // blending, and the flag is cleared so one request yields one frame.
            FilterUtils.drawFrameCheckNull(mCaptureFilter, textureId, null, null);
            mCaptureBitmap = false;
        }
        // 正常编码
        int encFrameId = FilterUtils.drawFrameCheckNull(mRemoteMirrorFilter, textureId, null, null);
        // encFrameId starts as the remote-mirror filter's output, so the encoded orientation
        // follows setRemoteCameraMirror independently of the local screen mirror.
        if (mVoipViewCallback != null) {
            encFrameId = mVoipViewCallback.onDrawEncoderPre(encFrameId);
        }
        // With a frame-data callback set, the frame is converted by the YUV filter and read back
        // through PBOs, and the recorder path is not used.
        if (mFrameDataCallback != null) {
            if (mVideoConfiguration != null && mVoipViewCallback != null) {
                encFrameId = mVoipViewCallback.blendForEncoder(encFrameId, mVideoConfiguration.getWidth(), mVideoConfiguration.getHeight());
            }
            encFrameId = drawWaterMarks(encFrameId); // draw watermarks
            FilterUtils.drawFrameCheckNull(mYUVFilter, encFrameId, null, null);
            // The first frame only allocates PBOs at the YUV filter's size and delivers nothing;
            // later frames read from that filter's current FBO. After surfaceDestory drops the
            // reader, the next frame again only allocates.
            if (mPixelsReader == null) {
                mPixelsReader = new PixelsReader();
                mPixelsReader.initPBOs(mYUVFilter.mFrameWidth, mYUVFilter.mFrameHeight);
            } else {
                mPixelsReader.readPixelsFromPBO(mYUVFilter.getCurrentFbo(), mPixelsReaderCallback);
            }
        } else {
            drawSurfaceToEncoder(encFrameId);
        }
    }

    /**
     * Receives read-back pixels, with start and end as given by PixelsReader. From the background
     * thread it is called with a null buffer, zeros and backToCache true.
     */
    public interface FrameDataCallback {
        void onFrameData(ByteBuffer bb, int start, int end, int width, int height, boolean backToCache);
    }

    /**
     * Setting this switches onDrawFrame from the recorder path to the PBO path, and lets
     * startBackgroundFrame run without an active recording.
     */
    public void SetFrameDataCallback(FrameDataCallback callback) {
        mFrameDataCallback = callback;
    }

    /**
     * Frames are scheduled by updateYUV calling requestRender, not by SurfaceTexture arrivals, so
     * this does nothing.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }


    /**
     * Queued on the GL thread so that textures and filters are deleted while their context is
     * current. Unlike handleSurfaceDestory, it nulls the camera, screen, transforms and YUV
     * filters. It also resets mFilterType to -1, so a later setFilter with any other type is
     * accepted.
     */
    public void release() {

        mDYGLCameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mCanDraw = false;
                mTexMtx = null;
                mNV21Bytes = null;
                mNV21Width = 0;
                mNV21Height = 0;
                mNV21Rotation = 0;
                mSurfaceTextureId = -1;
                if (mSurfaceTexture != null) {
                    try {
                        mSurfaceTexture.release();
                    } catch (Exception e) {
                        Log.e(TAG, "" + e.toString());
                    }
                    mSurfaceTexture = null;
                }

                FilterUtils.destoryCheckNull(mCameraFilter);
                FilterUtils.destoryCheckNull(mScreenFilter);
                FilterUtils.destoryCheckNull(mTransformsFilter);
                FilterUtils.destoryCheckNull(mYUVFilter);
                FilterUtils.destoryCheckNull(mWaterFilter);
                FilterUtils.destoryCheckNull(mTextmarkFilter);

                mCameraFilter = null;
                mScreenFilter = null;
                mTransformsFilter = null;
                mFilterType = -1;
                mYUVFilter = null;
                mIsShowOriginal = false;
            }
        });
    }

    /**
     * An existing OES texture is deleted first, so the id is always -1 after this block and a new
     * texture and SurfaceTexture are always created.
     */
    private void createSurfaceTexture() {
        if (mSurfaceTextureId != -1) {
            int[] textureIds = new int[1];
            textureIds[0] = mSurfaceTextureId;
            GLES20.glDeleteTextures(1, textureIds, 0);
            mSurfaceTextureId = -1;
        }
        if (mSurfaceTextureId == -1) {
            mSurfaceTextureId = GLESUtils.getExternalOESTextureID();
            //创建SurfaceTexture 用来承载Camera捕获的数据
            mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
            mSurfaceTexture.setOnFrameAvailableListener(this);
        }
        // 通知Handler SurfaceTexture已创建
        if (mDYGLCameraViewHandler != null) {
            mDYGLCameraViewHandler.sendMessage(mDYGLCameraViewHandler.obtainMessage(DYGLCameraViewHandler.MSG_RENDER_SURFACE_CREATE));
        }
        // A new texture follows a new context, so the encoder must share it again.
        mInitEncoderContext = false;
    }

    /**
     * Called on the GL thread from onDrawFrame and also from BackgroundFrameThread. It does
     * nothing without a video configuration or an active recording.
     */
    private void drawSurfaceToEncoder(int textureId) {
        if (mVideoConfiguration == null) {
            return;
        }
        if (mRecorder != null && mRecorder.isRecording()) {
            if (mVoipViewCallback != null) {
                textureId = mVoipViewCallback.blendForEncoder(textureId, mVideoConfiguration.getWidth(), mVideoConfiguration.getHeight());
            }

            textureId = drawWaterMarks(textureId); // draw watermarks

            // The context is shared on the first recorded frame after each recreation. The second
            // argument is 0 without a VoIP callback and 50000 with one; adjustVoipVbr passes a
            // bitrate in the same position.
            if (!mInitEncoderContext) {
                if (mRecorder != null) {
                    mRecorder.updateSharedContext(EGL14.eglGetCurrentContext(), mVoipViewCallback == null ?
                            0 : 50000);
                    mInitEncoderContext = true;
                }
            }
            // Background sends must not overwrite the last foreground texture, because that
            // texture is what they re-send.
            if (!mBackground) {
                mLastTextureId = textureId;
            }

            if (mRecorder != null) {
                mRecorder.frameAvailable(textureId);
            }
        }
    }

    /**
     * Queued because the screen filter belongs to the GL thread; once release has nulled the
     * filter, this does nothing.
     */
    public void setLocalCameraMirror(final boolean mirror) {
        if (mDYGLCameraView == null) {
            return;
        }
        mDYGLCameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mScreenFilter == null) {
                    return;
                }
                mScreenFilter.changeCameraMirror(mirror);
            }
        });
    }

    public void setRemoteCameraMirror(final boolean mirror) {
        if (mDYGLCameraView == null) {
            return;
        }
        mDYGLCameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRemoteMirrorFilter != null) {
                    mRemoteMirrorFilter.changeCameraMirror(mirror);
                }
                if (mFilterParams == null) {
                    mFilterParams = new FilterParams();
                }
                // gesture_mirror is refreshed from the view's current mirror state, not from the
                // argument.
                mFilterParams.gesture_mirror = mDYGLCameraView.isMirror();
            }
        });
    }

    /**
     * Releases everything tied to the current context but keeps the filter objects, so
     * handleSurfaceCreate can initialize them again. PBOs are freed through surfaceDestory, and
     * every SDK item is destroyed.
     */
    public void handleSurfaceDestory() {
        mCanDraw = false;
        mNV21Bytes = null;
        mNV21Width = 0;
        mNV21Height = 0;
        mNV21Rotation = 0;
        mCameraNv21Byte = null;
        mSurfaceTextureId = -1;
        if (mSurfaceTexture != null) {
            try {
                mSurfaceTexture.release();
            } catch (Exception e) {
                Log.e(TAG, "" + e.toString());
            }
            mSurfaceTexture = null;
        }
        FilterUtils.destoryCheckNull(mCameraFilter);
        FilterUtils.destoryCheckNull(mScreenFilter);
        FilterUtils.destoryCheckNull(mTransformsFilter);
        FilterUtils.destoryCheckNull(mYUVFilter);
        surfaceDestory();
        FilterUtils.destoryCheckNull(mRemoteMirrorFilter);
        FilterUtils.destoryCheckNull(mCaptureFilter);
        FilterUtils.destoryCheckNull(mWaterFilter);
        FilterUtils.destoryCheckNull(mTextmarkFilter);
        DYBeautyUnity.dyDestroyAllItems();
    }

    /**
     * Runs after a new SurfaceTexture exists. Drawing stays blocked until frame data or a started
     * preview sets mCanDraw. Stored watermark and text-mark beans are re-applied because the
     * filters were reinitialized on this context.
     */
    public void handleSurfaceCreate() {
        mCanDraw = false;
        FilterUtils.initCheckNull(mDYGLCameraView, mCameraFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mScreenFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mTransformsFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mYUVFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mRemoteMirrorFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mCaptureFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mWaterFilter);
        FilterUtils.initCheckNull(mDYGLCameraView, mTextmarkFilter);
        if (mWaterFilter != null && mWatermarkBean != null) {
            mWaterFilter.setWaterMark(mWatermarkBean);
        }
        if (mTextmarkFilter != null && mTextMarkBeanList != null) {
            mTextmarkFilter.setWaterMark(mTextMarkBeanList);
        }

        if (mVoipViewCallback != null) {
            mVoipViewCallback.onAttachedToGLSurfaceView();
        }
    }

    /**
     * Camera info is read fresh on each call; without it the filters keep their previous sizes.
     * Every filter receives the same view size, camera info and video configuration.
     */
    public void handleSurfaceChange() {
        this.mCameraInfoBean = CameraProxy.getInstance().getCameraInfor();
        if (mCameraInfoBean == null) {
            return;
        }
        FilterUtils.changeCheckNull(mScreenFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mCameraFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mTransformsFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mYUVFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mRemoteMirrorFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mCaptureFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mWaterFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        FilterUtils.changeCheckNull(mTextmarkFilter, mSurfaceViewWidth, mSurfaceViewHeight, this.mCameraInfoBean, mVideoConfiguration);
        if (mVoipViewCallback != null) {
            mVoipViewCallback.onGLSurfaceViewChanged(mSurfaceViewWidth, mSurfaceViewHeight);
        }
    }

    /**
     * Camera info is read on the caller thread, then read again after startPreview on the GL
     * thread, where the SurfaceTexture is attached. Success sends MSG_CAMERA_PREVIEW_FINISHED and
     * enables drawing; any exception leaves mCanDraw false.
     */
    public void cameraStartPreview() {
        mCameraInfoBean = CameraProxy.getInstance().getCameraInfor();
        if (mDYGLCameraView == null) {
            return;
        }
        mDYGLCameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraProxy.getInstance().setSurfaceTexture(mSurfaceTexture);
                    CameraProxy.getInstance().startPreview();
                    mCameraInfoBean = CameraProxy.getInstance().getCameraInfor();
                    handleSurfaceChange();
                    if (mDYGLCameraViewHandler != null) {
                        mDYGLCameraViewHandler.sendMessage(mDYGLCameraViewHandler.obtainMessage(DYGLCameraViewHandler.MSG_CAMERA_PREVIEW_FINISHED));
                    }
                    mCanDraw = true;
                } catch (Exception e) {
                    Log.e(TAG, "" + e.toString());
                    mCanDraw = false;
                }
            }
        });
        mDYGLCameraView.requestRender();
    }

    /**
     * The duplicate check on mFilterType runs on the caller thread; item changes run on the GL
     * thread. Type 0 removes both the meiyan and lvjing items, and type 3 drops meiyan and loads
     * lvjing from resourcePath. Any other type is recorded and returns true without touching
     * items.
     */
    public boolean setFilter(int type, String resourcePath) {
        DYLog.log_d(TAG, "setFilter : type=" + type + ", resourcePath=" + resourcePath);
        if (mFilterType == type) {
            return false;
        }
        mFilterType = type;
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        mItemArrays[INDEX_MEIYAN] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_MEIYAN);
                        mItemArrays[INDEX_LVJING] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_LVJING);
                    }
                    if (type == 3) {
                        mItemArrays[INDEX_MEIYAN] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_MEIYAN);
                        int index = DYBeautyUnity.dyCreateItemFromPackage("lvjing", resourcePath);
                        mItemArrays[INDEX_LVJING] = index;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Works like the path overload, except that type 5 drops lvjing and loads meiyan with the
     * fixed path "assets". Both overloads share mFilterType, so setFilter(3, path) followed by
     * setFilter(3) returns false.
     */
    public boolean setFilter(int type) {
        DYLog.log_d(TAG, "setFilter : type=" + type);
        if (mFilterType == type) {
            return false;
        }
        mFilterType = type;
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        mItemArrays[INDEX_MEIYAN] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_MEIYAN);
                        mItemArrays[INDEX_LVJING] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_LVJING);
                    }
                    if (type == 5) {
                        mItemArrays[INDEX_LVJING] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_LVJING);
                        int index = DYBeautyUnity.dyCreateItemFromPackage("meiyan", "assets");
                        mItemArrays[INDEX_MEIYAN] = index;
                    }
                }
            });
        }
        return true;
    }

    /**
     *
     * @param values 美颜：磨皮强度,曝光补偿,美白强度,红润强度,清晰度强度;
     *               滤镜：滤镜强度
     */
    public void setFilterValues(final int[] values) {
        DYLog.log_d(TAG, "setFilterValues : values=" + values + ", mFilterType=" + mFilterType);
        if (mFilterParams == null) {
            mFilterParams = new FilterParams();
        }

        // Values are read according to the last setFilter type. Type 5 needs exactly five values,
        // and values[1] goes straight to the camera's exposure compensation instead of to the
        // params; type 3 needs one. Any other length or type is ignored, and values reach the SDK
        // at the next prepareParams.
        if (mFilterType == 5) {
            if (values != null && values.length == 5) {
                CameraProxy.getInstance().setExposureCompensation(values[1]);
                mFilterParams.meiyan_mopi_level = values[0];
                mFilterParams.meiyan_meibai_level = values[2];
                mFilterParams.meiyan_hongrun_level = values[3];
                mFilterParams.meiyan_qingxidu_level = values[4];
            }
        }
        if (mFilterType == 3) {
            if (values != null && values.length == 1) {
                mFilterParams.lvjing_strength_level = values[0];
            }
        }
    }

    /**
     * Codes 6, 7 and 4 map to the meixing, meizhuang and leg slots. An item is created only when
     * its slot is empty, so repeated calls do not create duplicates, and other codes do nothing.
     */
    public void enableFilter(final int type) {
        DYLog.log_d(TAG, "enableFilter: type=" + type);
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // 美型
                    if (type == 6 && mItemArrays[INDEX_MEIXING] == -1) {
                        int index = DYBeautyUnity.dyCreateItemFromPackage("meixing", null);
                        mItemArrays[INDEX_MEIXING] = index;
                    }
                    // 美妆
                    if (type == 7 && mItemArrays[INDEX_MEIZHUANG] == -1) {
                        int index = DYBeautyUnity.dyCreateItemFromPackage("meizhuang", null);
                        mItemArrays[INDEX_MEIZHUANG] = index;
                    }
                    // 美腿
                    if (type == 4 && mItemArrays[INDEX_LEG] == -1) {
                        int index = DYBeautyUnity.dyCreateItemFromPackage("leg", null);
                        mItemArrays[INDEX_LEG] = index;
                    }
                }
            });
        }
    }

    /**
     * Mirrors enableFilter: each code clears its slot and destroys the item only when the slot is
     * filled, so disabling twice does nothing the second time.
     */
    public void disableFilter(final int type) {
        DYLog.log_d(TAG, "disableFilter: type=" + type);
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // 美型
                    if (type == 6 && mItemArrays[INDEX_MEIXING] != -1) {
                        mItemArrays[INDEX_MEIXING] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_MEIXING);
                    }

                    // 美妆
                    if (type == 7 && mItemArrays[INDEX_MEIZHUANG] != -1) {
                        mItemArrays[INDEX_MEIZHUANG] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_MEIZHUANG);
                    }

                    // 美腿
                    if (type == 4 && mItemArrays[INDEX_LEG] != -1) {
                        mItemArrays[INDEX_LEG] = -1;
                        DYBeautyUnity.dyDestroyItem(INDEX_LEG);
                    }
                }
            });
        }
    }

    /**
     * Always replaces the meizhuang item with one loaded from resourcePath, even when no item
     * existed; this is how a style changes after enableFilter(7).
     */
    public void setMeiZhuangModelPath(final String resourcePath) {
        DYLog.log_d(TAG, "setMeiZhuangModelPath: modelPath=" + resourcePath);
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mItemArrays[INDEX_MEIZHUANG] = -1;
                    DYBeautyUnity.dyDestroyItem(INDEX_MEIZHUANG);
                    int index = DYBeautyUnity.dyCreateItemFromPackage("meizhuang", resourcePath);
                    mItemArrays[INDEX_MEIZHUANG] = index;
                }
            });
        }
    }

    /**
     * Only updates params; nothing reaches the SDK until prepareParams runs on the next frame.
     * Types 4 and 7 need exactly one value, and other types do nothing.
     */
    public void setParams(int type, int[] values) {
        DYLog.log_d(TAG, "setParams: type=" + type);
        if (mFilterParams == null) {
            mFilterParams = new FilterParams();
        }

        if (type == 4) {
            if (values == null) {
                return;
            }
            if (values != null && values.length != 1) {
                return;
            }
            mFilterParams.meitui_level = values[0];
            DYLog.log_d(TAG, "setParams: values=" + values[0]);
        }

        if (type == 7) {
            if (values == null) {
                return;
            }
            if (values != null && values.length != 1) {
                return;
            }
            mFilterParams.meizhuang_level = values[0];
            DYLog.log_d(TAG, "setParams: values=" + values[0]);
        }

        // Type 6 takes a key/value pair: values[0] selects the meixing field and values[1] is its
        // level, so {105, 40} sets meixing_xiaolian_level to 40.
        if (type == 6) {
            if (values == null) {
                return;
            }
            if (values != null && values.length != 2) {
                return;
            }
            DYLog.log_d(TAG, "setParams: values=" + values[0] + ", " + values[1]);
            switch (values[0]) {
                case 101: // 人脸类型 0=女;1=男
                    mFilterParams.meixing_face_type = values[1];
                    break;
                case 105: // 瘦脸：曲线变形；局部变形；缩放变形
                    mFilterParams.meixing_xiaolian_level = values[1];
                    break;
                case 107: // 窄脸：缩放变形（线性变形）
                    mFilterParams.meixing_zhailian_level = values[1];
                    break;
                case 104: // 颧骨：仿射变形
                    mFilterParams.meixing_quangu_level = values[1];
                    break;
                case 106: // 小鼻骨：局部变形（线性变形）
                    mFilterParams.meixing_xiahegu_level = values[1];
                    break;
                case 110: // 小下巴：局部变形（凹陷的半圆）
                    mFilterParams.meixing_xiaba_level = values[1];
                    break;
                case 103: // 眼睛：局部变形（可缩放圆）
                    mFilterParams.meixing_yanjing_level = values[1];
                    break;
                case 102: // 脸大小：局部变型（可调半径）
                    mFilterParams.meixing_lian_level = values[1];
                    break;
                case 114: // 眼距：仿射变形（局部缩放）
                    mFilterParams.meixing_yanju_level = values[1];
                    break;
                case 112: // 黑眼圈：Beauty
                    mFilterParams.meixing_heiyanquan_level = values[1];
                    break;
                case 108: //鼻子：仿射变形（局部缩放）
                    mFilterParams.meixing_bizi_level = values[1];
                    break;
                case 113: // 法令纹：局部变型（可调）
                    mFilterParams.meixing_falinwen_level = values[1];
                    break;
                case 109: // 嘴巴：局部变形 （可调半径）
                    mFilterParams.meixing_zuiba_level = values[1];
                    break;
                case 111: // 额头：局部变形（可调圆）
                    mFilterParams.meixing_etou_level = values[1];
                    break;
                default:
                    break;
            }
            // The flag is set even for an unknown key, so prepareParams resends all meixing values
            // once.
            mFilterParams.meixing_value_change = true;
        }
    }

    /**
     * Frees the PBOs and drops the reader, so onDrawFrame allocates new ones at the current YUV
     * size.
     */
    public void surfaceDestory() {
        DYLog.log_d(TAG, "surfaceDestory");
        if (mPixelsReader != null) {
            mPixelsReader.destroyPBOs();
            mPixelsReader = null;
        }
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        this.mVideoConfiguration = configuration;
    }

    public boolean isGLES30Supported() {
        return mGLES30Supported;
    }

    /**
     * Only applies while recording, and passes the calling thread's current EGL context, which is
     * EGL_NO_CONTEXT on a thread without one.
     */
    public void adjustVoipVbr(int bitrate) {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.updateSharedContext(EGL14.eglGetCurrentContext(), bitrate);
        }
    }

    /**
     * stopStickerEffect2 queues its removal before this event, so the old sticker and listener are
     * gone before the new item loads. Unlike setEffectFilters, it also sets tiezhi_mirror: from
     * the view's mirror state when a VoIP callback is set, and false otherwise.
     */
    public void setEffectFilters2(final String resourcePath, final String uuid, final long duration, final long loop, final DYFaceEffectCallback cb) {
        DYLog.log_d(TAG, "setEffectFilters2 : path=" + resourcePath + ", uuid=" + uuid);
        stopStickerEffect2();
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DYBeautyUnity.dySetStickerListener(cb);
                    int index = DYBeautyUnity.dyCreateItemFromPackage("tiezhi", resourcePath);
                    mItemArrays[INDEX_TIEZHI] = index;
                    if (mFilterParams == null) {
                        mFilterParams = new FilterParams();
                    }
                    mFilterParams.tiezhi_duration = duration;
                    mFilterParams.tiezhi_uuid = uuid;
                    if (mVoipViewCallback != null) {
                        mFilterParams.tiezhi_mirror = mDYGLCameraView.isMirror();
                    } else {
                        mFilterParams.tiezhi_mirror = false;
                    }
                }
            });
        }
    }

    /**
     * Destroys the sticker item, empties its slot and removes the sticker listener, all on the GL
     * thread.
     */
    public void stopStickerEffect2() {
        DYLog.log_d(TAG, "stopStickerEffect2");
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DYBeautyUnity.dyDestroyItem(INDEX_TIEZHI);
                    mItemArrays[INDEX_TIEZHI] = -1;
                    DYBeautyUnity.dySetStickerListener(null);
                }
            });
        }
    }

    /**
     * Same queue order as setEffectFilters2, but tiezhi_mirror keeps whatever value it had before.
     */
    public void setEffectFilters(final String resourcePath, final String uuid, final long duration, final long loop, final DYFaceEffectCallback cb) {
        DYLog.log_d(TAG, "setEffectFilters : path=" + resourcePath + ", uuid=" + uuid);
        stopStickerEffect();
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DYBeautyUnity.dySetStickerListener(cb);
                    int index = DYBeautyUnity.dyCreateItemFromPackage("tiezhi", resourcePath);
                    mItemArrays[INDEX_TIEZHI] = index;
                    if (mFilterParams == null) {
                        mFilterParams = new FilterParams();
                    }
                    mFilterParams.tiezhi_duration = duration;
                    mFilterParams.tiezhi_uuid = uuid;
                }
            });
        }
    }

    public void stopStickerEffect() {
        DYLog.log_d(TAG, "stopStickerEffect");
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DYBeautyUnity.dyDestroyItem(INDEX_TIEZHI);
                    mItemArrays[INDEX_TIEZHI] = -1;
                    DYBeautyUnity.dySetStickerListener(null);
                }
            });
        }
    }

    public void setRecorder(TextureCameraProcessor recorder) {
        this.mRecorder = recorder;
    }

    /**
     * Queued so that the encoder config captures the GL thread's EGL context.
     */
    public void startRecorder() {
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mRecorder != null) {
                        mRecorder.startRecording(new TextureCameraProcessor.EncoderConfig(mVideoConfiguration,
                                EGL14.eglGetCurrentContext()));
                    }
                }
            });
        }
    }

    /**
     * Queued so that stopping is ordered after any frames already queued on the GL thread.
     */
    public void stopRecorder() {
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mRecorder != null) {
                        mRecorder.stopRecording();
                    }
                }
            });
        }
    }

    /**
     * Any running thread is only flagged to stop, not interrupted, so it may finish one more sleep
     * first. A new thread starts only when a frame callback is set or a recording is active;
     * otherwise mBackground keeps its previous value.
     */
    public void startBackgroundFrame(int fps) {
        if (mFrameThread != null) {
            mFrameThread.mRunning = false;
        }
        if (mFrameDataCallback != null ||
                (mRecorder != null && mRecorder.isRecording())) {
            mFrameThread = new BackgroundFrameThread(fps);
            mBackground = true;
            mFrameThread.mRunning = true;
            mFrameThread.start();
        }
    }

    /**
     * mBackground is cleared first so that a thread waking from sleep sends nothing; interrupt
     * ends the sleep early, and the InterruptedException ends the loop.
     */
    public void stopBackgroundFrame() {
        mBackground = false;
        if (mFrameThread != null && mFrameThread.mRunning) {
            if (mFrameThread != null) {
                mFrameThread.mRunning = false;
            }
            try {
                mFrameThread.interrupt();
            } catch (Exception e) {
                Log.e("Video_Lib", "" + e.toString());
            }
        }
    }

    // 设置水印
    public void setWaterMark(final WatermarkBean bean) {
        // The bean is stored on the GL thread so handleSurfaceCreate can re-apply it after a
        // context change.
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mWatermarkBean = bean;
                    if (mWaterFilter != null) {
                        mWaterFilter.setWaterMark(bean);
                    }
                }
            });
        }
    }

    public void setTextMark(final List<WatermarkBean> beanList) {
        // The list is stored the same way as the image watermark, so it is re-applied to the
        // text-mark filter after the surface is recreated.
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mTextMarkBeanList = beanList;
                    if (mTextmarkFilter != null) {
                        mTextmarkFilter.setWaterMark(beanList);
                    }
                }
            });
        }
    }

    /**
     * Draws the image watermark first and the text marks over it; each stage returns the texture
     * the next one uses.
     */
    private int drawWaterMarks(int textureId) {
        textureId = FilterUtils.drawFrameCheckNull(mWaterFilter, textureId, null, null);
        textureId = FilterUtils.drawFrameCheckNull(mTextmarkFilter, textureId, null, null);
        return textureId;
    }

    public void setVoipViewCallback(DYVoipViewCallback viewCallback) {
        mVoipViewCallback = viewCallback;
    }

    /**
     * Needs a current GL context, so it is called from onSurfaceCreated. It reads the single
     * character right after "OpenGL ES ": "OpenGL ES 3.2 ..." yields "3" and returns true, while
     * "OpenGL ES 2.0" returns false.
     */
    public boolean isSupportGLES30() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        //获取OPENGL版本号
        String version = GLES10.glGetString(GLES10.GL_VERSION);
        int index = version.indexOf("OpenGL ES ");
        if (index == -1) {
            return false;
        }

        try {
            version = version.substring(index + 10, index + 11);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        //判断版本号
        return Integer.parseInt(version) >= 3;
    }

    /**
     * Keeps the encoder or the frame callback fed while mBackground is set, at one third of the
     * requested rate.
     */
    class BackgroundFrameThread extends Thread {
        public boolean mRunning = false;
        private long interval;

        public BackgroundFrameThread(int fps) {
            // For fps 15, 1000/15 is 66 in integer division, tripled to 198 ms between sends; fps
            // must be positive.
            interval = (1000 / fps);
            interval = 3 * interval;
        }

        @Override
        public void run() {
            super.run();
            try {
                while (mRunning) {
                    sleep(interval);
                    if (mBackground) {
                        // With no frame-data callback, the last foreground texture is re-encoded.
                        // Otherwise the callback gets a null buffer with backToCache set to true.
                        if (mFrameDataCallback == null) {
                            drawSurfaceToEncoder(mLastTextureId);
                        } else {
                            if (mFrameDataCallback != null) {
                                mFrameDataCallback.onFrameData(null, 0, 0, 0, 0, true);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag after the loop has already ended.
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Takes effect on the next frame that onDrawFrame draws in full, when the callback is handed
     * to the capture filter.
     */
    public void captureBitmap(IViewCallback callback) {
        mCaptureBitmap = true;
        mCallback = callback;
    }

    /**
     * true drops the current frame data and all SDK items and blocks drawing. false only lifts the
     * block; drawing then resumes once updateYUV has set mCanDraw again.
     */
    public void switchCamera(final boolean switchCamera) {
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    if (switchCamera) {
                        //释放之前的资源
                        mCanDraw = false;
                        mTexMtx = null;
                        mNV21Bytes = null;
                        mNV21Width = 0;
                        mNV21Height = 0;
                        mNV21Rotation = 0;
                        mCameraNv21Byte = null;
                        DYBeautyUnity.dyDestroyAllItems();
                    }

                    mIsSwitchCamera = switchCamera;

                }
            });
        }
    }

    /**
     * Requests a one-time leg reset; prepareParams sends leg_reset on the next frame and then
     * clears the flag.
     */
    public void resetStretchRatio() {
        DYLog.log_d(TAG, "resetStretchRatio");
        if (mFilterParams == null) {
            mFilterParams = new FilterParams();
        }
        mFilterParams.meitui_reset = true;
    }

    /**
     * Read by onDrawFrame on each frame. While true the SDK is skipped, but the transforms,
     * watermarks and encoder still run.
     */
    public void showOriginal(boolean isShowOriginal) {
        DYLog.log_d(TAG, "showOriginal:" + isShowOriginal);
        mIsShowOriginal = isShowOriginal;
    }

    /**
     * Producer side of the frame handoff: it rejects null or empty data and non-positive sizes,
     * publishes the frame under the lock and requests a render. The array is kept by reference and
     * copied only inside onDrawFrame under the same lock. Because this sets mCanDraw, frames can
     * be drawn without cameraStartPreview.
     */
    public void updateYUV(byte[] data,int width,int height,int rotation) {
        if(data == null || width <= 0 || height <= 0) {
            return;
        }
        if (data != null && data.length == 0) {
            return;
        }
        synchronized (mDataSyncLock) {
            mNV21Bytes = data;
            mNV21Width = width;
            mNV21Height = height;
            mNV21Rotation = rotation;
            mCanDraw = true;
        }
        if (mDYGLCameraView != null) {
            mDYGLCameraView.requestRender();
        }
    }

    public void setFaceDetectCallback(IFaceDetectCallback callback) {
        DYLog.log_d(TAG, "setFaceDetectCallback : " + callback);
        mFaceDetectCallback = callback;
    }

    /**
     * 手势动画
     *
     * @param map      手势对应的资源路径
     * @param callback 手势回调
     */
    public void addGestureAnimation(final Map<Integer, String> map, final DYGLGestureCallback callback) {
        DYLog.log_d(TAG, "addGestureAnimation : map=" + map + ", callback=" + callback);
        // A null or empty map is ignored. Otherwise a new gesture item is created on each call,
        // and the map and mirror state are stored for prepareParams.
        if (map == null) {
            return;
        }
        if (map != null && map.size() == 0) {
            return;
        }
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DYBeautyUnity.dySetGestureListener(callback);
                    int index = DYBeautyUnity.dyCreateItemFromPackage("gesture", null);
                    mItemArrays[INDEX_GESTURE] = index;
                    if (mFilterParams == null) {
                        mFilterParams = new FilterParams();
                    }
                    mFilterParams.gesture_map_paths = map;
                    mFilterParams.gesture_mirror = mDYGLCameraView.isMirror();
                }
            });
        }
    }

    /**
     * Empties the gesture slot, destroys the item and removes the gesture listener on the GL
     * thread.
     */
    public void removeGestureAnimation() {
        DYLog.log_d(TAG, "removeGestureAnimation");
        if (mDYGLCameraView != null) {
            mDYGLCameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mItemArrays[INDEX_GESTURE] = -1;
                    DYBeautyUnity.dyDestroyItem(INDEX_GESTURE);
                    DYBeautyUnity.dySetGestureListener(null);
                }
            });
        }
    }

    /**
     * Runs under mDataSyncLock in onDrawFrame, just before the SDK call. Meiyan, lvjing, leg,
     * meizhuang, sticker and gesture values are sent on every frame whether or not the slot holds
     * an item; meixing values and the leg reset are sent only when flagged.
     */
    private void prepareParams() {
        // 美颜参数设置
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIYAN], "blur_level", mFilterParams.meiyan_mopi_level);
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIYAN], "color_level", mFilterParams.meiyan_meibai_level);
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIYAN], "red_level", mFilterParams.meiyan_hongrun_level);
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIYAN], "clear_level", mFilterParams.meiyan_qingxidu_level);
        //滤镜和美颜参数默认设置
        int blurFilter = mFilterParams.meiyan_mopi_level == 0 ? 50 : mFilterParams.meiyan_mopi_level;
        // The lvjing item receives the meiyan blur and clear levels, with 0 replaced by 50: mopi 0
        // gives 50, and mopi 30 gives 30.
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_LVJING], "blur_level", blurFilter);
        int clearFilter = mFilterParams.meiyan_qingxidu_level == 0 ? 50 : mFilterParams.meiyan_qingxidu_level;
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_LVJING], "clear_level", clearFilter);
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_LVJING], "lvjing_level", mFilterParams.lvjing_strength_level);
        // 美型
        if (mFilterParams.meixing_value_change) {
            // 人脸类型：0：女；1：男
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "face_type", mFilterParams.meixing_face_type);
            // 瘦脸；局部变形；缩放变形
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "xiaolian_level", mFilterParams.meixing_xiaolian_level);
            // 窄脸：缩放变形（线性变形）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "zhailian_level", mFilterParams.meixing_zhailian_level);
            // 颧骨：仿射变形（局部缩放）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "quangu_level", mFilterParams.meixing_quangu_level);
            // 小鼻骨：局部变形（线性变形）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "xiaohegu_level", mFilterParams.meixing_xiahegu_level);
            // 小下巴：局部变形（凹陷的半圆）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "xiaba_level", mFilterParams.meixing_xiaba_level);
            // 眼睛：局部变形（可缩放圆）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "yanjing_level", mFilterParams.meixing_yanjing_level);
            // 脸大小：局部变形（可调半径）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "lian_level", mFilterParams.meixing_lian_level);
            // 眼距：仿射变形（局部缩放）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "yanju_level", mFilterParams.meixing_yanju_level);
            // 黑眼圈：Beauty
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "heiyanquan_level", mFilterParams.meixing_heiyanquan_level);
            // 鼻子：仿射变形（局部缩放）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "bizi_level", mFilterParams.meixing_bizi_level);
            // 法令纹：局部变形（可调）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "falinwen_level", mFilterParams.meixing_falinwen_level);
            // 嘴巴：局部变形（可调半径）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "zuiba_level", mFilterParams.meixing_zuiba_level);
            // 额头：局部变形（可调圆）
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIXING], "etou_level", mFilterParams.meixing_etou_level);
            // Cleared after sending, so the fourteen meixing values are not sent again until
            // setParams type 6 runs.
            mFilterParams.meixing_value_change = false;
        }
        // 美腿
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_LEG], "leg_level", mFilterParams.meitui_level);
        if (mFilterParams.meitui_reset) {
            DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_LEG], "leg_reset", mFilterParams.meitui_reset);
            mFilterParams.meitui_reset = false;
        }
        // 美妆
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_MEIZHUANG], "meizhuang_level", mFilterParams.meizhuang_level);
        // 贴纸
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_TIEZHI], "mirror", mFilterParams.tiezhi_mirror);
        // The duration is narrowed from long to int for the SDK call.
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_TIEZHI], "tiezhi_duration", (int) mFilterParams.tiezhi_duration);
        DYBeautyUnity.dyItemSetParam(mItemArrays[INDEX_TIEZHI], "tiezhi_uuid", mFilterParams.tiezhi_uuid);
        // 手势动画
        DYBeautyUnity.dyItemSetMapParam(mItemArrays[INDEX_GESTURE], "gesture_paths", mFilterParams.gesture_map_paths);
        DYBeautyUnity.dyItemSetMapParam(mItemArrays[INDEX_GESTURE], "mirror", mFilterParams.gesture_mirror);
    }
}
