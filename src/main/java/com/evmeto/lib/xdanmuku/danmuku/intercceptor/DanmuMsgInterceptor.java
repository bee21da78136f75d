package com.evmeto.lib.xdanmuku.danmuku.intercceptor;

import java.util.HashMap;

/**
 * Receives each danmu event: its type (100 data, 101 status), the raw STT text and the decoded map.
 */
public interface DanmuMsgInterceptor {
    void onMessage(int type, String raw, HashMap<String, String> data);
}
