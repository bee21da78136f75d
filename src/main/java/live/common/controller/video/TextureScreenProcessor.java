/*
 * Feeds frames that a producer draws into a Surface through OpenGL filters and into a video
 * encoder's input surface, on a dedicated looper thread. prepareRecorder prepares the encoder,
 * starts the thread, waits for its handler and then posts a prepare message. On that thread an EGL
 * window surface is built on the encoder's input surface, and an external OES texture with its
 * SurfaceTexture and Surface is created, which getInputSurface hands out. Each frame callback
 * posts a message whose handler latches the image, draws it through the filters or a privacy
 * texture, and swaps it to the encoder. Public calls only post messages under mReadyFence, so GL
 * and encoder work stays on that one thread.
 */
package live.common.controller.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

import live.DYLog;
import live.bean.WatermarkBean;
import live.common.configuration.VideoConfiguration;
import live.common.encoder.video.VideoSurfaceEncoder;
import live.gles.common.DYGLTextureScreenFilter;
import live.gles.common.DYGLTextureScreenInputFilter;
import live.gles.common.DYGLWatermarkFilter;
import live.gles.utils.GLESUtils;
import live.gles.utils.WindowSurface;

/**
 * Runnable is the body of the encoder thread that prepareRecorder starts; while mRunning is set, a
 * second prepare returns -1 instead of starting another.
 */
public class TextureScreenProcessor extends VideoSurfaceEncoder implements Runnable {
    private static final String TAG = "TextureScreenProcessor";

    /**
     * Message codes posted from caller threads and acted on by EncoderHandler on the encoder
     * thread.
     */
    private static final int MSG_RECORD_START = 1;
    private static final int MSG_RECORD_STOP = 2;
    private static final int MSG_RECORD_PREPARE = 3;
    private static final int MSG_QUIT = 4;
    private static final int MSG_PRIVACY_MODE = 5;
    /**
     * PRIVACY_ON and PRIVACY_OFF are values for mPrivacyMode and arg1, not message types.
     */
    private static final int PRIVACY_ON = 6;
    private static final int PRIVACY_OFF = 7;
    private static final int MSG_SET_BITMAP = 8;
    private static final int MSG_RECORD_RELEASE = 9;
    private static final int MSG_ENABLE_LOGO = 10;
    // 渲染帧
    private static final int MSG_FRAME_AVAILABLE = 0;

    /**
     * Wall-clock ms of the last drawn frame; zero means none has been drawn yet, so the first
     * frame is always drawn. Prepare does not reset it.
     */
    private long preFrameTimestamp = 0;
    private EncoderHandler mHandler;
    private boolean mReady;
    private boolean mRunning;

    private SurfaceTexture mSurfaceTexture;
    private int mTextureID;
    private Surface mSurface;

    /**
     * Its initial 0 is neither PRIVACY_ON nor PRIVACY_OFF, so isPrivacyMode reports false until
     * startRecorder or a privacy message sets it.
     */
    private int mPrivacyMode;
    /**
     * Holds -1 when no privacy bitmap is loaded; privacy mode then still draws the normal filter
     * path.
     */
    private int mPrivacyTextureId = -1;

    private boolean mIsRunning = false;

    /**
     * Guards mHandler, mRunning and mReady; prepareRecorder waits on it, and run notifies it when
     * the thread starts and when it ends.
     */
    private Object mReadyFence = new Object();
    /**
     * Token attached to self-posted repeat-frame messages, so they can be removed without touching
     * listener-posted frame messages, which carry null.
     */
    private Object mRepeatFrame = new Object();
    /**
     * It is volatile because prepare swaps it on the caller thread while other threads await it.
     */
    private volatile CountDownLatch mSurfaceCount = new CountDownLatch(1);

    private WindowSurface mInputWindowSurface;
    private DYGLTextureScreenFilter mScreenFilter;
    private DYGLTextureScreenInputFilter mScreenInputFilter;
    private DYGLWatermarkFilter mWatermarkFilter;

