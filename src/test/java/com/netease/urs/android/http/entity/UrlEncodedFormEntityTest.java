/*
 * Checks how form bodies are encoded, either from name-value pairs or from an object's fields, in
 * an explicit charset or the default one. It also checks that the content type and content length
 * agree with the body.
 */
package com.netease.urs.android.http.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.netease.urs.android.http.BasicNameValuePair;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class UrlEncodedFormEntityTest {
    private static final List<NameValuePair> PAIRS = List.of(new BasicNameValuePair("a", "1"),
            new BasicNameValuePair("b", "x y&z"), new BasicNameValuePair("c", "é"), new BasicNameValuePair("d", null));

    private static String body(StringEntity entity) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // Content length must equal the bytes actually written; the body is then read as ASCII,
        // since percent-encoding leaves only ASCII bytes.
        assertEquals(out.size(), entity.getContentLength());
        return out.toString(StandardCharsets.US_ASCII);
    }

    static class Login implements Parameterizable {
        String user = "u 1";
        String password = null;
        int version = 3;
    }

    @Test
    public void formBodiesAreEncodedInTheirCharset() throws Exception {
        UrlEncodedFormEntity utf8 = new UrlEncodedFormEntity(PAIRS, "UTF-8");
        // A space becomes +, & becomes %26, and é becomes its two UTF-8 bytes. The name with a
        // null value is written bare, with no =.
        assertEquals("a=1&b=x+y%26z&c=%C3%A9&d", body(utf8));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", utf8.getContentType());

        UrlEncodedFormEntity byDefault = new UrlEncodedFormEntity(PAIRS);
        // Without a charset, é is written as the single byte %E9, and the content type has no
        // charset parameter.
        assertEquals("a=1&b=x+y%26z&c=%E9&d", body(byDefault));
        assertEquals("application/x-www-form-urlencoded", byDefault.getContentType());

        // Built from the fields, the body leaves out the null password and writes the int version
        // as 3.
        assertEquals("user=u+1&version=3", body(new UrlEncodedFormEntity(new Login(), "UTF-8")));
        assertThrows(UnsupportedEncodingException.class, () -> new UrlEncodedFormEntity(PAIRS, "no-such-charset"));
    }
}
