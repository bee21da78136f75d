/*
 * Turns message text into an Integer; decode delegates to decodeInteger and the type arguments go
 * unused.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public class IntegerTypeDecoder implements TypeDecoder {
    @Override
    public Object decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeInteger(result, types);
    }

    public Integer decodeInteger(String result, Type[] types) {
        // Text that is not a whole number, such as "3.5", throws NumberFormatException.
        return Integer.parseInt(result);
    }
}
