package com.netease.cc.common.config.logupload;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.LogFileResolver;

import java.io.File;

/** Uploads the log files when asked (server push 6144/112, or after init). */
public final class LogUploadManager {

    public static LogUploader uploader;

    public static void upload() {
        LogUploader current = uploader;
        if (current != null) {
            current.upload();
        }
    }

    /** The zipped logs outgrew the limit: the zip is dropped instead of sent. */
    public static final class DropOversizedZipListener implements LogFileResolver.OnZipFileSizeExceedListener {

        @Override
        public void onZipFileSizeExceed(File zipFile) {
            CLog.w("LogUploadManager", "log zip too large (%d bytes), dropped", zipFile.length());
            zipFile.delete();
        }
    }
}
