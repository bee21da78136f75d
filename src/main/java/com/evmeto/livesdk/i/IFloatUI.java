/*
 * Contract for the floating overlay used while broadcasting. It shows start messages, danmu,
 * speed, hot degree and feedback, and shows or hides panels by FloatTag. Mute, privacy and end
 * actions go to the service set through setLiveService, and isMuted, isPrivacyMode and
 * isLiveAndPushing query the same states.
 */
package com.evmeto.livesdk.i;

import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;

public interface IFloatUI {

    /**
     * 在开播浮层中显示开播消息
     *
     */
    void showStartMessages();

    /**
     * 切换隐私模式
     */
    void togglePrivacyMode();

    void toggleMute();

    void endLive();

    void resetEntranceStates();

    /**
     * Gives the overlay the service whose state (muted, privacy mode, pushing) it controls.
     */
    void setLiveService(ILiveServiceApi api);

    void showTag(FloatTag tag);

    void hideTag(FloatTag tag);

    boolean isMuted();

    boolean isPrivacyMode();

    boolean isLiveAndPushing();

    void reattachUserView();

    void detachCurrentFloat();

    /**
     * Overlay panels, each paired with a fixed string key kept in the public tag field.
     */
    enum FloatTag {
        MAIN("main"),
        MAIN_LAND("main_land"),
        LIVING("living"), USER("user"), END("end"), ENDCONFIRM("endConfirm"),
        PLAYER("videoPlayer");

        public String tag;

        FloatTag(String tag) {
            this.tag = tag;
        }
    }

    void appendDanmu(CharSequence content);

    void setSpeedText(String speed);

    void setHotDegree(String hotDegree);

    void showFeedback(String source, LiveFeedbackBean feedBackObj);

    void reattachCurrentFloat();
}
