package com.evmeto.livesdk.floatUI;

/**
 * Handed to the entrance header and room item holders to report expand, click and visibility
 * changes.
 */
public interface IFloatEntranceCallback {

    void onExpandChanged(boolean expand);
    void onEntranceClick();
    void onVisibilityChanged(boolean expand);
}
