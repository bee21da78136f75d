/*
 * Runtime-retained annotation for fields that carries a name string, readable through reflection
 * while the program runs.
 */
package com.evmeto.sdk.danmu.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DYDanmuField {

    String name();
}
