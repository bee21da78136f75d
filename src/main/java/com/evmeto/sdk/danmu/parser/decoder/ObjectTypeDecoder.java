/*
 * Decodes a nested object field by handing the text to DYDanmu.decodeFields with the class from
 * types[0], but declines simple value types.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.DYDanmu;
import com.evmeto.sdk.danmu.parser.exception.DanmuDecodeException;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * 对象类型解码器，基本类型及其包装类返回 null
 */
public class ObjectTypeDecoder implements TypeDecoder {
    /**
     * Boxed number and Boolean classes for which decode returns null instead of decoding.
     */
    private static Set<Class> wrapperClasses;

    static {
        wrapperClasses = new HashSet<Class>();
        wrapperClasses.add(Byte.class);
        wrapperClasses.add(Short.class);
        wrapperClasses.add(Integer.class);
        wrapperClasses.add(Long.class);
        wrapperClasses.add(Float.class);
        wrapperClasses.add(Double.class);
        wrapperClasses.add(Boolean.class);
    }

    @Override
    public Object decode(String result, Type[] types) throws DanmuDecodeException {
        Class<?> clazz = null;
        if (types != null && types.length > 0) {
            clazz = (Class<?>) types[0];
        }

        // Returns null for a missing type, a primitive class such as int, or a class in
        // wrapperClasses such as Integer.class.
        if (clazz == null
                || clazz.isPrimitive()
                || wrapperClasses.contains(clazz)) {
            return null;
        }

        return DYDanmu.decodeFields(result, clazz);
    }
}