    public TextureScreenProcessor(VideoConfiguration configuration) {
        super(configuration);
    }

    public int prepareRecorder() {
        synchronized (mReadyFence) {
            // A released thread that has not yet handled MSG_QUIT is waited for before preparing.
            while (mRunning && mHandler == null) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            int result = -1;
            try {
                result = super.prepareEncoder();
            } catch (Exception e) {
                return -1;
            }

            if (result == 0) {
                if (mRunning) {
                    Log.w(TAG, "Encoder thread already running");
                    return -1;
                }
                // run clears this flag once its looper ends.
                mRunning = true;
                // A fresh latch makes getInputSurface block again until this prepare creates the
                // new Surface.
                mSurfaceCount = new CountDownLatch(1);
                new Thread(this, "TextureScreenProcessor").start();
                while (!mReady) {
                    try {
                        mReadyFence.wait();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            } else {
                return result;
            }
        }

        // Read once into a local because releaseRecoder may null mHandler once the lock is
        // dropped.
        EncoderHandler handler = mHandler;
        if (handler != null) {
            // Surface setup runs later on the encoder thread, so this method can return 0 before
            // getInputSurface stops blocking.
            handler.sendMessage(handler.obtainMessage(MSG_RECORD_PREPARE));
        }
        return 0;
    }

    public void releaseRecoder() {
        DYLog.d(TAG, "[release]");
        synchronized (mReadyFence) {
            // Without an encoder thread the encoder is released here; otherwise MSG_RECORD_RELEASE
            // releases it on that thread.
            if (mHandler == null) {
                try {
                    super.releaseEncoder();
                } catch (Exception e) {
                }
            }

            if (mHandler != null) {
                if (mHandler.hasMessages(MSG_FRAME_AVAILABLE)) {
                    mHandler.removeMessages(MSG_FRAME_AVAILABLE);
                }
                // Release is queued before quit because Looper.quit drops messages still pending,
                // so this order lets the release run first.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORD_RELEASE));
                mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
                // With the handler null, the frame listener and the setters drop later requests.
                mHandler = null;
            }

            // A later prepare therefore applies no watermark until setWaterMark is called again.
            mWaterMarkBean = null;
        }
    }


    @Override
    public Surface getInputSurface() {
        DYLog.d(TAG, "getInputSurface enter");
        try {
            // Blocks until createOESTexture runs on the encoder thread, which happens after
            // prepareRecorder. Each prepare resets the latch; once it is counted down, later calls
            // return at once with the current mSurface. Calling this on the encoder thread before
            // prepare would never return.
            mSurfaceCount.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mSurface;
    }

    public synchronized boolean startRecorder() {
        // Each start begins with privacy off; this write happens on the caller thread, unlike
        // handleSetPrivacyMode.
        mPrivacyMode = PRIVACY_OFF;
        mIsRunning = true;
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORD_START, null));
        }
        return true;
    }

