package com.netease.urs.android.http.entity;

import java.nio.charset.Charset;

/**
 * Builds content types; a null or empty charset leaves the charset parameter out.
 */
public final class ContentTypeUtils {

    private ContentTypeUtils() {
    }

    public static ContentType create(String mimeType, Charset charset) {
        return new ContentType(mimeType, charset);
    }

    public static ContentType create(String mimeType, String charset) {
        return create(mimeType, charset == null || charset.isEmpty() ? null : Charset.forName(charset));
    }
}
