/*
 * Wraps one InternalMediaPlayer and turns caller settings into a MediaParams at open time. Setters
 * such as setHighBitrate, setLooping or setDotInfo write into a lazily created builder, and
 * openVideo or openAudio build the params from it, add the stored mute, speed and surface, then
 * call prepare. Two fields track progress: currentState follows what the player has reached, and
 * targetState records what the caller asked for. Together they gate start, pause, seek and
 * position queries. The instance registers itself as the player's listener and relays each
 * callback to one MediaPlayerListener, while extended events go to OnInfoExtListener entries keyed
 * by event code. A static map keeps one registered player per non-default PlayerType, and
 * constructing a new one destroys the previous player of that type.
 */
package com.evmeto.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.lib.player.DYPlayer;
import com.evmeto.lib.player.IMediaPlayer;
import com.evmeto.lib.player.PlayerQoS;
import com.evmeto.lib.player.UserPW;
import com.evmeto.sdk.player.listener.MediaPlayerExtListener;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.evmeto.sdk.player.widget.GLSurfaceTexture;
import com.orhanobut.logger.MasterLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Description: 封装的播放器，对于初始化接口进行了改造，所有的MediaParams均由内部生成
 */
public class DYMediaPlayer implements MediaPlayerExtListener, MediaPlayerListener {

    public static final String TAG = "DYMediaPlayer";

    /**
     * Receives extended player events by event code; entries are registered through
     * setInfoListener and called from onPlayerEvent with the code and the raw event object.
     */
    public interface OnInfoExtListener {
        void onInfo2(int type, Object data);
    }

    /**
     * States shared by currentState and targetState. isPlayable treats every state except ERROR,
     * IDLE and INITIALIZED as playable, so PREPARED, STARTED, PAUSED, COMPLETED and URL_NULL all
     * allow start, pause, seek and position queries once a player exists.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    /**
     * Set on targetState when openVideo or openAudio gets a null URL; while it stands, every
     * setSurface overload re-runs openVideo with the stored url instead of attaching the surface
     * directly.
     */
    private static final int STATE_URL_NULL = 6;
    /**
     * Static and unsynchronized, shared by all instances; only the constructor and destroy write
     * to it.
     */
    protected static Map<PlayerType, DYMediaPlayer> instances = new HashMap<>();
    private PlayerType playerType;

    private InternalMediaPlayer mediaPlayer;

    protected MediaPlayerListener listener;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    /**
     * Seek requested before the player was playable, replayed in onPrepared. Zero means nothing is
     * pending, so an early seek to 0 is not replayed.
     */
    private long pendingSeekPosition;
    protected String url;

    private Surface surface;
    protected int videoWidth;
    protected int videoHeight;

    /**
     * mute is passed into MediaParams and to the player; muted below is only stored and returned
     * by isMuted.
     */
    private boolean mute;
    /**
     * Cached by getDuration; -1 when not playable or after stopPlayback.
     */
    private long duration;
    /**
     * Playback rate passed into openVideo's params; stopPlayback resets it to 1.0.
     */
    private float speed = 1.0f;
    private boolean muted;
    private boolean audioOnly;

    /**
     * Set by openVideo; onPrepared logs the time elapsed since this moment.
     */
    private long prepareStartTime;
    /**
     * Used only by openVideo; openAudio always disables the media codec.
     */
    private boolean hardwareDecodeEnabled = true;
    /**
     * Created by the first setter or open call and dropped by stopPlayback, so settings written
     * through it apply to the next open only and must be repeated after a stop.
     */
    private MediaParams.Builder paramsBuilder;
    private WifiManager.WifiLock wifiLock;

    private SparseArray<OnInfoExtListener> infoListeners;

    public DYMediaPlayer() {
        this(PlayerType.PLAYER_DEFAULT);
    }

    /**
     * Listeners are attached first so callbacks from the internal player reach this instance. For
     * a non-default type, a player already registered under that type is destroyed and then
     * replaced in the map; default players are never registered.
     */
    public DYMediaPlayer(PlayerType playerType) {
        mediaPlayer = new InternalMediaPlayer();
        mediaPlayer.setPlayerListener(this);
        mediaPlayer.setPlayerExtListener(this);

        if (playerType == PlayerType.PLAYER_DEFAULT) {
            DYLogSdk.debug(TAG, "DYMediaPlayer new Default Player ----" + this);
        } else {
            DYLogSdk.debug(TAG, "DYMediaPlayer new Player type : " + playerType + " --- " + this);
            DYMediaPlayer tmpPlayer = instances.get(playerType);
            if (tmpPlayer != null) {
                tmpPlayer.destroy();
            }
            instances.put(playerType, this);
        }
        this.playerType = playerType;
    }

