/*
 * Contract that turns one field value into message text, using the field's type arguments.
 */
package com.evmeto.sdk.danmu.parser.encoder;

import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public interface TypeEncoder<T> {
    String encode(T value, Type[] type) throws DanmuSerializationException;
}
