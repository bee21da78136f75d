/*
 * Contributes a fixed piece of text, such as the ": " separator, and colors it when a color is
 * set.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import android.support.v4.util.Pair;

import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.ChannelMessageUtils;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

public final class PlainTextInterpreter extends BaseInterpreter {
    private String content;
    public String color;

    public PlainTextInterpreter(String text) {
        this.content = text;
    }

    @Override
    public boolean isEnabled() {
        // Always passes the enabled check in build(), even when its text is empty.
        return true;
    }

    @Override
    public String getText() {
        return this.content;
    }

    @Override
    public UrlImageSpannable apply(UrlImageSpannable sp) {
        Pair<Integer, Integer> pair = this.getRange(sp);
        // Colors the reported range only when the start is not negative and color passes
        // StringUtil.isValid; otherwise sp is returned untouched.
        return pair.first >= 0 && StringUtil.isValid(color) ? ChannelMessageUtils.applyColorSpan(sp, pair.first, pair.second, color) : sp;
    }
}