    /**
     * Only hands the URL to the internal player's preload; it does not store url, build params or
     * change state, so openVideo or openAudio is still needed to play.
     */
    public void setDataSource(String url) {
        mediaPlayer.preload(url);
    }

    /**
     * Listeners are cleared before stop and release, so no callback from the teardown reaches the
     * caller. The map entry is removed only if it still points to this instance, so destroying a
     * player that a newer one of the same type already replaced leaves the newer one registered.
     * Surfaces are released last.
     */
    public void destroy() {
        DYLogSdk.debug(TAG, "destroy ---" + this);
        listener = null;
        if (infoListeners != null) {
            infoListeners.clear();
            infoListeners = null;
        }
        mediaPlayer.setPlayerListener(null);
        mediaPlayer.setPlayerExtListener(null);
        mediaPlayer.stop();
        mediaPlayer.release();

        if (instances.get(getPlayerType()) == this) {
            instances.remove(getPlayerType());
        }

        releaseSurface();
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(MediaPlayerListener callBack) {
        this.listener = callBack;
    }

    /**
     * A null URL changes only targetState, so a later setSurface retries with whatever url was
     * stored before. Otherwise the params carry the current surface and holder, so calling
     * setSurface first lets rendering start on it. Afterwards currentState is INITIALIZED, which
     * isPlayable rejects until onPrepared moves it to PREPARED.
     */
    public void openVideo(String url) {
        DYLogSdk.debug(TAG, "openVideo url : " + url + "   " + this);
        if (url == null) {
            targetState = STATE_URL_NULL;
            return;
        }

        this.url = url;
        DYLogSdk.debug(TAG, "openVideo succeed ---" + this);
        prepareStartTime = System.currentTimeMillis();
        audioOnly = false;

        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }

        MediaParams mediaParams = paramsBuilder
                .setUrl(url)
                .setMediaCodecEnabled(hardwareDecodeEnabled)
                .setAudioOnly(false)
                .setMute(mute)
                .setPlaybackRate(speed)
                .setSurface(surface)
                .setSurfaceHolder(holder)
                .build();

        DYLogSdk.debug(TAG, DYLogSdk.buildLog("surface", surface).put("surfaceHolder", holder).build());
        mediaPlayer.prepare(mediaParams);

        currentState = STATE_INITIALIZED;
        targetState = STATE_PREPARED;
    }

    /**
     * Same flow as openVideo, but it forces audio-only mode, disables the media codec and passes
     * neither a surface nor a playback rate.
     */
    public void openAudio(String url) {
        DYLogSdk.debug(TAG, "openAudio url : " + url + "   " + this);
        if (url == null) {
            targetState = STATE_URL_NULL;
            return;
        }

        this.url = url;
        currentState = STATE_URL_NULL;
        audioOnly = true;
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        MediaParams mediaParams = paramsBuilder
                .setUrl(url)
                .setMediaCodecEnabled(false)
                .setAudioOnly(true)
                .setMute(mute)
                .build();
        mediaPlayer.prepare(mediaParams);
        currentState = STATE_INITIALIZED;
        targetState = STATE_PREPARED;
    }

