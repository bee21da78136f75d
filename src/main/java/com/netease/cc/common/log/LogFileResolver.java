/*
 * Names the log file for the current day and packs the log folder into one zip for upload.
 * FileAppender asks getLogFile for its target before every write, so writing moves to a new file
 * when the day changes. zipLogs reads the same folder, and its size limit and listener decide
 * whether the zip is handed back. The builder's importantLogLevel becomes the threshold that
 * FileAppender applies.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Names the daily log file and zips the log folder for upload. */
public class LogFileResolver {

    public interface OnZipFileSizeExceedListener {
        void onZipFileSizeExceed(File zipFile);
    }

    final int importantLogLevel;
    private final String identifier;
    private final String logDirPath;
    private final String logZipFilePath;
    private final long maxLogZipFileSize;
    private final OnZipFileSizeExceedListener listener;

    LogFileResolver(Builder builder) {
        importantLogLevel = builder.importantLogLevel;
        identifier = builder.identifier;
        logDirPath = builder.logDirPath;
        logZipFilePath = builder.logZipFilePath;
        maxLogZipFileSize = builder.maxLogZipFileSize;
        listener = builder.listener;
    }

    public File getLogFile() {
        File dir = new File(logDirPath);
        dir.mkdirs();
        // A new formatter is made per call, in the default time zone, because SimpleDateFormat is
        // not thread-safe. The name is the identifier, an underscore, eight digits of year, month
        // and day, then ".log".
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(dir, identifier + "_" + day + ".log");
    }

    /** Zips every log file into the zip path; returns null when there is nothing to send or the zip is too big. */
    public File zipLogs() throws IOException {
        File[] logs = new File(logDirPath).listFiles();
        // listFiles gives null when the folder is missing or is not a directory; in either case,
        // as with an empty folder, no zip is made.
        if (logs == null || logs.length == 0) {
            return null;
        }
        File zip = new File(logZipFilePath);
        zip.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                // Subfolders are skipped, so only files directly in the log folder are packed,
                // each as an entry named by its file name alone.
                if (!log.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
        // The size is checked after the zip is complete, and an oversized zip stays on disk for
        // the listener. The default limit of Long.MAX_VALUE never triggers this.
        if (zip.length() > maxLogZipFileSize) {
            if (listener != null) {
                listener.onZipFileSizeExceed(zip);
            }
            return null;
        }
        return zip;
    }

    public static class Builder {
        private int importantLogLevel = Level.INFO;
        private String identifier = "log";
        private String logDirPath;
        private String logZipFilePath;
        private long maxLogZipFileSize = Long.MAX_VALUE;
        private OnZipFileSizeExceedListener listener;

        public Builder setImportantLogLevel(int value) { importantLogLevel = value; return this; }
        public Builder setLogFileIdentifier(String value) { identifier = value; return this; }
        public Builder setLogDirPath(String value) { logDirPath = value; return this; }
        public Builder setLogZipFilePath(String value) { logZipFilePath = value; return this; }
        public Builder setMaxLogZipFileSize(long value) { maxLogZipFileSize = value; return this; }
        public Builder setOnZipFileSizeExceedListener(OnZipFileSizeExceedListener value) { listener = value; return this; }

        public LogFileResolver build() {
            return new LogFileResolver(this);
        }
    }
}
