/*
 * Writes and reads boolean values in the MMKV store named by mmapID, and supplies an
 * MMKV.LibLoader that loads native libraries through ReLinker using a stored Context.
 */
package com.netease.cc.kv;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

public final class BooleanKv {

    public static void putBoolean(String mmapID, String key, boolean value) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.encode(key, value);
    }

    public static boolean getBoolean(String mmapID, String key, boolean aDefaultValue) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        return mmkvWithID.decodeBool(key, aDefaultValue);
    }

    public static final class ReLinkerLibLoader implements MMKV.LibLoader {
        final Context context;
        public ReLinkerLibLoader(Context context) {
            this.context = context;
        }

        @Override
        public final void loadLibrary(String libName) {
            // Each native library name MMKV asks for is loaded by ReLinker with the Context given
            // at construction.
            ReLinker.loadLibrary(context, libName);
        }
    }
}
