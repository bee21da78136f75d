package com.netease.urs.android.http.utils;

import com.netease.urs.android.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Writes parameters as an application/x-www-form-urlencoded body: name=value pairs joined by '&',
 * names and values URL-encoded in the given charset (space as '+'). A null value leaves only the
 * name.
 */
public final class FormUtils {

    private FormUtils() {
    }

    public static String format(Iterable<? extends NameValuePair> parameters, Charset charset) {
        StringBuilder result = new StringBuilder();
        for (NameValuePair parameter : parameters) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(parameter.getName(), charset));
            if (parameter.getValue() != null) {
                result.append('=').append(URLEncoder.encode(parameter.getValue(), charset));
            }
        }
        return result.toString();
    }

    public static String format(List<? extends NameValuePair> parameters, String charsetName)
            throws UnsupportedEncodingException {
        if (!Charset.isSupported(charsetName)) {
            throw new UnsupportedEncodingException(charsetName);
        }
        return format(parameters, Charset.forName(charsetName));
    }
}
