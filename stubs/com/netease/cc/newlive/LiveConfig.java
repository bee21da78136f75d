// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project): one stream's settings.
package com.netease.cc.newlive;

import android.media.projection.MediaProjection;

public class LiveConfig {
    public int orientation;
    public Object quality;
    public MediaProjection mediaProjection;
    public boolean matchVideoRatioWithScreen;
    public boolean muteAudio;

    public static class Builder {
        private final LiveConfig config = new LiveConfig();
        public Builder withOrientation(int value) { config.orientation = value; return this; }
        public Builder withLiveQuality(Object value) { config.quality = value; return this; }
        public Builder withMediaProjection(MediaProjection value) { config.mediaProjection = value; return this; }
        public Builder matchVideoRatioWithScreen(boolean value) { config.matchVideoRatioWithScreen = value; return this; }
        public Builder muteAudio(boolean value) { config.muteAudio = value; return this; }
        public LiveConfig build() { return config; }
    }

    @Override
    public String toString() {
        return "LiveConfig{orientation=" + orientation + ",quality=" + quality + ",mute=" + muteAudio + "}";
    }
}
