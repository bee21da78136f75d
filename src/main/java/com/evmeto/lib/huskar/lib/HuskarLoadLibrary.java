/*
 * Loads a native library, first trying a copy under the app's private "lib/compose" directory and
 * falling back to the normal system lookup. The composed copy is used only when a stored boolean
 * under the shared key is true and the file's MD5 matches the hash stored under the library's file
 * name.
 */
package com.evmeto.lib.huskar.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.Constants;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.File;

public class HuskarLoadLibrary {
    private static final String PREFS_NAME = "huskar_key";

    public static void loadLibrary(String libName) {
        // An empty or null name fails fast instead of reaching the loaders.
        if (libName == null || libName.length() == 0) throw new RuntimeException("libName is null");
        if (loadComposedLibrary(libName)) return;
        System.loadLibrary(libName);
    }

    /**
     * 从 compose 目录加载 MD5 校验通过的 so
     */
    private static boolean loadComposedLibrary(String libName) {
        // Normalises to a file name, e.g. "foo" becomes "libfoo" and then "libfoo.so", while
        // "libfoo.so" is left as is.
        if (!libName.startsWith("lib")) {
            libName = "lib" + libName;
        }
        if (!libName.endsWith("so")) {
            libName = libName + ".so";
        }
        try {
            // Without the stored true flag, the composed directory is not searched at all.
            if (!getPreferences(DYEnvConfig.appContext).getBoolean(Constants.soLoadResultKey, false))
                return false;
            File composedSystemLib = new File(DYEnvConfig.appContext.getDir("lib", Context.MODE_PRIVATE), "compose");
            if (composedSystemLib.exists() && composedSystemLib.isDirectory()) {
                File[] files = composedSystemLib.listFiles();
                for (File file : files) {
                    // The file's hash is compared with the value stored under the normalised name,
                    // so a missing entry (default "") cannot match a real MD5.
                    if (file.getName().equals(libName) && DYMD5Utils.getFileMD5(file).equals(getPreferences(DYEnvConfig.appContext).getString(libName, ""))) {
                        System.load(file.getPath());
                        return true;
                    }
                }
            }

        } catch (Throwable t) {
        }
        // Any thrown error, including a failed load, also ends here, so loadLibrary falls back to
        // System.loadLibrary.
        return false;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }


}
