/*
 * Holds SDK-wide settings in a lazily created singleton: a Context kept through a weak reference,
 * and the debug flag that DYBeautyLog checks before writing to logcat. Calling init resets the
 * flag to false, so setDebug must follow init to take effect.
 */
package com.dy.beautysdk;

import android.content.Context;

import java.lang.ref.WeakReference;

public class DYBeautyApplication {

    private static class InstanceHolder {
        public static final DYBeautyApplication instance = new DYBeautyApplication();
    }

    public static DYBeautyApplication getInstance() {
        return InstanceHolder.instance;
    }

    private WeakReference<Context> mContextWeakReference;


    private boolean mIsDebug = false;

    public void init(Context context) {
        mContextWeakReference = new WeakReference<Context>(context);
        mIsDebug = false;
    }

    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    /**
     * 设置log回调
     *
     * @param callback
     */
    public void setLogCallback(DYBeautyLog.LogCallback callback) {
        DYBeautyLog.setLogCallback(callback);
    }

    /**
     * Returns null before init, or once the context has been garbage collected.
     */
    public Context getContext() {
        if (mContextWeakReference != null) {
            return mContextWeakReference.get();
        }
        return null;
    }

    public void release() {
    }
}
