package com.evmeto.sdk.player;

/**
 * Size of the video in a view of at most maxW x maxH, by layout code: 0 fits the whole video
 * (letterbox), 1 fills the view (crop), 2 stretches to the view. Without a video size the view
 * size is used.
 */
public class PlayerUtil {
    public static final int LAYOUT_FIT = 0;
    public static final int LAYOUT_FILL = 1;
    public static final int LAYOUT_STRETCH = 2;

    public static Size measureVideoSize(int maxW, int maxH, int videoW, int videoH, int layoutCode) {
        if (videoW <= 0 || videoH <= 0 || maxW <= 0 || maxH <= 0 || layoutCode == LAYOUT_STRETCH) {
            return new Size(maxW, maxH);
        }
        boolean videoWider = (long) videoW * maxH > (long) maxW * videoH;
        boolean widthBound = layoutCode == LAYOUT_FILL ? !videoWider : videoWider;
        if (widthBound) {
            return new Size(maxW, (int) ((long) maxW * videoH / videoW));
        }
        return new Size((int) ((long) maxH * videoW / videoH), maxH);
    }

    public static Size getLayoutSize(int maxW, int maxH, int videoW, int videoH, int layoutCode) {
        return measureVideoSize(maxW, maxH, videoW, videoH, layoutCode);
    }
}
