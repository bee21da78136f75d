package com.evmeto.lib.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native video player: a Java player of an HTTP stream that decodes nothing.
 * prepareAsync opens the URL on its own thread; a failure reports onError(-10000, HTTP status or
 * -1). On success it reports onPrepared, then onVideoSizeChanged with the stream's
 * "X-Video-Size: WxH" header (1280x720 without one), then reads the body, reporting buffering
 * (701/702 and the percentage of Content-Length) until the stream ends (onCompletion, or a replay
 * when looping) or stop/reset/release. Events are posted to the main thread, as the native player
 * does. Position counts the time played.
 */
public class DYPlayer implements IMediaPlayer {
    public static final int ERROR_IO = -10000;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnInfoExtListener onInfoExtListener;
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private volatile Thread streamThread;
    private volatile boolean playing;
    private volatile boolean looping;
    private long playedMs;
    private long resumedAt;

    public interface OnInfoExtListener {
        boolean onInfoExt(DYPlayer player, int what, Object extra);
    }

    public void reset() {
        stopStream();
        dataSource = null;
        options.clear();
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("empty data source");
        }
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void prepareAsync() {
        stopStream();
        final String url = dataSource;
        Thread thread = new Thread(() -> stream(url), "DYPlayer");
        thread.setDaemon(true);
        streamThread = thread;
        thread.start();
    }

    private void stream(String url) {
        Thread self = Thread.currentThread();
        boolean first = true;
        do {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(CONNECT_TIMEOUT_MS);
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    post(self, () -> error(status));
                    return;
                }
                if (first) {
                    int[] size = parseSize(connection.getHeaderField("X-Video-Size"));
                    post(self, () -> {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(this);
                        }
                        if (onVideoSizeChangedListener != null) {
                            onVideoSizeChangedListener.onVideoSizeChanged(this, size[0], size[1], 1, 1);
                        }
                    });
                    first = false;
                }
                long total = connection.getContentLengthLong();
                post(self, () -> info(701, 0));
                long read = 0;
                int lastPercent = -1;
                boolean buffered = false;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    int n;
                    while (streamThread == self && (n = in.read(buffer)) > 0) {
                        read += n;
                        int percent = total > 0 ? (int) (read * 100 / total) : 100;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(self, () -> {
                                if (onBufferingUpdateListener != null) {
                                    onBufferingUpdateListener.onBufferingUpdate(this, percent);
                                }
                            });
                        }
                        if (!buffered) {
                            buffered = true;
                            post(self, () -> info(702, 0));
                        }
                    }
                }
            } catch (IOException e) {
                post(self, () -> error(-1));
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } while (looping && streamThread == self);
        post(self, () -> {
            pauseClock();
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
    }

    private static int[] parseSize(String header) {
        if (header != null) {
            String[] parts = header.trim().split("x");
            try {
                return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
            } catch (RuntimeException ignored) {
            }
        }
        return new int[]{1280, 720};
    }

    /** Runs the event on the main thread unless this stream has been stopped meanwhile. */
    private void post(Thread owner, Runnable event) {
        main.post(() -> {
            if (streamThread == owner) {
                event.run();
            }
        });
    }

    private void error(int extra) {
        pauseClock();
        playing = false;
        streamThread = null;
        if (onErrorListener != null) {
            onErrorListener.onError(this, ERROR_IO, extra);
        }
    }

    private void info(int what, int extra) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, extra);
        }
    }

    private void stopStream() {
        pauseClock();
        playing = false;
        streamThread = null;
        playedMs = 0;
    }

    private void pauseClock() {
        if (playing) {
            playedMs += System.currentTimeMillis() - resumedAt;
        }
    }

    public void start() {
        if (!playing && streamThread != null) {
            resumedAt = System.currentTimeMillis();
            playing = true;
        }
    }

    public void pause() {
        pauseClock();
        playing = false;
    }

    public void stop() {
        stopStream();
    }

    public void release() {
        stopStream();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onVideoSizeChangedListener = null;
        onInfoExtListener = null;
    }

    public void setStdTime(long time) {
        options.put("std_time", time);
    }

    public void setWakeMode(Context context, int mode) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnInfoExtListener(OnInfoExtListener listener) {
        onInfoExtListener = listener;
    }

    public void captureCache(String taskId) {
    }

    public void enableCaptureCache() {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMute(boolean mute) {
        options.put("mute", mute);
    }

    public void setPlaybackRate(float rate) {
        options.put("playback_rate", rate);
    }

    public void setDotInfo(Map<String, String> dotInfo) {
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A live stream has no duration. */
    @Override
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return playing ? playedMs + System.currentTimeMillis() - resumedAt : playedMs;
    }

    /** A live stream cannot seek: the seek completes where it is. */
    public void seekTo(long msec) {
        main.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    public void setVolume(float left, float right) {
        options.put("volume", new float[]{left, right});
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public long getPlayableDuration() {
        return getCurrentPosition();
    }

    public void updateVideoPath(String path) {
        dataSource = path;
    }

    public MediaInfo getMediaInfo() {
        return new MediaInfo();
    }

    public int probe_live_pk(String url) {
        return 0;
    }

    public PlayerQoS getCurrentPlayerQoS() {
        return new PlayerQoS();
    }

    /** The stand-in has no P2P engine: 0 would mean the statistics were filled. */
    public int getDyp2pQoS(PlayerDyp2pQoS qos, int total) {
        return -1;
    }

    public HashMap<String, Integer> getUserDBs() {
        return new HashMap<>();
    }

    public HashMap<Integer, UserPW> getUserPWs() {
        return new HashMap<>();
    }

    public void enableAdvTimeStamp() {
    }

    public void disablePreReadOnPause(boolean disable) {
    }
}
