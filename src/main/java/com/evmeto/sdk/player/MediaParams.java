/*
 * Holds the settings for one prepare as public mutable fields, filled in through Builder and read
 * by InternalMediaPlayer's applyParams on its handler thread. Defaults that send nothing, or the
 * player's usual values, are set in the field declarations.
 */
package com.evmeto.sdk.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.lib.dylog.DYLogSdk;

import java.util.Map;

public class MediaParams {

    private static final String TAG = "MediaParams";

    public String url;
    /**
     * If surface is also set, it is used instead of this holder.
     */
    public SurfaceHolder surfaceHolder;
    public Surface surface;
    public boolean audioOnly;
    /**
     * Only false changes anything: applyParams then sends diff_line 0.
     */
    public boolean diffLine = true; //默认为true
    public boolean fastPlay;
    public boolean highBitrate;
    public boolean looping;
    public boolean mediaCodecEnabled;
    public boolean captureCache;
    public boolean mute;
    /**
     * Values of 1 or less than or equal to 0 are skipped by applyParams.
     */
    public float playbackRate = 1.0f;
    /**
     * Handles last_playtime, accel-cache and cache_filename; other keys are ignored.
     */
    public Map<String, String> options;
    public Map<String, String> dotInfo;
    /**
     * Non-empty by default, so current-p2p-type is always sent unless this is set to null or
     * empty.
     */
    public String p2pType = "0";
    /**
     * Sent only when non-empty.
     */
    public String tmpCacheDir;

    public static class Builder {
        /**
         * One instance per Builder; build returns that same object, so setters called after build
         * change the object already returned.
         */
        private MediaParams params = new MediaParams();

        public Builder setUrl(String url) {
            params.url = url;
            return this;
        }

        public Builder setMediaCodecEnabled(boolean mediaCodecEnabled) {
            params.mediaCodecEnabled = mediaCodecEnabled;
            return this;
        }

        public Builder setLooping(boolean looping) {
            params.looping = looping;
            return this;
        }

        public Builder setAudioOnly(boolean audioOnly) {
            params.audioOnly = audioOnly;
            return this;
        }

        public Builder setOptions(Map<String, String> options) {
            params.options = options;
            return this;
        }

        public Builder setDiffLine(boolean diffLine) {
            params.diffLine = diffLine;
            return this;
        }

        public Builder setTmpCacheDir(String tmpCacheDir) {
            params.tmpCacheDir = tmpCacheDir;
            return this;
        }

        /**
         * Only stores the flag and logs when it is true; applyParams sends auto-fast-play only
         * when it is true.
         */
        public Builder setFastPlay(boolean fastPlay) {
            params.fastPlay = fastPlay;
            if (fastPlay) {
                // 自动快速播放
                DYLogSdk.debug(TAG, "DYMediaPlayer openFastPlay true");
            }
            return this;
        }

        public Builder setHighBitrate(boolean highBitrate) {
            params.highBitrate = highBitrate;
            return this;
        }

        public Builder setPlaybackRate(float playbackRate) {
            params.playbackRate = playbackRate;
            return this;
        }

        public Builder setDotInfo(Map<String, String> dotInfo) {
            params.dotInfo = dotInfo;
            return this;
        }

        public Builder setMute(boolean mute) {
            params.mute = mute;
            return this;
        }

        /**
         * p2p类型设置，默认"0"
         */
        public Builder setP2pType(String p2pType) {
            params.p2pType = p2pType;
            return this;
        }

        public Builder setCaptureCache(boolean captureCache) {
            params.captureCache = captureCache;
            return this;
        }

        public Builder setSurface(Surface surface) {
            params.surface = surface;
            return this;
        }

        public Builder setSurfaceHolder(SurfaceHolder surfaceHolder) {
            params.surfaceHolder = surfaceHolder;
            return this;
        }

        /**
         * Does no checks; a null url reaches setDataSource during prepare, and any exception there
         * is reported as an error.
         */
        public MediaParams build() {
            return params;
        }
    }
}
