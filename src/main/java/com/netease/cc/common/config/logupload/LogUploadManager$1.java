package com.netease.cc.common.config.logupload;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.LogFileResolver;

import java.io.File;

/** The zipped logs outgrew the limit: the zip is dropped instead of sent. */
public final class LogUploadManager$1 implements LogFileResolver.OnZipFileSizeExceedListener {

    @Override
    public void onZipFileSizeExceed(File zipFile) {
        CLog.w("LogUploadManager", "log zip too large (%d bytes), dropped", zipFile.length());
        zipFile.delete();
    }
}
