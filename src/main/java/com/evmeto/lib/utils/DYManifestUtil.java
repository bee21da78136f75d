package com.evmeto.lib.utils;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * 清单中的应用配置
 */
public class DYManifestUtil {

    public static final String KEY_APP_KEY = "DOUYU_LIVESDK_APP_KEY";

    /** 清单 meta-data 中的 app key，没有时为 null */
    public static String getAppKey() {
        return DYMetaUtils.getMetaData(DYEnvConfig.application, KEY_APP_KEY);
    }
}
