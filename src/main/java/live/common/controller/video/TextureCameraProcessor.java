/*
 * Runs a private looper thread that draws camera textures into the input surface supplied by the
 * base class and swaps buffers, so each frame reaches the encoder. Public methods may be called
 * from other threads; most of them only post messages to EncoderHandler, and the handle* methods
 * then run on the encoder thread, which owns the EGL window surface, the draw filter and the
 * privacy texture. startRecording must come first: it spawns the thread, waits on mReadyFence
 * until the handler exists, then posts the start message, while stopRecording posts stop and then
 * quit, ending the loop. In privacy mode a vertically flipped bitmap texture replaces camera
 * frames, and updateSharedContext rebuilds the surface and filter on a new EGL context, optionally
 * with a new bitrate.
 */
package live.common.controller.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import live.DYLog;
import live.common.configuration.VideoConfiguration;
import live.common.encoder.video.VideoSurfaceEncoder;
import live.gles.common.DYGLTextureScreenFilter;
import live.gles.utils.GLESUtils;
import live.gles.utils.WindowSurface;

/**
 * Encode  Camera frame Video.
 */
public class TextureCameraProcessor extends VideoSurfaceEncoder implements Runnable {
    private static final String TAG = "TextureCameraProcessor";
    /**
     * Message codes dispatched by EncoderHandler.handleMessage; any other code throws there.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 3;
    private static final int MSG_CHANGE_MIRROR = 4;
    private static final int MSG_PRIVACY_MODE = 5;
    private static final int MSG_QUIT = 6;


    // ----- accessed exclusively by encoder thread -----
    private WindowSurface mWindowSurface;
    /**
     * Null before start, after stop, and after a failed context update; frame handling then skips
     * drawing.
     */
    private DYGLTextureScreenFilter mEncoderFilter;

    // ----- accessed by multiple threads -----
    private EncoderHandler mHandler;

    /**
     * mReady is true only between handler creation in run and the loop's exit, and startRecording
     * waits on this object for it.
     */
    private Object mReadyFence = new Object();      // guards ready/running
    private boolean mReady;
    private boolean mRunning = false;
    /**
     * Written by pauseEncoder from any thread; while true, every frame message is dropped on the
     * encoder thread.
     */
    private boolean mPause = false;

    private EncoderConfig mEncoderConfig;

    /**
     * -1 means no texture is loaded; it is loaded on the first privacy frame and deleted on stop
     * or on a context change.
     */
    private int mPrivacyTextureId = -1;
    private boolean mIsPrivacyMode = false;
    /**
     * Read and written only inside synchronized methods, so a swap cannot happen during
     * getPrivacyBitmap.
     */
    private Bitmap mPrivacyBitmap = null;

    /**
     * Same as the two-argument constructor with the adaptive flag false.
     */
    public TextureCameraProcessor(VideoConfiguration configuration) {
        super(configuration, false);
    }

    public TextureCameraProcessor(VideoConfiguration configuration, boolean adaptive) {
        super(configuration, adaptive);
    }

