/*
 * Encodes the string to bytes once, in the constructor; the length, the body writes and the header
 * value all come from that array, so the body can be written more than once.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.protocol.HTTP;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A request body made of a string, encoded with the content type's charset
 * (HTTP.DEF_CONTENT_CHARSET when it names none).
 */
public class StringEntity {

    private final byte[] content;
    private final ContentType contentType;

    public StringEntity(String string, ContentType contentType) {
        if (string == null) {
            throw new IllegalArgumentException("content may not be null");
        }
        // A null content type, or one without a charset, falls back to the default; for example
        // "é" takes one byte in ISO-8859-1 but two in UTF-8, which changes getContentLength.
        Charset charset = contentType != null && contentType.getCharset() != null
                ? contentType.getCharset() : HTTP.DEF_CONTENT_CHARSET;
        this.content = string.getBytes(charset);
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType == null ? null : contentType.toString();
    }

    public long getContentLength() {
        // Counts encoded bytes, not characters.
        return content.length;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
        out.flush();
    }
}
