/*
 * Encodes a string array as its items, each passed through DYDanmuUtils.escape and joined by "/";
 * a null array gives an empty string.
 */
package com.evmeto.sdk.danmu.parser.encoder;

import com.evmeto.sdk.danmu.parser.DYDanmuUtils;

import java.lang.reflect.Type;

public class StringArrayTypeEncoder implements TypeEncoder<String[]> {
    @Override
    public String encode(String[] sArr, Type[] types) {
        if (sArr != null) {
            int len = sArr.length;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String itemValue = sArr[i];
                // The separator goes before every item but the first, so {"a","b"} gives
                // escape("a") + "/" + escape("b") with no trailing slash.
                if (i > 0) {
                    stringBuilder.append("/");
                }
                stringBuilder.append(DYDanmuUtils.escape(itemValue));
            }
            return stringBuilder.toString();
        }

        return "";
    }
}
