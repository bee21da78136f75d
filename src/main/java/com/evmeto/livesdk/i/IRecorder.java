/*
 * Contract for the screen recorder behind a stream: it requests capture permission, takes the
 * result in onActivityResult, and then handles mute, privacy mode, extra data, stop and release.
 */
package com.evmeto.livesdk.i;

import android.content.Intent;

public interface IRecorder {

    void onActivityResult(int code, Intent intent);

    void setMute(boolean mute);

    /**
     * 发起截屏权限申请，返回是否成功发起
     */
    boolean requestCapturePermission();

    boolean isPushing();

    boolean isMuted();

    void togglePrivacyMode();

    void sendPrivateData(int code, int index, String msg);

    /**
     * 是否处于隐私模式
     */
    boolean isPrivacyMode();

    void stop();

    void release();

}
