/*
 * Returns the string as it stands, unescaped, and maps null to an empty string.
 */
package com.evmeto.sdk.danmu.parser.encoder;

import java.lang.reflect.Type;

public class StringTypeEncoder implements TypeEncoder<String> {
    @Override
    public String encode(String value, Type[] types) {
        return value == null ? "" : value;
    }
}
