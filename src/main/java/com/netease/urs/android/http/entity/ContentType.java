package com.netease.urs.android.http.entity;

import java.nio.charset.Charset;

/**
 * A MIME type with an optional charset, as sent in the Content-Type header.
 */
public final class ContentType {

    private final String mimeType;
    private final Charset charset;

    ContentType(String mimeType, Charset charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Charset getCharset() {
        return charset;
    }

    @Override
    public String toString() {
        return charset == null ? mimeType : mimeType + "; charset=" + charset.name();
    }
}
