/*
 * Turns message text into a Double; decode delegates to decodeDouble and the type arguments go
 * unused.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public class DoubleTypeDecoder implements TypeDecoder {
    @Override
    public Object decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeDouble(result, types);
    }

    public Double decodeDouble(String result, Type[] types) throws DanmuSerializationException {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException.
        return Double.parseDouble(result);
    }
}
