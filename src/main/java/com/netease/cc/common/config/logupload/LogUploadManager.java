package com.netease.cc.common.config.logupload;

/** Uploads the log files when asked (server push 6144/112, or after init). */
public final class LogUploadManager {

    public static LogUploader uploader;

    public static void upload() {
        LogUploader current = uploader;
        if (current != null) {
            current.upload();
        }
    }
}
