/*
 * Uploads the logs in three steps: flush pending log output, zip the logs through the resolver,
 * then ask for an upload address and PUT the zip to it on a new thread. Any step that fails logs
 * and stops there; nothing is retried, and the zip file is not deleted here.
 */
package com.netease.cc.common.config.logupload;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Zips the log folder, asks the storage service for an upload address, then sends the zip there. */
public class LogUploader {

    private final LogFileResolver resolver;

    public LogUploader(LogFileResolver resolver) {
        this.resolver = resolver;
    }

    public void upload() {
        // Flushed first so that lines still buffered end up in the zip.
        CLog.flush(true);
        final File zip;
        try {
            zip = resolver.zipLogs();
        } catch (IOException e) {
            CLog.e("LogUploader", "zip logs failed", e);
            return;
        }
        // With no zip file, no upload address is requested.
        if (zip == null) {
            return;
        }
        com.netease.cc.utils.upload.LogUploader.uploadLog(new BaseHttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, int statusCode) {
                // The address comes from data.url; a missing response, data object or url all
                // reach the empty check as "".
                JSONObject data = response == null ? null : response.optJSONObject("data");
                String url = data == null ? "" : data.optString("url");
                if (url.isEmpty()) {
                    CLog.w("LogUploader", "no upload address: %s", response);
                    return;
                }
                // Runs on a separate thread because execute blocks until the server answers; zip
                // is final so the lambda can capture it.
                new Thread(() -> send(url, zip), "log-upload").start();
            }

            @Override
            public void onError(Exception e, int statusCode) {
                CLog.w("LogUploader", "upload address request failed %d", e, statusCode);
            }
        });
    }

    private static void send(String url, File zip) {
        // PUTs the raw file with type application/zip. Try-with-resources closes the response, and
        // only its status code is logged.
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.get("application/zip"), zip)).build();
        try (Response response = HttpClient.getInstance().okHttpClient.newCall(request).execute()) {
            CLog.i("LogUploader", "log upload answered %d", response.code());
        } catch (IOException e) {
            CLog.w("LogUploader", "log upload failed", e);
        }
    }
}
