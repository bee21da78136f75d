/*
 * Contract that turns one field's message text into a value, using its type arguments.
 */
package com.evmeto.sdk.danmu.parser.decoder;

import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Type;

public interface TypeDecoder<T> {
    T decode(String result, Type[] type) throws DanmuSerializationException;
}
