/*
 * Fans each record and each flush out to its appenders in the order they were added.
 */
package com.netease.cc.common.log;

import java.util.ArrayList;
import java.util.List;

/** Hands each log line to its appenders. */
public class Logger {

    private final List<CCAppender> appenders;

    Logger(List<CCAppender> appenders) {
        this.appenders = appenders;
    }

    void log(Log.LEVEL level, String tag, String msg, Throwable t) {
        for (CCAppender appender : appenders) {
            appender.append(level, tag, msg, t);
        }
    }

    void flush(boolean sync) {
        for (CCAppender appender : appenders) {
            appender.flush(sync);
        }
    }

    public static class Builder {
        private final List<CCAppender> appenders = new ArrayList<>();

        public Builder addAppender(CCAppender appender) {
            appenders.add(appender);
            return this;
        }

        public Logger build() {
            // The Logger keeps this same list, so appenders added through the builder after build
            // also reach that Logger.
            return new Logger(appenders);
        }
    }
}