    /**
     * Creates and acquires a full-mode Wi-Fi lock tagged with TAG only when none is held; later
     * calls do nothing. Needs DYEnvConfig.context to be set.
     */
    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) DYEnvConfig.context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, TAG);
                wifiLock.acquire();
            }
        }
    }

    /**
     * Releases the lock and forgets it, so acquireWifiLock can create a new one.
     */
    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setHardwareDecodeEnabled(boolean hardwareDecodeEnabled) {
        this.hardwareDecodeEnabled = hardwareDecodeEnabled;
    }

    public boolean isHardwareDecodeEnabled() {
        return hardwareDecodeEnabled;
    }

    //other settings
    public void setDotInfo(Map<String, String> dotInfo) {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setDotInfo(dotInfo);
    }

    /**
     * Stored for the next openVideo and also applied at once when a player exists, so a rate
     * change takes effect during playback.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer.hasPlayer()) {
            mediaPlayer.setPlaybackRate(speed);
        }
    }

    /**
     * Like the other builder setters here, takes effect only on the next openVideo or openAudio,
     * since it only writes into paramsBuilder.
     */
    public void setHighBitrate(boolean highBitrate) {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setHighBitrate(highBitrate);
    }

    public void setDiffLine(boolean diffLine) {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setDiffLine(diffLine);
    }

    public void enableFastPlay() {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setFastPlay(true);
    }

    public void setTmpCacheDir(String tmpCacheDir) {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setTmpCacheDir(tmpCacheDir);
    }

    public void setP2pType(String p2pType) {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setP2pType(p2pType);
    }

    //player api
    public void start() {
        // When not yet playable, only targetState records the request; the player itself is not
        // started here.
        if (isPlayable()) {
            mediaPlayer.start();
            currentState = STATE_STARTED;
        }
        targetState = STATE_STARTED;
    }

    /**
     * Resets both states to IDLE and clears buffering, url, speed, duration and mute. Drops
     * paramsBuilder, so bitrate, looping, dot info and similar settings must be set again before
     * the next open. Surfaces are kept.
     */
    public void stopPlayback() {
        DYLogSdk.debug(TAG, "stopPlayback----" + this);
        mediaPlayer.stop();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        buffering = false;

        url = null;
        speed = 1.0f;
        duration = -1;
        mute = false;

        paramsBuilder = null;
    }

    public void setPreReadDisabledOnPause(boolean disable) {
        mediaPlayer.setPreReadDisabledOnPause(disable);
    }

    /**
     * Pauses only when playable and actually playing; targetState becomes PAUSED either way.
     */
    public void pause() {
        if (isPlayable() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /*********************** surface settings *********************/
    private SurfaceTexture surfaceTexture;
    /**
     * When given a different object, each setSurface overload calls releaseSurface, which clears
     * all four surface fields, so switching kinds drops the previous one.
     */
    private GLSurfaceTexture glSurfaceTexture;
    private SurfaceHolder holder;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public GLSurfaceTexture getGLSurfaceTexture() {
        return glSurfaceTexture;
    }

    /**
     * A new wrapper gets a fresh Surface built from its SurfaceTexture after the old surfaces are
     * released; passing the same object keeps the existing Surface. Null releases everything and
     * hands a null surface to the player. After a null-URL open, openVideo is re-run so the
     * surface goes in through the params.
     */
    public void setSurface(GLSurfaceTexture glSurfaceTexture) {
        DYLogSdk.debug(TAG, DYLogSdk.buildLog("setSurface", glSurfaceTexture).put("currentState", currentState).build());
        if (glSurfaceTexture == null) {
            releaseSurface();
        } else if (glSurfaceTexture != this.glSurfaceTexture) {
            releaseSurface();
            surface = new Surface(glSurfaceTexture.getSurfaceTexture());
        }

        this.glSurfaceTexture = glSurfaceTexture;

        if (targetState == STATE_URL_NULL) {
            openVideo(url);
        } else {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Same flow as the GL overload. releaseSurface calls release on the stored SurfaceTexture, so
     * this object releases the texture it is given when it is replaced or on destroy.
     */
    public void setSurface(SurfaceTexture surfaceTexture) {
        DYLogSdk.debug(TAG, DYLogSdk.buildLog("setSurface", surfaceTexture).put("currentState", currentState).build());
        if (surfaceTexture == null) {
            releaseSurface();
        } else if (surfaceTexture != this.surfaceTexture) {
            releaseSurface();
            surface = new Surface(surfaceTexture);
        }

        this.surfaceTexture = surfaceTexture;

        if (targetState == STATE_URL_NULL) {
            openVideo(url);
        } else {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * A different Surface triggers releaseSurface, which releases the previous Surface and any
     * stored SurfaceTexture; the same object is simply reattached. Null clears everything and
     * detaches the player.
     */
    public void setSurface(Surface surface) {
        DYLogSdk.debug(TAG, DYLogSdk.buildLog("setSurface", surface).put("currentState", currentState).build());
        if (surface != this.surface) {
            releaseSurface();
        }

        this.surface = surface;
        if (targetState == STATE_URL_NULL) {
            openVideo(url);
        } else {
            mediaPlayer.setSurface(this.surface);
        }
    }

    /**
     * A holder is attached with setDisplay rather than setSurface; switching holders also releases
     * any stored Surface and textures.
     */
    public void setSurface(SurfaceHolder holder) {
        DYLogSdk.debug(TAG, DYLogSdk.buildLog("setDisplay", holder).put("currentState", currentState).build());
        if (holder != this.holder) {
            releaseSurface();
        }

        this.holder = holder;
        if (targetState == STATE_URL_NULL) {
            openVideo(url);
        } else {
            mediaPlayer.setDisplay(this.holder);
        }
    }

    /**
     * Returns 0 while not playable; the player's long position is narrowed to int.
     */
    public int getCurrentPosition() {
        if (isPlayable()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The player is detached before Surface.release, so it does not render into a released
     * surface. The GL wrapper is only dropped, while a plain SurfaceTexture is released.
     * Synchronized, and each field is nulled after use, so a second call finds nothing left to
     * release.
     */
    public synchronized void releaseSurface() {
        DYLogSdk.debug(TAG, "releaseSurface start ~ ");
        if (glSurfaceTexture != null) {
            DYLogSdk.debug(TAG, "releaseSurface, clear mGLSurfaceTexture : " + glSurfaceTexture);
            glSurfaceTexture = null;
        }
        if (surfaceTexture != null) {
            DYLogSdk.debug(TAG, "releaseSurface, release mSurfaceTexture : " + surfaceTexture);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            DYLogSdk.debug(TAG, "releaseSurface, release mSurface : " + surface);
            mediaPlayer.setSurface((Surface) null);
            surface.release();
            surface = null;
        }

        if (holder != null) {
            DYLogSdk.debug(TAG, "releaseSurface, clear mSurfaceHolder : " + holder);
            mediaPlayer.setDisplay(null);
            holder = null;
        }
    }

    /**
     * Detaches the surface or holder from the player without releasing or forgetting them, so
     * resetSurface can reattach the same objects.
     */
    public void clearSurface() {
        DYLogSdk.debug(TAG, "clearSurface start ~ ");
        if (surface != null) {
            DYLogSdk.debug(TAG, "clearSurface mSurface : " + surface);
            mediaPlayer.setSurface(null);
        }
        if (holder != null) {
            DYLogSdk.debug(TAG, "clearSurface mSurfaceHolder : " + holder);
            mediaPlayer.setDisplay(null);
        }
    }

    public void resetSurface() {
        DYLogSdk.debug(TAG, "resetSurface start ~ ");
        if (surface != null) {
            DYLogSdk.debug(TAG, "resetSurface mSurface : " + surface);
            mediaPlayer.setSurface(surface);
        }
        if (holder != null) {
            DYLogSdk.debug(TAG, "resetSurface mSurfaceHolder : " + holder);
            mediaPlayer.setDisplay(holder);
        }
    }

    /**
     * Negative values from the player become 0; for example, -1 returns 0.
     */
    public int getBufferedPosition() {
        long duration = mediaPlayer.getPlayableDuration();
        duration = duration < 0 ? 0 : duration;
        return (int) duration;
    }

    /**
     * Refreshes the cached duration from the player when playable; otherwise it stores and returns
     * -1.
     */
    public int getDuration() {
        if (isPlayable()) {
            duration = mediaPlayer.getDuration();
        } else {
            duration = -1;
        }
        return (int) duration;
    }

    /**
     * When playable, a target past the player's duration is clamped to it: with a duration of
     * 60000, a seek to 90000 goes to 60000. Otherwise the position is saved and onPrepared replays
     * it.
     */
    public void seekTo(long time) {
        MasterLog.v(TAG, "seekTo : " + time + " --- " + this);
        if (isPlayable()) {
            long maxDuration = mediaPlayer.getDuration();
            time = time <= maxDuration ? time : maxDuration;
            mediaPlayer.seekTo(time);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = time;
        }
    }

    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    /**
     * Applied at once and also stored, so the next open keeps the same mute setting.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        mediaPlayer.setMute(mute);
    }

    public void setLooping(boolean looping) {
        if (paramsBuilder == null) {
            paramsBuilder = new MediaParams.Builder();
        }
        paramsBuilder.setLooping(looping);
    }

    /**
     * 是否处于正常可播放的状态
     */
    public boolean isPlayable() {
        // Needs both an existing player and a state past INITIALIZED other than ERROR.
        boolean hasPlayer = mediaPlayer.hasPlayer();
        return hasPlayer && currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_INITIALIZED;
    }

    public boolean isPrepared() {
        return currentState == STATE_PREPARED;
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    private boolean buffering;

    public boolean isBuffering() {
        return buffering;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int probeLivePk(String url) {
        int value = 0;
        if (mediaPlayer.hasPlayer()) {
            value = mediaPlayer.probeLivePk(url);
        }
        return value;
    }

    public void enableProbeDisplayWindow() {
        mediaPlayer.enableProbeDisplayWindow();
    }

    public PlayerQoS getPlayerQoS() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPlayerQoS() : null;
    }

    public void setStartTime(long startTime) {
        if (mediaPlayer != null) {
            mediaPlayer.setStartTime(startTime);
        }
    }

    public void setOption(String key, String value) {
        if (mediaPlayer != null) {
            mediaPlayer.setStringOption(key, value);
        }
    }

    public void setOption(String key, long value) {
        if (mediaPlayer != null) {
            mediaPlayer.setLongOption(key, value);
        }
    }

    public void setAdvTimeStampEnabled(boolean advTimeStampEnabled) {
        if (mediaPlayer != null) {
            mediaPlayer.setAdvTimeStampEnabled(advTimeStampEnabled);
        }
    }

    /**
     * One listener per event code; registering again for the same code replaces the previous
     * listener.
     */
    public void setInfoListener(int what, OnInfoExtListener listener) {
        if (infoListeners == null) {
            infoListeners = new SparseArray<>();
        }
        infoListeners.put(what, listener);
    }

    public HashMap<String, Integer> getPlayerStats() {
        if (mediaPlayer != null) {
            return mediaPlayer.getUserDBs();
        }
        return new HashMap<>();
    }

    public HashMap<Integer, UserPW> getUserPwMap() {
        if (mediaPlayer != null) {
            return mediaPlayer.getUserPWs();
        }
        return new HashMap<>();
    }

    /**
     * Forwards to the player when the field is set; the builder flag is the other branch.
     */
    public void enableCaptureCache() {
        if (mediaPlayer != null) {
            mediaPlayer.enableCaptureCache();
        } else {
            if (paramsBuilder == null) {
                paramsBuilder = new MediaParams.Builder();
            }
            paramsBuilder.setCaptureCache(true);
        }
    }

    /**
     * Does nothing until a player exists.
     */
    public void captureCache(String taskId) {
        if (mediaPlayer.hasPlayer()) {
            mediaPlayer.captureCache(taskId);
        }
    }

    public Size getVideoSize() {
        return new Size(videoWidth, videoHeight);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Moves to PREPARED and sets targetState to STARTED. Any pending seek runs before the
        // listener is told. Because the state is now PREPARED, seekTo executes the seek and clears
        // the pending value instead of storing it again.
        final long prepared = System.currentTimeMillis() - prepareStartTime;
        DYLogSdk.debug(TAG, DYLogSdk.buildLog("state", "success").put("msg", "consume time for Prepared is " + prepared).build());
        currentState = STATE_PREPARED;

        targetState = STATE_STARTED;

        if (pendingSeekPosition != 0) {
            seekTo(pendingSeekPosition);
        }

        dispatchPrepared(mp);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        MasterLog.d(TAG, String.format(Locale.getDefault(), "onVideoSizeChanged: (%dx%d)", width, height));
        // Stored for getVideoSize before the listener is told.
        videoWidth = width;
        videoHeight = height;
        dispatchVideoSizeChanged(mp, width, height, sar_num, sar_den);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        DYLogSdk.debug(TAG, "onCompletion duration:" + mp.getDuration());
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;

        dispatchCompletion(mp);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        DYLogSdk.debug(TAG, "onBufferingUpdate percent:" + percent);

        dispatchBufferingUpdate(mp, percent);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        DYLogSdk.debug(TAG, "onSeekComplete");

        dispatchSeekComplete(mp);
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        DYLogSdk.info(TAG, "onError what:" + what + ", extra:" + extra);
        // Only this code moves both states to ERROR, which makes isPlayable false; every other
        // code is only forwarded.
        if (what == -10000) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }

        dispatchError(mp, what, extra);
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        // Code 600 is forwarded but not logged. The buffering flag set below is what isBuffering
        // returns.
        if (what != 600) {
            DYLogSdk.debug(TAG, "onInfo what:" + what + ", extra:" + extra);
        }
        // 701: buffering start, 702: buffering end
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
        }

        dispatchInfo(mp, what, extra);
    }

    @Override
    public void onPlayerEvent(DYPlayer mp, int what, Object extra) {
        // Extended events go only to the OnInfoExtListener registered for that exact code.
        // Unregistered codes are dropped, and the MediaPlayerListener is not involved.
        if (infoListeners != null && infoListeners.get(what) != null) {
            infoListeners.get(what).onInfo2(what, extra);
        }
    }

    protected void dispatchPrepared(IMediaPlayer mp) {
        // Reads the field once, so the null check and the call use the same reference even if
        // setListener or destroy clears it in between. The other dispatch methods follow the same
        // pattern and are protected, so subclasses can change routing.
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    protected void dispatchVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
        }
    }

    protected void dispatchCompletion(IMediaPlayer mp) {
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    protected void dispatchBufferingUpdate(IMediaPlayer mp, int percent) {
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    protected void dispatchSeekComplete(IMediaPlayer mp) {
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    protected void dispatchError(IMediaPlayer mp, int what, int extra) {
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
    }

    protected void dispatchInfo(IMediaPlayer mp, int what, int extra) {
        final MediaPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onInfo(mp, what, extra);
        }
    }
}
