/*
 * Collects formatted lines in a shared buffer and writes them, appended to the resolver's current
 * log file, on one daemon thread. append adds a line and schedules a write once the buffer is full
 * or flushInstantly is set. flush schedules one directly and can wait for it. The write task takes
 * and clears the whole buffer under its lock before touching the disk.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Appends formatted lines to the resolver's log file on its own thread. */
public class FileAppender {

    private final LogFileResolver resolver;
    private final StringBuilder buffer = new StringBuilder();
    private final int bufferSize;
    private final boolean flushInstantly;
    private final ExecutorService executor;

    FileAppender(Builder builder) {
        resolver = builder.resolver;
        bufferSize = builder.bufferSize;
        flushInstantly = builder.flushInstantly;
        final String name = builder.threadName;
        // One worker thread runs write tasks one at a time in submission order, so chunks reach
        // the file in the order they were taken. As a daemon, it does not keep the process alive.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    int importantLevel() {
        return resolver == null ? Level.INFO : resolver.importantLogLevel;
    }

    void append(String line) {
        if (line == null || line.isEmpty()) {
            return;
        }
        synchronized (buffer) {
            buffer.append(line).append('\n');
            // With the default size of 1024, ten 100-character lines make 1010 characters and stay
            // buffered, while the eleventh brings the total to 1111 and triggers a write.
            if (!flushInstantly && buffer.length() < bufferSize) {
                return;
            }
        }
        flush(false);
    }

    void flush(boolean sync) {
        Future<?> task = executor.submit(this::write);
        if (sync) {
            try {
                task.get();
            } catch (Exception ignored) {
                // the line stays in the buffer for the next write
            }
        }
    }

    private void write() {
        String text;
        synchronized (buffer) {
            text = buffer.toString();
            buffer.setLength(0);
        }
        if (text.isEmpty() || resolver == null) {
            return;
        }
        File file = resolver.getLogFile();
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            android.util.Log.w("FileAppender", "write failed: " + e);
        }
    }

    public static class Builder {
        private int bufferSize = 1024;
        private boolean flushInstantly;
        private String threadName = "cc-log";
        private LogFileResolver resolver;

        public Builder setBufferSize(int value) { bufferSize = value; return this; }
        public Builder setFlushInstantly(boolean value) { flushInstantly = value; return this; }
        public Builder setThreadName(String value) { threadName = value; return this; }
        public Builder setLogFileResolver(LogFileResolver value) { resolver = value; return this; }

        public FileAppender build() {
            return new FileAppender(this);
        }
    }
}
