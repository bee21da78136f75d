/*
 * Holds a FaceStickerConfig and a FloatRect in two public fields, storing the given references as
 * they are.
 */
package com.dy.beautysdk.model2;

/**
 * 自定义数据
 */
public class PointPair {
    public FaceStickerConfig first;
    public FloatRect second;

    public PointPair(FaceStickerConfig faceStickerConfig, FloatRect rect){
        first = faceStickerConfig;
        second = rect;
    }

}
