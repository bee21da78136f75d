package com.evmeto.sdk.player.listener;

/**
 * Gestures on the player view; a true return means the gesture was handled.
 */
public interface OnPlayerViewGestureListener {
    boolean onSingleTap();

    boolean onHorizontalScroll(int offset);

    boolean onDoubleTap();

    boolean onVerticalScroll(int offset);

    boolean onLongPress();

    boolean onVolumeScroll(int offset);

    boolean onPinch();

    boolean onFling();

    void onProgressChanged(int progress);

    void onGestureEnd();
}
