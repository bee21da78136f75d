/*
 * Encodes an Integer with String.valueOf, so a null value becomes the text "null".
 */
package com.evmeto.sdk.danmu.parser.encoder;

import java.lang.reflect.Type;

public class IntegerTypeEncoder implements TypeEncoder<Integer> {
    @Override
    public String encode(Integer value, Type[] types) {
        return String.valueOf(value);
    }
}
