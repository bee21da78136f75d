package com.netease.cc.constants.api;

import android.os.Environment;

/** Folders of the SDK on external storage. */
public final class AppConstants {
    public static final String BASE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ccrecordlivesdk";
    public static final String rootPath = BASE_DIRECTORY;
    public static final String logDirPath = BASE_DIRECTORY + "/logs";
}
