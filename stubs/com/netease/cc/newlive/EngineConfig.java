// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project): engine set-up.
package com.netease.cc.newlive;

public class EngineConfig {
    public CCLiveConstants.URL_TYPE urlType;
    public CCLiveConstants.CAPTURE_MODE captureMode;
    public boolean forceSysAudio;

    public static class Builder {
        private final EngineConfig config = new EngineConfig();
        public Builder urlType(CCLiveConstants.URL_TYPE value) { config.urlType = value; return this; }
        public Builder captureMode(CCLiveConstants.CAPTURE_MODE value) { config.captureMode = value; return this; }
        public Builder forceSysAudio(boolean value) { config.forceSysAudio = value; return this; }
        public EngineConfig build() { return config; }
    }

    @Override
    public String toString() {
        return "EngineConfig{" + urlType + "," + captureMode + ",forceSysAudio=" + forceSysAudio + "}";
    }
}
