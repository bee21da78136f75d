/*
 * Decodes a String-keyed map field. DYDanmuUtils.parseMap splits the text into keys and raw value
 * strings, and DYDanmu.decodeFields decodes each value as an instance of types[1].
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.DYDanmu;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MapTypeDecoder implements TypeDecoder {
    @Override
    public Object decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeMap(result, types);
    }

    public Map<String, ?> decodeMap(String content, Type[] types) throws DanmuSerializationException {
        Map<String, ?> map = null;
        // Both a key type and a value type are needed; with fewer than two, or with a key type
        // other than String, the result is null.
        if (types != null && types.length > 1) {
            Type keyType = types[0];
            Type valueType = types[1];

            if (keyType == String.class) {
                Map<String, String> tmpMap = DYDanmuUtils.parseMap(content);
                if (tmpMap != null) {
                    map = new HashMap<>();
                    // Each entry is copied into a new HashMap with its value decoded as a
                    // valueType object, so valueType must be a Class.
                    for (Map.Entry<String, String> item : tmpMap.entrySet()) {
                        ((Map<String, Object>) map).put(item.getKey(), DYDanmu.decodeFields(item.getValue(), (Class<?>) valueType));
                    }
                }
            }
        }

        return map;
    }
}
