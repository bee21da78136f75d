/*
 * Converts Retrofit bodies with fastjson. Requests are serialized whole as JSON, and responses are
 * read as text and unwrapped from a status envelope. responseBodyConverter picks the status key
 * once per service method from its annotations. The converter it returns wraps a server failure in
 * an IOException, the only checked type convert may throw.
 */
package com.evmeto.sdk.net.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.net.NetConstants;
import com.evmeto.sdk.net.annotations.Code;
import com.evmeto.sdk.net.exceptions.ServerException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * fastjson converters. A response is the envelope {"error"|@Code: int, "msg", "data"}: a non-zero
 * status fails with ServerException(status, msg), else "data" is the result (its text for a
 * String). With @Code("no_code") the whole body is the result.
 */
public class FastJsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final String DEFAULT_CODE_KEY = "error";

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        String codeKey = DEFAULT_CODE_KEY;
        // If several Code annotations are present, the last one wins; without any, the status is
        // read from "error".
        for (Annotation annotation : annotations) {
            if (annotation instanceof Code) {
                codeKey = ((Code) annotation).value();
            }
        }
        final String statusKey = codeKey;
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // string() reads the whole body in one go; the body cannot be read a second time.
                String body = value.string();
                if (NetConstants.NO_CODE_KEY.equals(statusKey)) {
                    return parse(body, type);
                }
                JSONObject envelope = JSON.parseObject(body);
                // getIntValue gives 0 for a missing key, so an envelope without the status field
                // counts as a success.
                int status = envelope.getIntValue(statusKey);
                if (status != 0) {
                    String msg = envelope.getString("msg");
                    // When "msg" is absent, the text of "data" becomes the message; for example,
                    // {"error":5,"data":"busy"} fails as ServerException(5, "busy").
                    throw new IOException(new ServerException(status, msg != null ? msg : envelope.getString("data")));
                }
                return parse(envelope.getString("data"), type);
            }
        };
    }

    private static Object parse(String text, Type type) {
        // A String result is the raw text with no JSON parsing, and is null when "data" is
        // missing.
        if (type == String.class) {
            return text;
        }
        // For other types, missing data gives a null result rather than a parse error.
        return text == null ? null : JSON.parseObject(text, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(JSON_TYPE, JSON.toJSONString(value));
            }
        };
    }
}
