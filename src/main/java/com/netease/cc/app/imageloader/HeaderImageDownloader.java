/*
 * Extends the image loader's base downloader so each HTTP connection it creates carries "version"
 * and "deviceid" request headers copied from the two public fields; callers set those fields after
 * construction, and until then empty strings are sent.
 */
package com.netease.cc.app.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class HeaderImageDownloader extends BaseImageDownloader {

    public String appVersion;
    public String deviceId;

    public HeaderImageDownloader(Context context) {
        super(context);
        appVersion = "";
        deviceId = "";
    }

    @Override
    protected final HttpURLConnection createConnection(String url, Object extra)
            throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        connection.setRequestProperty("version", appVersion);
        connection.setRequestProperty("deviceid", deviceId);
        return connection;
    }
}
