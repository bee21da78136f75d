/*
 * GradientDrawable that also stores a background-image string, empty by default; onlyShowBgImg
 * reports whether StringUtil.isValid accepts that string.
 */
package com.netease.ccrlsdk.live.model;

import android.graphics.drawable.GradientDrawable;

import com.netease.cc.utils.text.StringUtil;

/**
 * 渐变背景色
 */
public class LiveGradientDrawable extends GradientDrawable {

    private String bgImg = "";

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public boolean onlyShowBgImg() {
        return StringUtil.isValid(bgImg);
    }
}
