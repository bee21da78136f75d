/*
 * Wraps one DYPlayer and runs its preload, prepare, stop, cache capture and teardown in order on a
 * private HandlerThread, while start, pause, seek, volume and the getters call the player directly
 * on the caller's thread. Public entry points queue messages through sendMessage, which drops them
 * once MSG_DESTROY has run. MediaHandler resets the player, applies a MediaParams and registers
 * this object as its listener for every event, and those callbacks pass events on to a
 * MediaPlayerListener or MediaPlayerExtListener. Preload prepares without a display and schedules
 * stop then release 1500 ms later. The probeDisplayWindow and advTimeStampEnabled flags are
 * applied by the next prepare and then cleared.
 */
package com.evmeto.sdk.player;

import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.lib.player.DYPlayer;
import com.evmeto.lib.player.IMediaPlayer;
import com.evmeto.lib.player.MediaInfo;
import com.evmeto.lib.player.PlayerDyp2pQoS;
import com.evmeto.lib.player.PlayerQoS;
import com.evmeto.lib.player.UserPW;
import com.evmeto.sdk.player.listener.MediaPlayerExtListener;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.orhanobut.logger.MasterLog;

import java.io.IOException;
import java.util.HashMap;

import tv.douyu.misc.helper.SpHelper;

class InternalMediaPlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, DYPlayer.OnInfoExtListener {
    /**
     * Also used as the handler thread's name; in debug builds every instance's thread gets exactly
     * this name, which is what logHandlerThreadCount matches.
     */
    private static String TAG = "InternalMediaPlayer";

    /**
     * Message what codes read by MediaHandler's switch; any other value falls through it and is
     * ignored.
     */
    private static final int MSG_DESTROY = -1;
    private static final int MSG_PRELOAD = 1;
    private static final int MSG_PREPARE = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_CAPTURE_CACHE = 4;

    private MediaHandler mediaHandler;
    private HandlerThread handlerThread;
    /**
     * Set by enableProbeDisplayWindow and cleared by applyParams, so it affects only the next
     * prepare.
     */
    private boolean probeDisplayWindow;
    /**
     * Created with this object; the same player is reset and reused by every preload and prepare.
     */
    private DYPlayer dypPlayer = new DYPlayer();
    private MediaPlayerListener listener;
    private MediaPlayerExtListener extListener;
    /**
     * Passed to setStdTime on each prepare; stays 0 until setStartTime is called.
     */
    private long startTime;
    /**
     * One-shot flag: applyParams sends adv-set-timestamp once and clears it.
     */
    private boolean advTimeStampEnabled;
    /**
     * Set only at the end of MSG_DESTROY; from then on sendMessage drops every message.
     */
    private boolean destroyed;
    /**
     * Pending fake-error task in debug mode, kept so it can be cancelled by stop or by
     * debugPlayerError.
     */
    private DebugRunnable debugRunnable;
    /**
     * Read once per instance, so later changes to DYEnvConfig.isDebug do not affect this player.
     */
    private boolean debugMode = DYEnvConfig.isDebug;

    /**
     * Keys looked up in MediaParams.options; KEY_HIGH_BITRATE, KEY_ACCEL_CACHE and
     * KEY_CACHE_FILENAME are also sent to the player as option names.
     */
    public static final String KEY_HIGH_BITRATE = "high-bitrate";
    public static final String KEY_CACHE_FILENAME = "cache_filename";
    public static final String KEY_LAST_PLAYTIME = "last_playtime";
    public static final String KEY_ACCEL_CACHE = "accel-cache";
    public static final String VALUE_1 = "1";

    /**
     * In debug builds the thread gets the bare TAG so live instances can be counted by name;
     * otherwise the hash code is appended, making each name distinct.
     */
    InternalMediaPlayer() {
        if (debugMode) {
            handlerThread = new HandlerThread(TAG);
        } else {
            handlerThread = new HandlerThread(TAG + hashCode());
        }
        // The thread must be started before getLooper, which waits for the looper of a started
        // HandlerThread and returns null for one that was never started.
        handlerThread.start();
        mediaHandler = new MediaHandler(handlerThread.getLooper());
    }

