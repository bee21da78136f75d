/*
 * Adds a foreground color span, parsed from a color string, over a character range of a chat
 * spannable.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.cc.utils.text.StringUtil;

public class TextSpanUtils {

    public static UrlImageSpannable applyColorSpan(UrlImageSpannable spannable, int start, int end, String color){
        int argb = StringUtil.parseColor(color);
        // A null spannable gets no span, and null is returned.
        if (spannable != null) {
            spannable.setSpan(new ForegroundColorSpan(argb), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
