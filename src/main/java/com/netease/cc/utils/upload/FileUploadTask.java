/*
 * Holds the state of one file upload and reports the outcome of its final HTTP request. setStatus
 * records each step of the task. UploadResultCallback moves the task to finished or failed when
 * the request completes, then tells the caller's UploadCallback, passing either the URL or an
 * error code.
 */
package com.netease.cc.utils.upload;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.call.Call2;
import com.netease.cc.common.okhttp.callback.HttpCallback2;

public final class FileUploadTask {
    private final static String TAG = "FileUploadTask";

    /**
     * Status values follow the order of the steps. UploadResultCallback sets 5 on success and 6 on
     * failure.
     */
    public final static int STATUS_NOT_START = 0;                  //任务未开始
    public final static int STATUS_TASK_START = 1;                 //任务开始
    public final static int START_GET_CC_TOKEN = 2;                //开始获取cctoken
    public final static int START_GET_UPLOAD_FILE_TOKEN = 3;       //开始获取上传文件需要的token
    public final static int STATUS_UPLOAD_FILE = 4;                //上传文件中
    public final static int STATUS_FINISHED = 5;                   //任务结束
    public final static int STATUS_FAILED = 6;                     //任务失败
    public final static int STATUS_CANCELED = 7;                   //任务取消

    /**
     * ERROR_UPLOAD_FILE is what onStatusChanged receives below. These error codes reuse the
     * numbers 1 to 5 of the status constants, so the receiver must read them as errors.
     */
    public final static int ERROR_SIZE_TOO_BIG = 1;                //文件太大
    public final static int ERROR_NO_CCTOKEN = 2;                  //cctoken获取失败
    public final static int ERROR_GET_FILE_TOKEN = 3;              //上传文件token获取失败
    public final static int ERROR_UPLOAD_FILE = 4;                 //上传文件失败
    public final static int ERROR_OTHER = 5;                       //其他错误

    private FileUploadCallbacks.ProgressCallback mUploadFileProgressCallback;   //上传文件的进度

    private int mStatus = STATUS_NOT_START;    //当前任务状态

    public String mFilePath;

    public Call2 mRequestFileTokenCall; //请求文件token对应的http请求
    public Call2 mUploadFileCall;       //上传对应的http请求

    /**
     * Logs the old and new values before overwriting. No transition is checked, so any value is
     * accepted, including a step backwards.
     */
    public final void setStatus(int status) {
        Log.d("yks FileUploadTask setStatus", String.format("curStatus = %s newStatus = %s", mStatus, status), false);
        mStatus = status;
    }

    public static final class UploadResultCallback extends HttpCallback2 {
        final FileUploadTask task;
        final FileUploadCallbacks.UploadCallback callback;
        /**
         * Only parts[1] is read, as the URL reported on success, so the array needs at least two
         * elements.
         */
        final String[] parts;

        public UploadResultCallback(FileUploadTask task, FileUploadCallbacks.UploadCallback callback, String[] parts) {
            this.task = task;
            this.callback = callback;
            this.parts = parts;
        }

        @Override
        public final void onResponse(Object response, int statusCode) {
            // The response is cast to String, so a body of any other type throws
            // ClassCastException here.
            Log.d("FileUploadTask", "onResponse statusCode:" + statusCode + ", resp:" + ((String) response));
            // Any code other than 200, such as 201, takes the failure path.
            if (statusCode == 200) {
                this.task.setStatus(STATUS_FINISHED);
                this.callback.onUploadSuccess(this.parts[1]);
                return;
            }
            this.task.setStatus(STATUS_FAILED);
            // The listener gets the error code ERROR_UPLOAD_FILE (4), not the task status
            // STATUS_FAILED.
            this.callback.onStatusChanged(ERROR_UPLOAD_FILE);
        }

        @Override
        public final void onError(Exception e, int statusCode) {
            // Only the exception's cause is logged; when there is no cause, the text reads null.
            Log.e("FileUploadTask", "onError statusCode:" + statusCode + ", err:" + (e.getCause() != null ? e.getCause().toString() : "null"), false);
            this.task.setStatus(STATUS_FAILED);
            this.callback.onStatusChanged(ERROR_UPLOAD_FILE);
        }
    }
}
