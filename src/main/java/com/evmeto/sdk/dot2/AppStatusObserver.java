package com.evmeto.sdk.dot2;

/**
 * App start, foreground and background, as AbsLifecycle fans them out. An observer implements
 * either the short names or the onApp* names; each short name falls through to its onApp* one.
 */
interface AppStatusObserver {
    default void onStart() {
        onAppCreate();
    }

    default void onForeground() {
        onAppForeground();
    }

    default void onBackground() {
        onAppBackground();
    }

    default void onAppCreate() {
    }

    default void onAppForeground() {
    }

    default void onAppBackground() {
    }
}