    public synchronized boolean stopRecorder() {
        mIsRunning = false;
        if (mHandler != null) {
            // Removing all frame messages, repeat ones included, keeps queued frames from being
            // encoded ahead of the stop.
            if (mHandler.hasMessages(MSG_FRAME_AVAILABLE)) {
                mHandler.removeMessages(MSG_FRAME_AVAILABLE);
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORD_STOP));
        }
        return true;
    }

    public void setPrivacyBitmap(Bitmap bitmap) {
        synchronized (mReadyFence) {
            if (mRunning && mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BITMAP, bitmap));
            }
        }
    }

    public void setPrivacyMode(boolean mode) {
        synchronized (mReadyFence) {
            if (mRunning && mHandler != null) {
                if (mode == true) {
                    // arg1 carries PRIVACY_ON or PRIVACY_OFF. The mode itself is stored on
                    // the encoder thread.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVACY_MODE, PRIVACY_ON, 0, null));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVACY_MODE, PRIVACY_OFF, 0, null));
                }
            } else {
                DYLog.w(TAG, "invalid status");
            }
        }
    }

    public boolean isPrivacyMode() {
        synchronized (mReadyFence) {
            return (mPrivacyMode == PRIVACY_ON);
        }
    }

    /**
     * Runs on the encoder thread from MSG_PRIVACY_MODE with arg1, which is PRIVACY_ON or
     * PRIVACY_OFF.
     */
    public void handleSetPrivacyMode(int mode) {
        mPrivacyMode = mode;
    }

    /**
     * Runs on the encoder thread for both listener and repeat messages; it needs
     * handlePrepareRecording to have made the window surface and SurfaceTexture, or the outer
     * catch logs the failure.
     */
    public void handleFrameAvailable() {
        try {
            mInputWindowSurface.makeCurrent();
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // When a repeat message arrives with no new frame, the texture keeps its last image,
            // which is then drawn again.
            mSurfaceTexture.updateTexImage();

            // Minimum gap in ms between drawn frames: at 30 fps, 1000/30 - 8 = 25.33.
            float mFrameInterval = (1000.0f / mConfiguration.getFps()) - 8;

            synchronized (mReadyFence) {
                if (mRunning && mHandler != null) {
                    if (mHandler.hasMessages(MSG_FRAME_AVAILABLE, mRepeatFrame)) {
                        mHandler.removeMessages(MSG_FRAME_AVAILABLE, mRepeatFrame);
                    }
                    // Re-arms one repeat frame so encoding goes on while the producer is idle; the
                    // cast binds before the doubling, so at 30 fps the delay is 25 * 2 = 50 ms,
                    // and each frame pushes it back.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FRAME_AVAILABLE, mRepeatFrame), (long) mFrameInterval * 2);
                }
            }

            // Frames closer than mFrameInterval to the last drawn one are latched but not drawn;
            // at 30 fps a frame 20 ms after the last is skipped.
            if (preFrameTimestamp == 0 || System.currentTimeMillis() - preFrameTimestamp > mFrameInterval) {
                preFrameTimestamp = System.currentTimeMillis();

                try {
                    // A failure here is logged and the frame is still drawn.
                    offerEncoder(null, 0, 0, false);
                } catch (Exception e) {
                    DYLog.e(TAG, "" + e.toString());
                }

                try {
                    if (mScreenFilter != null) {
                        // With privacy on and a texture loaded, only the bitmap is drawn, and the
                        // transform, input and watermark stages are skipped.
                        if (PRIVACY_ON == mPrivacyMode && mPrivacyTextureId != -1) {
                            mScreenFilter.drawFrame(mPrivacyTextureId, null, null);
                        } else {
                            float[] matrix = new float[16];
                            // The transform matrix belongs to the image latched by updateTexImage,
                            // so it is read after that call.
                            mSurfaceTexture.getTransformMatrix(matrix);
                            mScreenInputFilter.setTransformMatrix(matrix);
                            // The OES frame becomes an intermediate texture, the watermark is
                            // drawn over it, and the screen filter draws the result to the current
                            // window surface.
                            int intermediaTexture = mScreenInputFilter.drawFrame(mTextureID, null, null);
                            intermediaTexture = mWatermarkFilter.drawFrame(intermediaTexture, null, null);
                            mScreenFilter.drawFrame(intermediaTexture, null, null);
                        }
                    }

                    if (mInputWindowSurface != null) {
                        mInputWindowSurface.swapBuffers();
                    }
                } catch (Exception e) {
                    DYLog.e(TAG, "" + e.toString());
                }
            }
        } catch (Exception e) {
            DYLog.e(TAG, e);
        }
    }

    /**
     * Runs on the encoder thread; rebuilding each object lets a repeated prepare replace the
     * previous GL objects.
     */
    private void handlePrepareRecording() {
        if (this.mInputWindowSurface != null) {
            this.mInputWindowSurface.release(true);
            this.mInputWindowSurface = null;
        }
        // Wraps the parent's input surface, not this class's override, so what is drawn here is
        // what gets encoded.
        this.mInputWindowSurface = new WindowSurface(null, super.getInputSurface());
        // Made current first because the texture and filter setup below issue GL calls that need a
        // current context.
        this.mInputWindowSurface.makeCurrent();
        // This also counts down the latch, waking callers blocked in getInputSurface.
        createOESTexture();

        if (mScreenFilter != null) {
            mScreenFilter.destory();
            mScreenFilter = null;
        }

        if (mWatermarkFilter != null) {
            mWatermarkFilter.destory();
            mWatermarkFilter = null;
        }

        if (mScreenInputFilter != null) {
            mScreenInputFilter.destory();
            mScreenInputFilter = null;
        }

        mScreenFilter = new DYGLTextureScreenFilter();
        mScreenFilter.init();
        mScreenFilter.change(0, 0, null, mConfiguration);

        mWatermarkFilter = new DYGLWatermarkFilter();
        mWatermarkFilter.init();
        mWatermarkFilter.change(0, 0, null, mConfiguration);

        mScreenInputFilter = new DYGLTextureScreenInputFilter();
        mScreenInputFilter.init();
        mScreenInputFilter.change(0, 0, null, mConfiguration);

        // A watermark stored before prepare is applied only if it has an image; one set afterwards
        // arrives through MSG_ENABLE_LOGO.
        if (mWaterMarkBean != null) {
            if (mWaterMarkBean.markImg != null) {
                if (mWatermarkFilter != null) {
                    mWatermarkFilter.setWaterMark(mWaterMarkBean);
                }
            }
        }
    }

    /**
     * Runs on the encoder thread from MSG_RECORD_RELEASE, before the quit message ends the looper.
     */
    public void handleReleaseRecoder() {
        if (mScreenFilter != null) {
            mScreenFilter.destory();
            mScreenFilter = null;
        }

        if (mWatermarkFilter != null) {
            mWatermarkFilter.destory();
            mWatermarkFilter = null;
        }

        if (mScreenInputFilter != null) {
            mScreenInputFilter.destory();
            mScreenInputFilter = null;
        }

        // Deleted while the context is still current.
        if (mPrivacyTextureId != -1) {
            GLESUtils.destoryTexture(mPrivacyTextureId);
            mPrivacyTextureId = -1;
        }

        // The window surface is released before releaseEncoder because it is built on the
        // encoder's input surface.
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release(true);
            mInputWindowSurface = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        try {
            super.releaseEncoder();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until handlePrepareRecording has made the watermark filter.
     */
    private void handleSetWatermark() {
        if (mWatermarkFilter != null) {
            if (mWaterMarkBean != null) {
                mWatermarkFilter.setWaterMark(mWaterMarkBean);
            }
        }
    }

    private void handleStopRecording() {
        DYLog.d(TAG, "handleStopRecording");
        try {
            super.stopEncoder();
        } catch (Exception e) {
            DYLog.e(TAG, e);
        }
    }

    private void handleStartRecording() {
        DYLog.d(TAG, "handleStartRecording, thread is " + Thread.currentThread().getId());
        try {
            super.startEncoder();
        } catch (Exception e) {
            DYLog.e(TAG, e);
        }
    }

    public boolean isRecording() {
        return mIsRunning;
    }

    /**
     * Runs on the encoder thread so the texture lands in its GL context; a null bitmap leaves the
     * current privacy texture in place.
     */
    private void handleSetPrivacyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            DYLog.e(TAG, "Invalid bitmap");
            return;
        }

        // flip vertically so the texture matches GL orientation
        Matrix m = new Matrix();
        m.postScale(1f, -1f);
        // The y-scale of -1 produces a new flipped copy; the caller's bitmap is left unchanged.
        bitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (mPrivacyTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mPrivacyTextureId}, 0);
        }
        mPrivacyTextureId = GLESUtils.loadTexture(bitmap, -1, false);
    }

    @Override
    public void run() {
        // The Looper must exist before EncoderHandler is created, since the handler binds to this
        // thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            // Published under the lock together with mReady, so prepareRecorder sees the handler
            // once it is woken.
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notifyAll();
        }
        Looper.loop();
        DYLog.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            // Notifying here lets a prepareRecorder that is blocked after a release go on.
            mRunning = false;
            mReady = false;
            mReadyFence.notifyAll();
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    private void createOESTexture() {
        // The previous texture, Surface and SurfaceTexture are released before new ones are made.
        if (this.mTextureID != -1) {
            int[] textures = new int[1];
            textures[0] = this.mTextureID;
            GLES20.glDeleteTextures(1, textures, 0);
            this.mTextureID = -1;
        }
        if (this.mSurface != null) {
            this.mSurface.release();
        }
        if (this.mSurfaceTexture != null) {
            this.mSurfaceTexture.release();
        }
        this.mTextureID = GLESUtils.getExternalOESTextureID();
        this.mSurfaceTexture = new SurfaceTexture(this.mTextureID);
        this.mSurface = new Surface(mSurfaceTexture);
        // Producers get buffers at the configured output width and height.
        this.mSurfaceTexture.setDefaultBufferSize(mConfiguration.getWidth(), mConfiguration.getHeight());
        this.mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
        this.mSurfaceCount.countDown();
    }

    /**
     * Posts with a null token, so repeat-frame removal leaves these messages alone; once mHandler
     * is null after release, frames are dropped.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (mReadyFence) {
                if (mRunning && mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE, null));
                }
            }
        }
    };

    private static class EncoderHandler extends Handler {
        /**
         * Weak so queued messages do not keep the processor alive; after it is collected, messages
         * are dropped with a warning.
         */
        private WeakReference<TextureScreenProcessor> mWeakEncoder;

        public EncoderHandler(TextureScreenProcessor encoder) {
            mWeakEncoder = new WeakReference<TextureScreenProcessor>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            TextureScreenProcessor encoder = mWeakEncoder.get();
            if (encoder == null) {
                DYLog.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_RECORD_START:
                    encoder.handleStartRecording();
                    break;
                case MSG_RECORD_STOP:
                    encoder.handleStopRecording();
                    break;
                case MSG_RECORD_PREPARE:
                    encoder.handlePrepareRecording();
                    break;
                case MSG_QUIT:
                    try {
                        // On the looper thread myLooper is this thread's looper; quit ends
                        // Looper.loop in run and drops messages still queued.
                        Looper.myLooper().quit();
                    } catch (NullPointerException e) {
                        DYLog.e(TAG, "" + e.toString());
                    }
                    break;
                case MSG_FRAME_AVAILABLE:
                    encoder.handleFrameAvailable();
                    break;
                case MSG_PRIVACY_MODE:
                    encoder.handleSetPrivacyMode(msg.arg1);
                    break;
                case MSG_SET_BITMAP:
                    encoder.handleSetPrivacyBitmap((Bitmap) msg.obj);
                    break;
                case MSG_RECORD_RELEASE:
                    encoder.handleReleaseRecoder();
                    break;
                case MSG_ENABLE_LOGO:
                    encoder.handleSetWatermark();
                    break;
                default:
                    break;
            }
        }
    }


    private WatermarkBean mWaterMarkBean = null;

    /**
     * With a live handler the encoder thread applies the watermark at once; otherwise the next
     * handlePrepareRecording applies it.
     */
    public void setWaterMark(WatermarkBean data) {
        synchronized (mReadyFence) {
            mWaterMarkBean = data;
            if (mConfiguration != null && mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ENABLE_LOGO));
            }
        }
    }

}
