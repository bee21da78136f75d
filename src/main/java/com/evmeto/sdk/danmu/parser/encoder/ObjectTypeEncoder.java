/*
 * Encodes a nested object field by handing it to DYDanmu.encode; a null value gives an empty
 * string and the type arguments go unused.
 */
package com.evmeto.sdk.danmu.parser.encoder;

import com.evmeto.sdk.danmu.parser.DYDanmu;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public class ObjectTypeEncoder implements TypeEncoder {
    @Override
    public String encode(Object value, Type[] types) throws DanmuSerializationException {
        if (value == null) {
            return "";
        }

        return DYDanmu.encode(value);
    }
}
