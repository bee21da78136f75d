/*
 * Decodes a string array by splitting the text with DYDanmuUtils.parseList and copying the items
 * in order; decode delegates to decodeStringArray.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;
import java.util.List;

public class StringArrayTypeDecoder implements TypeDecoder<String[]> {

    @Override
    public String[] decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeStringArray(result, types);
    }

    public String[] decodeStringArray(String result, Type[] types) {
        List<String> list = DYDanmuUtils.parseList(result);
        // Returns null, not an empty array, when parseList gives null or no items; the type
        // arguments are never read.
        if (list != null && !list.isEmpty()) {
            int len = list.size();
            String[] sArr = new String[len];
            for (int i = 0; i < len; i++) {
                sArr[i] = list.get(i);
            }
            return sArr;
        }
        return null;
    }
}
