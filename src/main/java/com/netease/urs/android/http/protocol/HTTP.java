package com.netease.urs.android.http.protocol;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * HTTP constants.
 */
public final class HTTP {

    /** The charset of a text body that names none. */
    public static final Charset DEF_CONTENT_CHARSET = StandardCharsets.ISO_8859_1;

    private HTTP() {
    }
}
