/*
 * Callback interfaces through which an upload reports its resulting URL or a status code.
 */
package com.netease.cc.utils.upload;

public final class FileUploadCallbacks {

    public interface UploadCallback {
        void onUploadSuccess(String url);

        void onStatusChanged(int status);
    }

    public interface ProgressCallback {
    }
}
