/*
 * Sends one log record to up to two outputs chosen at build time: the console through Log.print,
 * and a FileAppender that receives a line produced by an EclipseFormatter. Logger calls append for
 * every record and flush when CLog.flush runs. The builder only copies its three settings into the
 * final fields.
 */
package com.netease.cc.common.log;

/** Formats a line with CCLogFormatter and writes it to the console and/or the file appender. */
public class CCAppender {

    private final boolean log2Console;
    private final boolean log2File;
    private final FileAppender fileAppender;
    private final CCLogFormatter formatter = new CCLogFormatter.EclipseFormatter();

    CCAppender(Builder builder) {
        log2Console = builder.log2Console;
        log2File = builder.log2File;
        fileAppender = builder.fileAppender;
    }

    void append(Log.LEVEL level, String tag, String msg, Throwable t) {
        if (log2Console) {
            Log.print(level, tag, msg, t, false);
        }
        // A record goes to the file only when file output is on, an appender was set and its
        // priority reaches the appender's threshold. For example, DEBUG (3) is dropped under the
        // default INFO (4).
        if (log2File && fileAppender != null && level.priority >= fileAppender.importantLevel()) {
            Thread thread = Thread.currentThread();
            fileAppender.append(formatter.format(level, tag, msg, t, thread.getId(), thread.getName()));
        }
    }

    void flush(boolean sync) {
        if (fileAppender != null) {
            fileAppender.flush(sync);
        }
    }

    public static class Builder {
        private boolean log2Console;
        private boolean log2File;
        private FileAppender fileAppender;

        public Builder setLog2Console(boolean value) { log2Console = value; return this; }
        public Builder setLog2File(boolean value) { log2File = value; return this; }
        public Builder setFormatInstantly(boolean value) { return this; }
        public Builder setFileAppender(FileAppender value) { fileAppender = value; return this; }

        public CCAppender build() {
            return new CCAppender(this);
        }
    }
}
