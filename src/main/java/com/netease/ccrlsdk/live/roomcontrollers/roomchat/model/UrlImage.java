/*
 * Describes one image to be placed in a chat spannable: the character range it covers, its URL,
 * and a type constant that UrlImageSpannable uses to choose the drawn size.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model;

import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;

import java.io.Serializable;

public class UrlImage implements Serializable {

    public static final int TYPE_GIFT = 0;
    public static final int TYPE_NAMEPLATE = 1;
    public static final int TYPE_PCORNER = 2;
    public static final int TYPE_MGIFT = 3;
    public static final int TYPE_CHAT_IMAGE = 4;
    public static final int TYPE_CUSTOM_FACE = 5;
    public static final int TYPE_ENT_DIY_GIFT = 7;// 娱乐频道私房礼物
    public static final int TYPE_ENT_LAMP_ICON = 8;// 拼灯图片
    // 活动样式
    public static final int TYPE_ACTIVE = 9;
    public static final int TYPE_ENT_STAMP = 10;


    public int start;
    public int end;
    public String url = "";
    public int type;

    /**
     * Computed once when the class is initialized: 20 dp rounded to pixels, then doubled, so at
     * density 2 this is 40 px times 2, or 80 px.
     */
    public static final int CHAT_IMAGE_SIZE = DensityUtils.dipToPxRounded(AppContextHolder.getApplication(), 20) * 2;

    public UrlImage(int start, int end, String url, int type) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.type = type;
    }
}
