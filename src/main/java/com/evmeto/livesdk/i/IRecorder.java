package com.evmeto.livesdk.i;

import android.content.Intent;

/**
 * Screen recorder lifecycle; results of the capture request arrive through onActivityResult.
 */
public interface IRecorder {

    /**
     * Receives the result code and data Intent of the activity started to request recording.
     */
    void onActivityResult(int code, Intent intent);

    void setEnabled(boolean enable);

    /**
     * 录制是否已经开启
     */
    boolean isRecording();

    boolean isPrepared();

    boolean isStarted();

    void togglePrivacyMode();

    void sendPrivateData(int code, int what, String msg);

    /**
     * 录制是否已经暂停
     */
    boolean isRecordPaused();

    void stop();

    void release();

}
