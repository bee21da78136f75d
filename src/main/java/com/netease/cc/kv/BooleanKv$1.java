package com.netease.cc.kv;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

/**
 * MMKV loader that resolves native libraries through ReLinker with the held context.
 */
public final class BooleanKv$1 implements MMKV.LibLoader {
    final Context context;
    public BooleanKv$1(Context context) {
        this.context = context;
    }

    @Override
    public final void loadLibrary(String libName) {
        ReLinker.loadLibrary(context, libName);
    }
}
