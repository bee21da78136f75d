package com.netease.cc.common.config.logupload;

import com.netease.cc.constants.api.AppConstants;

public final class LogUploadConfig {
    /** Where the zipped logs are written before upload. */
    public static String zipFilePath = AppConstants.rootPath + "/log_upload.zip";
}
