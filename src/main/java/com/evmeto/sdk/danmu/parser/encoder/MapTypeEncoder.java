/*
 * Encodes a String-keyed map as key@=value/ pairs. Each value is first encoded with DYDanmu.encode
 * and then passed through DYDanmuUtils.escape.
 */
package com.evmeto.sdk.danmu.parser.encoder;

import com.evmeto.sdk.danmu.parser.DYDanmu;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;
import java.util.Map;

public class MapTypeEncoder implements TypeEncoder<Map<String, ?>> {
    @Override
    public String encode(Map<String, ?> map, Type[] types) throws DanmuSerializationException {
        StringBuilder stringBuilder = new StringBuilder();
        // Returns an empty string for a null map, null or fewer than two type arguments, or a
        // non-String key type.
        if (map == null) {
            return "";
        }

        if (types == null) {
            return "";
        }

        if (types.length < 2) {
            return "";
        }

        Class<?> keyType = (Class<?>) types[0];
        Class<?> valueTye = (Class<?>) types[1];

        if (keyType != String.class) {
            return "";
        }

        // Pairs follow the map's iteration order and each ends in a slash, so {"a": x} gives "a@="
        // + escape(encode(x)) + "/".
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object tValue = entry.getValue();
            String value = DYDanmuUtils.escape(DYDanmu.encode(tValue));
            stringBuilder.append(key);
            stringBuilder.append("@=");
            stringBuilder.append(value);
            stringBuilder.append("/");
        }

        return stringBuilder.toString();
    }
}
