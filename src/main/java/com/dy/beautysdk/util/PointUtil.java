/*
 * Scales a normalised point to pixels and mirrors x, e.g. x 0.25 at width 100 gives 75.
 */
package com.dy.beautysdk.util;

import android.graphics.PointF;

public class PointUtil {
    /**
     * Y轴翻转点坐标，并按宽高缩放
     */
    public static PointF mirrorPoint(PointF rawPoint, int width, int height){
        return new PointF(width * (1.0f - rawPoint.x), height *  rawPoint.y);
    }
}
