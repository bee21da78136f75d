/*
 * Holds player flags; the fields are package-private, and pageTag starts at -1.
 */
package com.evmeto.livesdk.eventcallback;

/**
 * @describe 存储当前播放器的状态
 */
public class PlayerState {
    boolean isFloat;
    boolean isVertical;
    int pageTag = -1;


}
