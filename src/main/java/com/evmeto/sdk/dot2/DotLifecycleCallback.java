/*
 * Concrete lifecycle callback that forwards foreground and background events to the observers
 * registered on AbsLifecycle.
 */
package com.evmeto.sdk.dot2;

class DotLifecycleCallback extends AbsLifecycle {

    public DotLifecycleCallback(String tag) {
        super(tag);
    }

    @Override
    public void onForeground() {
        notifyForeground();
    }

    @Override
    public void onBackground() {
        notifyBackground();
    }
}
