/*
 * Shows a piece of text, usually a sender name, in a given color. The text comes from setText or,
 * when left empty, from the bound message during build(). apply colors the range that getRange
 * reports.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.ChannelMessageUtils;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

public final class ColoredTextInterpreter extends BaseInterpreter {
    private String text;
    private String fromId;
    public String color;
    public boolean bold;
    public boolean highlight;
    private String lastInput;

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Clears lastInput and returns this, so the call can be chained into addInterpreter.
     */
    public final ColoredTextInterpreter setText(String str, String uid) {
        this.text = str;
        this.fromId = uid;
        this.lastInput = null;
        return this;
    }

    @Override
    public void onBind(@NonNull ChatMessage msg) {
        // A name set through setText takes precedence over the message's text, but fromId is
        // always replaced by msg.sender.
        if (TextUtils.isEmpty(this.text)) {
            this.text = msg.text;
        }
        this.fromId = msg.sender;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String decorate(String str) {
        this.lastInput = str;
        return super.decorate(str);
    }

    @Override
    public UrlImageSpannable apply(UrlImageSpannable sp) {
        Pair<Integer, Integer> pair = this.getRange(sp);
        // No span is added when the range start is negative or when color fails
        // StringUtil.isValid.
        return pair.first >= 0 && StringUtil.isValid(color) ? ChannelMessageUtils.applyColorSpan(sp, pair.first, pair.second, color) : sp;
    }
}
