/*
 * Builds an HTTP request body of URL-encoded form fields from name/value pairs. Every constructor
 * formats the pairs with FormUtils.format, falling back to HTTP.DEF_CONTENT_CHARSET when no
 * charset is given. The content type application/x-www-form-urlencoded is built from the charset
 * argument as given, so a null charset reaches ContentTypeUtils.create unchanged.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.protocol.HTTP;
import com.netease.urs.android.http.utils.FormUtils;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class UrlEncodedFormEntity extends StringEntity {
    public UrlEncodedFormEntity(Iterable<? extends NameValuePair> nameValuePairs) {
        this(nameValuePairs, (Charset)null);
    }

    public UrlEncodedFormEntity(Iterable<? extends NameValuePair> nameValuePairs, Charset charset) {
        super(FormUtils.format(nameValuePairs, charset != null ? charset : HTTP.DEF_CONTENT_CHARSET), ContentTypeUtils.create("application/x-www-form-urlencoded", charset));
    }

    public UrlEncodedFormEntity(List<? extends NameValuePair> parameters) throws UnsupportedEncodingException {
        // The casts route the list to the Iterable and Charset constructor, so it is encoded with
        // the default charset.
        this((Iterable)parameters, (Charset)null);
    }

    public UrlEncodedFormEntity(List<? extends NameValuePair> parameters, String charset) throws UnsupportedEncodingException {
        super(FormUtils.format(parameters, charset != null ? charset : HTTP.DEF_CONTENT_CHARSET.name()), ContentTypeUtils.create("application/x-www-form-urlencoded", charset));
    }

    /**
     * The parameter object is first flattened to name/value pairs by ParameterUtils.
     */
    public UrlEncodedFormEntity(Parameterizable parameters, String charset) throws UnsupportedEncodingException {
        super(FormUtils.format(ParameterUtils.toNameValuePairs(parameters), charset != null ? charset : HTTP.DEF_CONTENT_CHARSET.name()), ContentTypeUtils.create("application/x-www-form-urlencoded", charset));
    }
}
