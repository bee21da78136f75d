/*
 * Decodes a list field in two steps. DYDanmuUtils.parseList splits the text into raw item strings.
 * The element class in types[0] then decides whether each item is kept as text or decoded into an
 * object through DYDanmu.decodeFields.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.DYDanmu;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.sdk.danmu.parser.exception.DanmuDecodeException;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * List 里面的Item类型在解析之前单独处理
 */
public class ListTypeDecoder implements TypeDecoder {
    @Override
    public Object decode(String result, Type[] types) throws DanmuSerializationException {
        return decodeList(result, types);
    }

    public List<?> decodeList(String content, Type[] types) throws DanmuDecodeException {
        List<String> rawList = DYDanmuUtils.parseList(content);
        List res = null;
        Class<?> clazz = null;
        if (types != null && types.length > 0) {
            clazz = (Class<?>) types[0];
        }
        // Returns null, not an empty list, when the element type is missing or when parseList
        // gives null or no items.
        if (clazz != null && rawList != null && !rawList.isEmpty()) {

            if (clazz == String.class) {
                res = new ArrayList<String>();
                for (String item : rawList) {
                    res.add(item);
                }
            } else {
                res = new ArrayList<Object>();
                for (String item : rawList) {
                    // Each non-string item is decoded on its own as a nested object of the element
                    // class.
                    res.add(DYDanmu.decodeFields(item, clazz));
                }
            }
        }

        return res;
    }
}
