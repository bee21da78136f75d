/*
 * Mutable width and height pair that PlayerUtil's size methods return.
 */
package com.evmeto.sdk.player;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
