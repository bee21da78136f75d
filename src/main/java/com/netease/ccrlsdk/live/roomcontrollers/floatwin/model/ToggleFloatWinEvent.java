/*
 * Event carrying whether the floating window should be shown or hidden.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.model;

public final class ToggleFloatWinEvent {
    public boolean show;

    public ToggleFloatWinEvent(boolean show) {
        this.show = show;
    }
}
