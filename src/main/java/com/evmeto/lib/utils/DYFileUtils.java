/*
 * Returns the app's private files directory through the shared application context.
 */
package com.evmeto.lib.utils;

import java.io.File;

public class DYFileUtils {
    /** The app's files directory. */
    public static File getRootDir() {
        return DYLibUtilsConfig.getAppContext().getFilesDir();
    }
}
