/*
 * Encodes a Double with String.valueOf, so a null value becomes the text "null".
 */
package com.evmeto.sdk.danmu.parser.encoder;

import java.lang.reflect.Type;

public class DoubleTypeEncoder implements TypeEncoder<Double> {
    @Override
    public String encode(Double value, Type[] types) {
        return String.valueOf(value);
    }
}
