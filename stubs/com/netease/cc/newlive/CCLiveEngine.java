// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project). It captures and sends nothing; it keeps the stream state and reports it as the engine
// does: startLive gives 1001 (stream created), 1002 (stream address), 1003 (metadata sent) on its
// own thread; stopLive gives 1011 with the streamed time in milliseconds. Calls are recorded in {@link
// #calls}.
package com.netease.cc.newlive;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

public class CCLiveEngine {

    private static LiveUtils liveUtils;

    public final StringBuilder calls = new StringBuilder();
    public final EngineConfig config;
    private LiveEventListener listener;
    private JSONObject userInfo;
    private volatile boolean living;
    private long startTime;
    public boolean audioMuted;
    public boolean captureEnabled = true;
    public String title;

    public CCLiveEngine(Context context, EngineConfig config) {
        this.config = config;
    }

    public static void setLiveUtils(LiveUtils utils) {
        liveUtils = utils;
    }

    private void record(String call) {
        calls.append(call).append(';');
        if (liveUtils != null) {
            liveUtils.log2File("CCLiveEngine", call);
        }
    }

    public void setPrivacyBitmap(Bitmap bitmap) { record("setPrivacyBitmap"); }
    public void enableLog(boolean enable) { record("enableLog"); }
    public void setDevMode(boolean dev) { record("setDevMode"); }
    public void setMLiveCCListener(LiveEventListener value) { listener = value; record("setListener"); }
    public void setWaterMark(Bitmap bitmap, int x, int y, int gravity) { record("setWaterMark"); }
    public void setUserInfo(JSONObject info) { userInfo = info; record("setUserInfo"); }
    public void accessVideoLink() { record("accessVideoLink"); }
    public void exitVideoLink() { record("exitVideoLink"); }
    public void muteAudio(boolean mute) { audioMuted = mute; record("muteAudio " + mute); }
    public void enableCaptureScreen(boolean enable) { captureEnabled = enable; record("enableCaptureScreen " + enable); }
    public void setLiveTitle(String value) { title = value; record("setLiveTitle"); }
    public int getUploadSpeed() { return living ? 1 : 0; }
    public int getUploadLatency() { return 0; }

    public void startLive(LiveConfig liveConfig) {
        record("startLive");
        audioMuted = liveConfig.muteAudio;
        living = true;
        startTime = System.currentTimeMillis();
        final String address = "rtmp://127.0.0.1/live/" + (userInfo == null ? "0" : userInfo.optString("ccid", "0"));
        final LiveEventListener target = listener;
        Thread thread = new Thread(() -> {
            if (target != null && living) {
                target.onLiveMsgNew(1001, 0, 0, null);
                target.onLiveMsgNew(1002, 0, 0, address);
                target.onLiveMsgNew(1003, 0, 0, null);
            }
        }, "CCLiveEngine");
        thread.setDaemon(true);
        thread.start();
    }

    public void stopLive() {
        record("stopLive");
        if (living && listener != null) {
            listener.onLiveMsgNew(1011, 0, 0, System.currentTimeMillis() - startTime);
        }
        living = false;
    }

    public void release() {
        record("release");
        living = false;
        listener = null;
    }

    public boolean isLiving() {
        return living;
    }
}
