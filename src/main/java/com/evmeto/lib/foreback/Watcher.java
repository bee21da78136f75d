package com.evmeto.lib.foreback;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * 记录每个观察者处理前后台事件的耗时
 */
class Watcher implements IWatcher {
    public final static String LOG_TAG = "Foreback-Watcher";

    ILog logger;

    Watcher(ForebackConfig config) {
        this.logger = config.getLogger();
        // A missing logger becomes a no-op, so log never dereferences null.
        if (logger == null) this.logger = (tag, message) -> {

        };
    }

    public void log(String tag, String message) {
        if (DYEnvConfig.isDebug) {
            logger.log(tag, message);
        }
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void logElapsed(boolean isForegroundAction, IForeback fb, long startTime) {
        if (DYEnvConfig.isDebug) {
            // Runs only when DYEnvConfig.isDebug is set. This is wall-clock milliseconds: start
            // 1000 and end 1250 logs "前台耗时:250", two spaces, then the name.
            long elapsed = System.currentTimeMillis() - startTime;
            String action = isForegroundAction ? "前台" : "后台";
            log(LOG_TAG, action + "耗时:" + elapsed + "  " + fb.getName());
        }
    }

}
