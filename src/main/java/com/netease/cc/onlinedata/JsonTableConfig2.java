package com.netease.cc.onlinedata;

import com.netease.cc.common.config.JsonTableConfig;

/** The json table store, under the name the online-data download uses. */
public class JsonTableConfig2 extends JsonTableConfig {

    private static final JsonTableConfig2 INSTANCE = new JsonTableConfig2();

    public static JsonTableConfig2 getInstance() {
        return INSTANCE;
    }
}
