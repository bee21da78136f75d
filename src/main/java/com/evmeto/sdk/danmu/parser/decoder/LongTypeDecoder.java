package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public class LongTypeDecoder implements TypeDecoder {
    @Override
    public Object decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeLong(result, types);
    }

    public Long decodeLong(String result, Type[] types) {
        // Long.parseLong throws NumberFormatException on null, malformed or out-of-range text.
        return Long.parseLong(result);
    }
}
