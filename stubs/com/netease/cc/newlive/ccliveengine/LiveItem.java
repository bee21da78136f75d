// Stand-in for the CC live engine (native capture, encode and push; not in this project): state of
// one stream.
package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.utils.UploadParams;

public class LiveItem {
    public enum StreamStatus { IDLE, STREAMING }

    public static class VideoConfig {
        public int orientation;
        public int getOrientation() { return orientation; }
    }

    public VideoConfig videoConfig;
    public StreamStatus streamStatus = StreamStatus.IDLE;
    public UploadParams uploadParams = new UploadParams();
}