    public boolean isRecording() {
        return mRunning;
    }

    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        // The handler and mReady are published under the lock, and notifyAll wakes startRecording,
        // which waits for mReady.
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notifyAll();
        }
        // Blocks until MSG_QUIT quits this looper.
        Looper.loop();
        // Clearing both flags lets a later startRecording spawn a fresh thread, and removing
        // callbacks drops anything posted after the quit.
        synchronized (mReadyFence) {
            DYLog.e(TAG,"Encoder thread exiting");
            mReady = mRunning = false;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    /**
     * Started encoding.
     *
     * @param configuration encoder configuration
     */
    public void startRecording(EncoderConfig configuration) {
        Log.d(TAG, "Encoder: startRecording()");
        // A missing config or video configuration returns without starting a thread.
        if(configuration == null || configuration.mConfiguration == null){
            return;
        }
        synchronized (mReadyFence) {
            // A second call while running is ignored, so at most one encoder thread is started per
            // recording.
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureCameraProcessor").start();
            // Looping guards against spurious wakeups; an interrupt is restored on the thread
            // rather than ending the wait, so this returns only once mReady is true.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if(mHandler != null){
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, configuration));
        }
    }

    /**
     * Stop encoding.
     */
    public void stopRecording() {
        if(mHandler != null){
            // Queued frames are discarded, and stop is handled before quit because a Handler
            // processes messages in the order they were sent.
            if(mHandler.hasMessages(MSG_FRAME_AVAILABLE)){
                mHandler.removeMessages(MSG_FRAME_AVAILABLE);
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
            // We don't know when these will actually finish (or even start).
            // So don't block here.
        }
    }

    /**
     * Update the GLContext of sharing.
     *
     * @param context To share the GLContext
     * @param bitrate new bitrate; values of 0 or less keep the current configuration
     */
    public void updateSharedContext(EGLContext context, int bitrate) {
        if(mHandler != null){
            // Only the most recent context update stays queued, and frames queued before it are
            // discarded rather than drawn.
            if(mHandler.hasMessages(MSG_UPDATE_SHARED_CONTEXT)){
                mHandler.removeMessages(MSG_UPDATE_SHARED_CONTEXT);
            }
            if(mHandler.hasMessages(MSG_FRAME_AVAILABLE)){
                mHandler.removeMessages(MSG_FRAME_AVAILABLE);
            }
            // arg1 carries the bitrate and obj the new context, matching how handleMessage unpacks
            // them.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, bitrate, 0, context));
        }
    }

    /**
     * Tell the encoder the camera texture data is available.
     */
    public void frameAvailable(int textureId) {
        // Frames arriving before the handler exists or after the loop exits are dropped instead of
        // being posted.
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            if(mHandler != null){
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE, textureId, 0, null));
            }
        }
    }

    public void changeCameraMirror(boolean isMirrorPreview) {
        if(mHandler != null){
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_MIRROR, isMirrorPreview));
        }
    }

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    public class EncoderHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the processor reachable; if it has
         * been collected the message is ignored.
         */
        private WeakReference<TextureCameraProcessor> mWeakEncoder;

        public EncoderHandler(TextureCameraProcessor encoder) {
            mWeakEncoder = new WeakReference<TextureCameraProcessor>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            TextureCameraProcessor surfaceVideoEncoder = mWeakEncoder.get();
            if (surfaceVideoEncoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case MSG_START_RECORDING:
                    surfaceVideoEncoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case MSG_FRAME_AVAILABLE:
                    surfaceVideoEncoder.handleFrameAvailable(inputMessage.arg1);
                    break;
                case MSG_STOP_RECORDING:
                    surfaceVideoEncoder.handleStopRecording();
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    surfaceVideoEncoder.handleUpdateSharedContext((EGLContext) inputMessage.obj, inputMessage.arg1);
                    break;
                case MSG_CHANGE_MIRROR:
                    surfaceVideoEncoder.handleChangeCameraMirror((Boolean) inputMessage.obj);
                    break;
                case MSG_PRIVACY_MODE:
                    // setPrivacyMode encodes true as 1.
                    surfaceVideoEncoder.handleSetPrivacyMode(inputMessage.arg1 == 1);
                    break;
                case MSG_QUIT:
                    DYLog.e(TAG, "##############MSG_QUIT");
                    // Ends Looper.loop in run, which then clears the flags and the handler.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * Draws an available camera frame (or the privacy image) into the encoder surface.
     */
    private void handleFrameAvailable(int textureId) {
        // A paused frame does nothing at all, including the offerEncoder call.
        if (mPause){
            return;
        }

        offerEncoder(null, 0, 0, false);

        // getPrivacyBitmap returns -1 for a missing or recycled bitmap, so the load is retried on
        // each privacy frame until it succeeds.
        if (this.mIsPrivacyMode && mPrivacyTextureId == -1){
            mPrivacyTextureId = getPrivacyBitmap();
        }

        if (this.mIsPrivacyMode){
            // While in privacy mode the camera texture is always replaced, even when the id is
            // still -1.
            textureId = mPrivacyTextureId;
        }

        // Draw texture
        if (mEncoderFilter != null) {
            mEncoderFilter.drawFrame(textureId, null, null);
        }
        if (mWindowSurface != null) {
            // Swapping buffers submits the drawn frame to the encoder's input surface.
            mWindowSurface.swapBuffers();
        }
    }

    /**
     * Handles a request to start encoding.
     */
    private void handleStartRecording(EncoderConfig config) {
        Log.d(TAG, "handleStartRecording " + config);
        this.mEncoderConfig = config;
        // The window surface below wraps getInputSurface, which is read only after startEncoder
        // has run.
        super.startEncoder();
        mWindowSurface = new WindowSurface(mEncoderConfig.mEglContext, super.getInputSurface());
        // The context is made current before the filter is initialised, since GL calls act on the
        // current context of this thread.
        mWindowSurface.makeCurrent();
        // Render the filter
        mEncoderFilter = new DYGLTextureScreenFilter();
        mEncoderFilter.init();
        mEncoderFilter.change(0, 0, null, mEncoderConfig.mConfiguration);
        mRunning = true;
    }

    private void handleChangeCameraMirror(boolean isMirrorPreview){
        if (mEncoderFilter != null) {
            mEncoderFilter.changeCameraMirror(isMirrorPreview);
        }
    }

    private void handleUpdateSharedContext(EGLContext sharedContext, int bitrate) {
        // The old privacy texture is dropped while the old context is still current, and the id
        // reset, so the next privacy frame reloads the texture.
        if (mPrivacyTextureId != -1) {
            GLESUtils.destoryTexture(mPrivacyTextureId);
            mPrivacyTextureId = -1;
        }
        // Release the filter and the window surface.
        if(mEncoderFilter != null) {
            mEncoderFilter.destory();
            mEncoderFilter = null;
        }
        if (mWindowSurface != null) {
            mWindowSurface.release(false);
            mWindowSurface = null;
        }
        // Runs between tearing down the old surface and building the new one, so the new window
        // surface wraps the restarted encoder's input surface.
        restartEncoder(bitrate);
        // Create a new window surface on the shared context and recreate the GLES environment.
        try {
            mWindowSurface = new WindowSurface(sharedContext, super.getInputSurface());
            mWindowSurface.makeCurrent();
            // Render the filter
            mEncoderFilter = new DYGLTextureScreenFilter();
            mEncoderFilter.init();
            // Uses the base class's mConfiguration field rather than the one in mEncoderConfig.
            mEncoderFilter.change(0, 0, null, mConfiguration);
        } catch (Exception e) {
            DYLog.e(TAG, e);
        }
    }

    private void restartEncoder(int bitrate){
        // Without a prior start there is no configuration to restart from, so nothing restarts.
        if (mEncoderConfig == null || mEncoderConfig.mConfiguration == null){
            return;
        }

        VideoConfiguration configuration;
        // For example, a 1280x720 30 fps config with bitrate 2000000 yields 1280x720 at 30 fps and
        // 2000000 bps; mEncoderConfig is left unchanged, so a later call with 0 goes back to the
        // original bitrate.
        if(bitrate > 0){
            configuration = new VideoConfiguration.Builder().setSize(mEncoderConfig.mConfiguration.getWidth(),
                    mEncoderConfig.mConfiguration.getHeight()).setFps(mEncoderConfig.mConfiguration.getFps()).setBps(bitrate).build();
        }else {
            configuration = mEncoderConfig.mConfiguration;
        }
        super.restartEncoder(configuration);
    }

    /**
     * Handles a request to stop encoding.
     */
    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");
        // The encoder is stopped first, then the privacy texture, filter and surface are released
        // while this thread still has the context current.
        mRunning = false;
        super.stopEncoder();
        if (mPrivacyTextureId != -1) {
            GLESUtils.destoryTexture(mPrivacyTextureId);
            mPrivacyTextureId = -1;
        }
        if(mEncoderFilter != null) {
            mEncoderFilter.destory();
            mEncoderFilter = null;
        }
        if (mWindowSurface != null) {
            mWindowSurface.release(true);
            mWindowSurface = null;
        }
    }


    @Override
    public void syncFrame() {
        super.syncFrame();
    }

    public void pauseEncoder(boolean pause){
        // Not synchronized; the new value takes effect for the next frame the encoder thread
        // handles.
        mPause = pause;
    }

    private synchronized int getPrivacyBitmap(){
        if (mPrivacyBitmap == null){
            DYLog.e(TAG, "Invalid bitmap");
            return -1;
        }

        if (mPrivacyBitmap != null && mPrivacyBitmap.isRecycled()){
            DYLog.e(TAG, "Invalid bitmap");
            return -1;
        }

        Matrix matrix = new Matrix();
        // Scaling y by -1 flips the image vertically, so its top row becomes the bottom row of the
        // copy that is uploaded as a texture.
        matrix.postScale(1f, -1f);
        return GLESUtils.loadTexture( Bitmap.createBitmap( mPrivacyBitmap, 0, 0, mPrivacyBitmap.getWidth(), mPrivacyBitmap.getHeight(), matrix, true), -1, false);
    }

    /**
     * Reports the mode last applied on the encoder thread, not one still waiting in the queue.
     */
    public synchronized boolean isPrivacyMode(){
        return mIsPrivacyMode;
    }

    public synchronized void setPrivacyBitmap(Bitmap bitmap){
        mPrivacyBitmap = bitmap;
    }

    public synchronized void setPrivacyMode(boolean privacy){
        // Ignored unless recording; the applied mode keeps its value across a stop and a later
        // start.
        if(!mRunning || mHandler == null) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVACY_MODE, privacy ? 1 : 0, 0));
    }

    private void handleSetPrivacyMode(boolean privacy){
        Log.d(TAG, "SetPrivacyMode = " + privacy);
        // Takes effect on the next frame handled.
        mIsPrivacyMode = privacy;
    }


    /**
     * Encoder configuration.
     */
    public static class EncoderConfig {
        /**
         * startRecording proceeds only when mConfiguration is non-null; mEglContext is the context
         * the first window surface is created with.
         */
        final VideoConfiguration mConfiguration;
        final EGLContext mEglContext;

        public EncoderConfig(VideoConfiguration configuration, EGLContext eglContext) {
            mConfiguration = configuration;
            mEglContext = eglContext;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("EncoderConfig: ");
            sb.append("mConfiguration = " + mConfiguration);
            sb.append("'");
            sb.append(" ctxt=" + mEglContext);
            return sb.toString();
        }
    }

}
