/*
 * Gives every OnPlayerViewGestureListener method an empty default: each boolean handler for taps,
 * presses, offset scrolls, pinches and flings returns false, while onProgressChanged and
 * onGestureEnd do nothing. A subclass overrides only the gestures it handles.
 */
package com.evmeto.sdk.player.listener;

public class PlayerViewSimpleGesture implements OnPlayerViewGestureListener {
    @Override
    public boolean onSingleTap() {
        return false;
    }

    @Override
    public boolean onHorizontalScroll(int offset) {
        return false;
    }

    @Override
    public boolean onDoubleTap() {
        return false;
    }

    @Override
    public boolean onVerticalScroll(int offset) {
        return false;
    }

    @Override
    public boolean onLongPress() {
        return false;
    }

    @Override
    public boolean onVolumeScroll(int offset) {
        return false;
    }

    @Override
    public boolean onPinch() {
        return false;
    }

    @Override
    public boolean onFling() {
        return false;
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onGestureEnd() {

    }
}
