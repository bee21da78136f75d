package com.evmeto.livesdk.i;

import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;

/**
 * Floating overlay controlled by the live service; sections are toggled by FloatTag.
 */
public interface IFloatUI {

    /**
     * 显示浮层
     *
     */
    void show();

    /**
     * 关闭浮层
     */
    void dismiss();

    void refresh();

    void reset();

    void release();

    /**
     * Gives the overlay the service whose state (muted, privacy mode, pushing) it controls.
     */
    void setLiveService(ILiveServiceApi api);

    void showTag(FloatTag tag);

    void hideTag(FloatTag tag);

    boolean isShowing();

    boolean isFloating();

    boolean isEnabled();

    void hide();

    void update();

    /**
     * Each constant carries a distinct string key, e.g. ENDCONFIRM maps to "endConfirm".
     */
    enum FloatTag {
        MAIN("main"),
        MAIN_LAND("main_land"),
        LIVING("living"), USER("user"), END("end"), ENDCONFIRM("endConfirm"),
        PLAYER("videoPlayer");

        /**
         * Public and not final, so the key can be reassigned at runtime; code matching on it
         * depends on it staying unchanged.
         */
        public String tag;

        FloatTag(String tag) {
            this.tag = tag;
        }
    }

    void setTitle(CharSequence title);

    void setTip(String title);

    void showMessage(String message);

    void showFeedback(String source, LiveFeedbackBean feedBackObj);

    void clear();
}
