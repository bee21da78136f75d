/*
 * Identity decoder that returns the text as it stands, with no unescaping, while the type
 * arguments go unused.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public class StringTypeDecoder implements TypeDecoder {

    @Override
    public Object decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeString(result, types);
    }

    public String decodeString(String result, Type[] types) {
        return result;
    }
}