    /**
     * Counts live threads whose name equals TAG exactly; outside debug mode names carry a hash
     * suffix, so the count is 0 there.
     */
    private void logHandlerThreadCount() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {

            if (TextUtils.equals(thread.getName(), TAG)) {
                count++;
            }
        }
        MasterLog.e(TAG, "Singlee MediaPlayerManager HandleThread count: " + count);
    }

    /**
     * A null url is ignored; otherwise the load runs later on the handler thread.
     */
    public void preload(String url) {
        if (url == null) {
            return;
        }
        Message msg = mediaHandler.obtainMessage(MSG_PRELOAD);
        msg.obj = url;
        sendMessage(msg);

    }

    /**
     * Queued behind any earlier preload or stop, so those finish before this prepare resets the
     * player.
     */
    public void prepare(MediaParams mediaParams) {
        if (mediaParams == null) {
            return;
        }
        Message msg = mediaHandler.obtainMessage(MSG_PREPARE);
        msg.obj = mediaParams;
        sendMessage(msg);
    }

    /**
     * Runs on the caller's thread, not through the queue, so it can reach the player before a
     * queued prepare has been handled.
     */
    public void start() {
        if (dypPlayer != null) {
            dypPlayer.start();
            DYLogSdk.debug(TAG, "start ~~");
        }
    }

    public void pause() {
        if (dypPlayer != null) {
            dypPlayer.pause();
            DYLogSdk.debug(TAG, "pause ~~");
        }
    }

    public void setPreReadDisabledOnPause(boolean disable) {
        if (hasPlayer()) {
            dypPlayer.disablePreReadOnPause(disable);
        }
    }

    // 预加载后延时停止并释放
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
            release();
        }
    };

    /**
     * Cancels a pending preload release first, so a stop issued after preload keeps it from later
     * destroying the player.
     */
    public void stop() {
        mediaHandler.removeCallbacks(releaseRunnable);
        sendMessage(mediaHandler.obtainMessage(MSG_STOP));
        if (debugMode && debugRunnable != null) {
            mediaHandler.removeCallbacks(debugRunnable);
        }

    }

    /**
     * Queued after anything already pending, so earlier messages still run before the player is
     * released.
     */
    public void release() {
        sendMessage(mediaHandler.obtainMessage(MSG_DESTROY));
    }

    /**
     * Applied directly on the caller's thread; the log shows whether a surface was attached or a
     * null player was seen.
     */
    public void setSurface(Surface surface) {
        if (dypPlayer != null) {
            dypPlayer.setSurface(surface);
            DYLogSdk.debug(
                    TAG,
                    DYLogSdk.buildLog("setSurface", surface)
                            .build());

        } else {
            DYLogSdk.debug(TAG, "setSurface, the MediaPlayer is Null ");
        }
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (dypPlayer != null) {
            dypPlayer.setDisplay(surfaceHolder);
            DYLogSdk.debug(
                    TAG,
                    DYLogSdk.buildLog("setDisplay", surfaceHolder)
                            .build());
        } else {
            DYLogSdk.debug(TAG, "setDisplay, the MediaPlayer is Null ");
        }

    }

    /**
     * Queued so the capture runs after any pending prepare; the taskId is passed through
     * unchanged.
     */
    public void captureCache(String taskId) {
        Message msg = mediaHandler.obtainMessage(MSG_CAPTURE_CACHE);
        msg.obj = taskId;
        sendMessage(msg);
    }

    public void setMute(boolean mute) {
        if (dypPlayer != null) {
            dypPlayer.setMute(mute);
        }
    }

    private class MediaHandler extends Handler {
        private MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Preload: hardware decoding is forced on, no display is attached, and the release
            // timer is armed only if setDataSource did not throw an IOException.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PRELOAD: {
                    try {
                        DYLogSdk.debug(
                                TAG,
                                DYLogSdk.buildLog("preload", this)
                                        .build());

                        String url = (String) msg.obj;
                        dypPlayer.reset();
                        dypPlayer.setLogEnabled(true);
                        dypPlayer.setOption(4, "mediacodec", 1);
                        dypPlayer.setDataSource(url);
                        dypPlayer.setDisplay(null);
                        dypPlayer.prepareAsync();
                        mediaHandler.postDelayed(releaseRunnable, 1500);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Prepare: reset clears the previous session, options are applied before
                // setDataSource and prepareAsync, and any exception is reported to the listener as
                // onError with what 1 and extra 0.
                case MSG_PREPARE: {
                    try {

                        DYLogSdk.debug(
                                TAG,
                                DYLogSdk.buildLog("prepare", this)
                                        .build());

                        dypPlayer.reset();
                        MediaParams mediaParams = (MediaParams) msg.obj;
                        applyParams(mediaParams);
                        dypPlayer.setStdTime(startTime);
                        dypPlayer.setWakeMode(DYEnvConfig.appContext, PowerManager.PARTIAL_WAKE_LOCK);
                        dypPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        dypPlayer.setDataSource(mediaParams.url);
                        dypPlayer.setOnPreparedListener(InternalMediaPlayer.this);
                        dypPlayer.setOnCompletionListener(InternalMediaPlayer.this);
                        dypPlayer.setOnBufferingUpdateListener(InternalMediaPlayer.this);
                        dypPlayer.setScreenOnWhilePlaying(true);
                        dypPlayer.setOnSeekCompleteListener(InternalMediaPlayer.this);
                        dypPlayer.setOnErrorListener(InternalMediaPlayer.this);
                        dypPlayer.setOnInfoListener(InternalMediaPlayer.this);
                        dypPlayer.setOnVideoSizeChangedListener(InternalMediaPlayer.this);
                        dypPlayer.setOnInfoExtListener(InternalMediaPlayer.this);

                        // A Surface wins over a SurfaceHolder; with neither, no output is attached
                        // until setSurface or setDisplay is called.
                        if (mediaParams.surface != null) {
                            dypPlayer.setSurface(mediaParams.surface);
                        } else if (mediaParams.surfaceHolder != null) {
                            dypPlayer.setDisplay(mediaParams.surfaceHolder);
                        }

                        dypPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(dypPlayer, 1, 0);
                    }
                }
                break;
                case MSG_STOP:
                    if (dypPlayer != null) {
                        DYLogSdk.debug(
                                TAG,
                                DYLogSdk.buildLog("stop", "start:" + this)
                                        .build());

                        // The display is detached before stop so the player no longer draws to the
                        // surface while stopping.
                        dypPlayer.setDisplay(null);
                        dypPlayer.stop();

                        DYLogSdk.debug(
                                TAG,
                                DYLogSdk.buildLog("stop", "finish:" + this)
                                        .build());

                    }
                    break;
                // Releases the player, drops queued messages and posted runnables such as
                // releaseRunnable and debugRunnable, then quits the looper; destroyed makes
                // sendMessage refuse new work.
                case MSG_DESTROY: {
                    DYLogSdk.debug(TAG, "destroy HandleThread --- " + this);
                    if (dypPlayer != null) {
                        DYLogSdk.debug(
                                TAG,
                                DYLogSdk.buildLog("release", this)
                                        .build());
                        dypPlayer.release();
                    }
                    if (mediaHandler != null) {
                        mediaHandler.removeCallbacksAndMessages(null);
                    }

                    if (handlerThread != null) {
                        handlerThread.quit();
                    }
                    destroyed = true;
                }
                break;
                case MSG_CAPTURE_CACHE: {
                    String taskId = (String) msg.obj;
                    if (dypPlayer != null) {
                        dypPlayer.captureCache(taskId);
                    }
                }
                break;
            }
        }

        /**
         * Numeric first arguments to setOption are passed as given; each setting here is applied
         * after reset and before setDataSource.
         */
        private void applyParams(MediaParams mediaParams) {
            // Sent once and cleared, so only the prepare right after setAdvTimeStampEnabled(true)
            // gets it.
            if (advTimeStampEnabled) {
                advTimeStampEnabled = false;
                dypPlayer.setOption(4, "adv-set-timestamp", 1);
            }
            if (mediaParams.captureCache) {
                dypPlayer.enableCaptureCache();
            }
            dypPlayer.setLooping(mediaParams.looping);
            if (mediaParams.mute) {
                dypPlayer.setMute(true);
            }


            if (!mediaParams.audioOnly) {
                DYLogSdk.debug(TAG, "MediaPlayerManager 视频播放");
                dypPlayer.setOption(4, "audio-only-media", 0);//1为音频模式
            } else {
                DYLogSdk.debug(TAG, "MediaPlayerManager 音频播放");
                dypPlayer.setOption(4, "audio-only-media", 1);//1为音频模式
            }


            if (mediaParams.highBitrate) {
                DYLogSdk.debug(TAG, "set hight bitrate true");
                dypPlayer.setOption(4, KEY_HIGH_BITRATE, 1);
            } else {
                DYLogSdk.debug(TAG, "set hight bitrate false");
                dypPlayer.setOption(4, KEY_HIGH_BITRATE, 0);
            }
            // The default true sends nothing; only false writes diff_line 0.
            if (!mediaParams.diffLine) {
                MasterLog.i(TAG, "MediaPlayerManager diff_line : 0");
                dypPlayer.setOption(4, "diff_line", 0);
            }
            if (!TextUtils.isEmpty(mediaParams.tmpCacheDir)) {
                dypPlayer.setOption(1, "tmp_cache_dir", mediaParams.tmpCacheDir);
            }

            if (mediaParams.mediaCodecEnabled) {
                dypPlayer.setOption(4, "mediacodec", 1);
            } else {
                dypPlayer.setOption(4, "mediacodec", 0);
            }

            // 自动快速播放
            if (mediaParams.fastPlay) {
                dypPlayer.setOption(4, "auto-fast-play", 1);
            }

            // Only a positive rate other than 1 is applied, e.g. 0.5 or 2.0; 1.0, 0 and negative
            // values leave the player's rate untouched.
            if (mediaParams.playbackRate > 0 && mediaParams.playbackRate != 1) {
                dypPlayer.setPlaybackRate(mediaParams.playbackRate);
            }

            if (mediaParams.dotInfo != null) {
                dypPlayer.setDotInfo(mediaParams.dotInfo);
            }

            // Always written, 1 only when enableProbeDisplayWindow was called since the last
            // prepare, then cleared.
            dypPlayer.setOption(4, "probe-display-window", probeDisplayWindow ? 1 : 0);
            probeDisplayWindow = false;

            dypPlayer.setOption(4, "framedrop", 1);
            dypPlayer.setOption(1, "http-detect-range-support", 0);


            String p2pType = mediaParams.p2pType;

            // MediaParams defaults this to "0", so it is sent unless the caller sets null or an
            // empty string.
            if (!TextUtils.isEmpty(p2pType)) {
                dypPlayer.setOption(4, "current-p2p-type", p2pType);
            }

            // Keys other than the three handled below are ignored.
            if (mediaParams.options != null) {
                for (String key : mediaParams.options.keySet()) {
                    String value = mediaParams.options.get(key);
                    switch (key) {
                        // "1200" sets start_time to 1200; "abc" fails to parse and leaves 0, and 0
                        // or negative values are not sent.
                        case KEY_LAST_PLAYTIME:
                            long lastStartTime = 0;
                            try {
                                lastStartTime = Long.parseLong(value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (lastStartTime > 0) {
                                dypPlayer.setOption(1, "start_time", lastStartTime);
                            }
                            break;
                        // Only the exact string "1" turns this on; any other value sends nothing.
                        case KEY_ACCEL_CACHE:
                            if (VALUE_1.equals(value)) {
                                dypPlayer.setOption(4, KEY_ACCEL_CACHE, 1);
                            }
                            break;
                        // Has no break, so control goes on into the empty default case and leaves
                        // at its break.
                        case KEY_CACHE_FILENAME:
                            if (!TextUtils.isEmpty(value)) {
                                dypPlayer.setOption(1, KEY_CACHE_FILENAME, value);
                            }
                        default: {

                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * These setters and getters act on the player directly from the caller's thread, bypassing the
     * message queue.
     */
    public void setLooping(boolean looping) {
        if (dypPlayer != null) {
            dypPlayer.setLooping(looping);
        }
    }

    public void enableCaptureCache() {
        if (dypPlayer != null) {
            dypPlayer.enableCaptureCache();
        }
    }

    /**
     * Reports false when there is no player.
     */
    public boolean isPlaying() {
        if (dypPlayer != null) {
            return dypPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Duration, position and cached-duration getters return 0 when there is no player.
     */
    public long getDuration() {
        if (dypPlayer != null) {
            return dypPlayer.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (dypPlayer != null) {
            return dypPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void setPlaybackRate(float newRate) {
        if (dypPlayer != null) {
            dypPlayer.setPlaybackRate(newRate);
        }
    }

    public void seekTo(long msec) {
        if (dypPlayer != null) {
            dypPlayer.seekTo(msec);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (dypPlayer != null) {
            dypPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public boolean hasPlayer() {
        return dypPlayer != null;
    }

    public long getVideoCachedDuration() {
        if (dypPlayer != null) {
            return dypPlayer.getVideoCachedDuration();
        }
        return 0;
    }

    public long getAudioCachedDuration() {
        if (dypPlayer != null) {
            return dypPlayer.getAudioCachedDuration();
        }
        return 0;
    }

    public long getPlayableDuration() {
        if (dypPlayer != null) {
            return dypPlayer.getPlayableDuration();
        }
        return 0;
    }

    public void updateVideoPath(String updateVideoPath) {
        if (dypPlayer != null) {
            dypPlayer.updateVideoPath(updateVideoPath);
        }
    }

    /**
     * Returns null when there is no player, so callers must handle null.
     */
    public MediaInfo getMediaInfo() {
        if (dypPlayer != null) {
            return dypPlayer.getMediaInfo();
        }
        return null;
    }

    /**
     * Returns 0 when there is no player; otherwise returns the player's own probe_live_pk result.
     */
    public int probeLivePk(String url) {
        if (dypPlayer != null) {
            return dypPlayer.probe_live_pk(url);
        }
        return 0;
    }

    /**
     * Takes effect at the next prepare only, since applyParams clears the flag.
     */
    public void enableProbeDisplayWindow() {
        probeDisplayWindow = true;
    }

    public void setPlayerListener(MediaPlayerListener playerListener) {
        listener = playerListener;
    }

    public void setPlayerExtListener(MediaPlayerExtListener listener) {
        extListener = listener;
    }

    /**
     * In debug mode an injected error is posted to the handler before the listener gets
     * onPrepared, so it is reported separately and not from inside this callback.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (debugMode) {
            debugPlayerError(mp);
        }
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    /**
     * Returns true whether or not a listener is set; the prepare failure path also calls this
     * directly.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        return true;
    }

    /**
     * Returns false whether or not a listener is set.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sarNum, int sarDen) {
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }
    }

    /**
     * Extended events go only to extListener, not to the regular listener.
     */
    @Override
    public boolean onInfoExt(DYPlayer player, int what, Object extra) {
        if (extListener != null) {
            extListener.onPlayerEvent(player, what, extra);
        }
        return true;
    }

    /**
     * Null when there is no player.
     */
    public PlayerQoS getCurrentPlayerQoS() {
        return dypPlayer != null ? dypPlayer.getCurrentPlayerQoS() : null;
    }

    /**
     * The player fills a fresh object; a result of 0 returns it, and any other result or a missing
     * player returns null.
     */
    public PlayerDyp2pQoS getDyp2pQoS(int total) {
        if (dypPlayer == null) {
            return null;
        }
        PlayerDyp2pQoS playerDyp2pQoS = new PlayerDyp2pQoS();
        int result = dypPlayer.getDyp2pQoS(playerDyp2pQoS, total);
        if (result == 0) {
            return playerDyp2pQoS;
        } else {
            return null;
        }
    }

    /**
     * Read by the next prepare through setStdTime, not applied to a player already prepared.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Set at once on the current player with category 4, unlike the MediaParams options that
     * applyParams sets during prepare.
     */
    public void setStringOption(String key, String value) {
        if (dypPlayer != null) {
            dypPlayer.setOption(4, key, value);
        }
    }

    public void setLongOption(String key, long value) {
        if (dypPlayer != null) {
            dypPlayer.setOption(4, key, value);
        }
    }

    /**
     * Returns a new empty map when there is no player, never null.
     */
    public HashMap<String, Integer> getUserDBs() {
        if (dypPlayer != null) {
            return dypPlayer.getUserDBs();
        }
        return new HashMap<>();
    }

    public HashMap<Integer, UserPW> getUserPWs() {
        if (dypPlayer != null) {
            return dypPlayer.getUserPWs();
        }
        return new HashMap<>();
    }

    /**
     * true enables the player right away and also marks the next prepare to send
     * adv-set-timestamp; false only clears that mark.
     */
    public void setAdvTimeStampEnabled(boolean advTimeStampEnabled) {
        this.advTimeStampEnabled = advTimeStampEnabled;
        if (advTimeStampEnabled && dypPlayer != null) {
            dypPlayer.enableAdvTimeStamp();
        }
    }

    /**
     * Checked on the calling thread; after destroy the message is logged by its what code and
     * dropped.
     */
    private void sendMessage(Message message) {
        if (destroyed) {
            DYLogSdk.debug(TAG, "InternalMediaPlayer was destroyed --- msg :" + message.what);
            return;
        }
        mediaHandler.sendMessage(message);
    }

    /**
     * Reports a fake error with what -10000 and the stored code; it keeps the player it was first
     * created with, even when reused.
     */
    private class DebugRunnable implements Runnable {
        private IMediaPlayer player;
        private int errorCode;

        DebugRunnable(IMediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onError(player, -10000, errorCode);
            }
        }

        void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Reads the "DebugSp" preferences: with the switch on and code 5 it posts onError(mp, -10000,
     * 5); code 0 returns and keeps any earlier task; switch off cancels and drops the task.
     */
    private void debugPlayerError(IMediaPlayer mp) {
        SpHelper spHelper = new SpHelper("DebugSp");
        boolean playerError = spHelper.getBoolean("player_error_switch", false);
        if (playerError) {
            int errorCode = spHelper.getInt("player_error_code", 0);
            if (errorCode == 0) {
                return;
            }

            if (debugRunnable == null) {
                debugRunnable = new DebugRunnable(mp);
            }
            // Removed before posting so at most one fake error is pending.
            mediaHandler.removeCallbacks(debugRunnable);
            debugRunnable.setErrorCode(errorCode);
            mediaHandler.post(debugRunnable);
        } else {
            if (debugRunnable != null) {
                mediaHandler.removeCallbacks(debugRunnable);
                debugRunnable = null;
            }
        }
    }
}
