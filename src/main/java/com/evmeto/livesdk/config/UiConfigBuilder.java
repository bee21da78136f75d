/*
 * Fluent builder for UiConfigOptions. Each setter returns the builder itself, and build copies the
 * current values into a new options object, so one builder can produce several independent option
 * objects. Its defaults are the same as those of UiConfigOptions.
 */
package com.evmeto.livesdk.config;

public class UiConfigBuilder {
    /**
     * Starts at the big-window mode, matching the UiConfigOptions default.
     */
    private int mWindowMode = WindowMode.MODE_BIG_WINDOW;
    private boolean mIsOutApplicationFloat = true;
    private boolean mNeedWindow = true;

    public UiConfigOptions build(){
        UiConfigOptions uiConfigOptions = new UiConfigOptions();
        uiConfigOptions.windowMode = mWindowMode;
        uiConfigOptions.needWindow = mNeedWindow;
        uiConfigOptions.isOutApplicationFloat = mIsOutApplicationFloat;
        return uiConfigOptions;
    }

    /**
     * Accepts any int, with no check against the WindowMode constants.
     */
    public UiConfigBuilder setWindowMode(int windowMode) {
        mWindowMode = windowMode;
        return this;
    }

    public UiConfigBuilder isOutApplicationFloat(boolean isOutApplicationFloat){
        mIsOutApplicationFloat = isOutApplicationFloat;
        return this;
    }

    public UiConfigBuilder needWindow(boolean needWindow){
        mNeedWindow = needWindow;
        return this;
    }

    /**
     * Plain mutable holder. SdkConfig.setUiOption copies its three fields into the shared config.
     */
    public static class UiConfigOptions {
        public int windowMode = WindowMode.MODE_BIG_WINDOW;
        public boolean isOutApplicationFloat = true;
        public boolean needWindow = true;
    }

    /**
     * Integer constants for windowMode: 2 is the big window and the default, 1 is the small
     * window.
     */
    public static class WindowMode {
        public static final int MODE_BIG_WINDOW = 2;
        public static final int MODE_SMALL_WINDOW = 1;
    }
}
