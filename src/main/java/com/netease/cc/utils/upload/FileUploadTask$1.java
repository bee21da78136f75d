package com.netease.cc.utils.upload;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback2;

/**
 * Handles the upload request's result and moves the task to finished or failed.
 */
public final class FileUploadTask$1 extends HttpCallback2 {
    final /* synthetic */ FileUploadTask this$0;
    final /* synthetic */ FileUploadCallbacks.UploadCallback val$callback;
    final /* synthetic */ String[] val$parts;

    public FileUploadTask$1(FileUploadTask task, FileUploadCallbacks.UploadCallback callback, String[] parts) {
        this.this$0 = task;
        this.val$callback = callback;
        this.val$parts = parts;
    }

    @Override
    public final void onResponse(Object response, int statusCode) {
        Log.d("FileUploadTask", "onResponse statusCode:" + statusCode + ", resp:" + ((String) response));
        // Only exactly 200 counts as success; any other code, including other 2xx codes, is
        // treated as a failure.
        if (statusCode == 200) {
            this.this$0.setStatus(5);
            // parts[1] is passed to the caller as the url of the uploaded file, so parts needs at
            // least two entries.
            this.val$callback.onUploadSuccess(this.val$parts[1]);
            return;
        }
        this.this$0.setStatus(6);
        // The task status becomes 6 (failed), while the callback receives 4, the value of
        // ERROR_UPLOAD_FILE.
        this.val$callback.onStatusChanged(4);
    }

    @Override
    public final void onError(Exception e, int statusCode) {
        Log.e("FileUploadTask", "onError statusCode:" + statusCode + ", err:" + (e.getCause() != null ? e.getCause().toString() : "null"), false);
        this.this$0.setStatus(6);
        this.val$callback.onStatusChanged(4);
    }
}
