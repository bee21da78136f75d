package com.evmeto.sdk.danmu.parser.encoder;

import java.lang.reflect.Type;

public class LongTypeEncoder implements TypeEncoder<Long> {
    @Override
    public String encode(Long value, Type[] types) {
        // String.valueOf gives "null" for a null value, not an empty string.
        return String.valueOf(value);
    }
}
