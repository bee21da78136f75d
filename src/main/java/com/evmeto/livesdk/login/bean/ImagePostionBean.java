/*
 * Holds the bounds of one cell in the verify image, passed to the constructor as left, top, right
 * and bottom edges.
 */
package com.evmeto.livesdk.login.bean;

/**
 * 验证图片中一格的位置
 */
public class ImagePostionBean {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public ImagePostionBean(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
