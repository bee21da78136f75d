/*
 * Reflection-based converter: it collects the object's class chain, then reads each non-static,
 * non-synthetic field of every class in that chain and wraps each non-null value, through
 * String.valueOf, as a BasicNameValuePair.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.BasicNameValuePair;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a request object into parameters: one name=value pair per instance field that holds a
 * value, named as the field, in declaration order (superclass fields first).
 */
public final class ParameterUtils {

    private ParameterUtils() {
    }

    public static List<? extends NameValuePair> toNameValuePairs(Parameterizable parameters) {
        List<Class<?>> classes = new ArrayList<>();
        // Inserting at index 0 reverses the walk up from the subclass, so for B extends A the list
        // is [A, B] and A's fields come first; Object itself is left out.
        for (Class<?> c = parameters.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<NameValuePair> pairs = new ArrayList<>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Static constants and synthetic fields are not request data, so they produce no
                // pair.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be read; an IllegalAccessException still
                    // surfaces, as an unchecked IllegalStateException.
                    field.setAccessible(true);
                    Object value = field.get(parameters);
                    if (value != null) {
                        pairs.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return pairs;
    }
}
