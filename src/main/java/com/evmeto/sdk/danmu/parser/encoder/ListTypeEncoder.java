/*
 * Encodes a list field as items joined by "/", with each item run through DYDanmuUtils.escape. The
 * element type in types[0] decides whether items are taken as strings or first encoded as nested
 * objects with DYDanmu.encode.
 */
package com.evmeto.sdk.danmu.parser.encoder;

import com.evmeto.sdk.danmu.parser.DYDanmu;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * List 里面的Item类型在编码之前单独处理
 */
public class ListTypeEncoder implements TypeEncoder<List<?>> {
    @Override
    public String encode(List<?> value, Type[] types) throws DanmuSerializationException {
        // An empty string is returned for a null list, for null type arguments or for an empty
        // types array.
        String result = "";
        if (value == null) {
            return result;
        }

        if (types == null) return result;

        if (types.length < 1) {
            return result;
        }

        // The element type must be a Class; when it is String, every item is cast to String.
        Class<?> listItemType = (Class<?>) types[0];
        int size = value.size();
        StringBuilder stringBuilder = new StringBuilder();
        // String items skip DYDanmu.encode and get no trailing slash, so ["a","b"] gives
        // escape("a") + "/" + escape("b").
        if (listItemType == String.class) {
            for (int i = 0; i < size; i++) {
                String itemValue = (String) value.get(i);
                if (i > 0) {
                    stringBuilder.append("/");
                }
                stringBuilder.append(DYDanmuUtils.escape(itemValue));
            }
            result = stringBuilder.toString();
        } else {
            for (int i = 0; i < size; i++) {
                Object itemValue = value.get(i);
                if (i > 0) {
                    stringBuilder.append("/");
                }
                stringBuilder.append(DYDanmuUtils.escape(DYDanmu.encode(itemValue)));
            }
            // For object items each encoded item is escaped once more and the list gets a trailing slash:
            // encoded items x and y give escape("x") + "/" + escape("y") + "/".
            result = stringBuilder.toString() + "/";
        }

        return result;
    }
}
