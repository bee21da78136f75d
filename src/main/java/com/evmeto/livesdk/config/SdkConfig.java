/*
 * Process-wide singleton that holds the current UI options and the list of floating-window tags.
 * It starts with default options and with MAIN as the only tag.
 */
package com.evmeto.livesdk.config;

import com.evmeto.livesdk.i.IFloatUI;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {
    private UiConfigBuilder.UiConfigOptions mUiConfigOptions = new UiConfigBuilder.UiConfigOptions();

    private List<IFloatUI.FloatTag> filterTags = new ArrayList<>();

    /**
     * MAIN is added at construction, so the list is never empty at startup.
     */
    private SdkConfig() {
        filterTags.add(IFloatUI.FloatTag.MAIN);
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the one instance at
     * that point.
     */
    private static class INSTANCE {
        private static final SdkConfig holder = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return INSTANCE.holder;
    }

    /**
     * Copies the three fields instead of keeping the caller's object, so later changes to that
     * object do not affect this config. A null argument throws.
     */
    public void setUiOption(UiConfigBuilder.UiConfigOptions uiConfigOptions) {
        this.mUiConfigOptions.needWindow = uiConfigOptions.needWindow;
        this.mUiConfigOptions.isOutApplicationFloat = uiConfigOptions.isOutApplicationFloat;
        this.mUiConfigOptions.windowMode = uiConfigOptions.windowMode;
    }

    public UiConfigBuilder.UiConfigOptions getUiOption() {
        return mUiConfigOptions;
    }

    /**
     * Returns the live list, so any change a caller makes alters the shared config.
     */
    public List<IFloatUI.FloatTag> getFilterTags() {
        return filterTags;
    }
}
