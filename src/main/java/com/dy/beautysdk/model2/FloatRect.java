/*
 * Plain mutable rectangle of four float edge values, with no validation or ordering.
 */
package com.dy.beautysdk.model2;

public class FloatRect {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
