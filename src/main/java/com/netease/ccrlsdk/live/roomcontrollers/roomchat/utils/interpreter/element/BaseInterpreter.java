package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.RichTextBuilder;

public abstract class BaseInterpreter implements Interpreter {

    protected RichTextBuilder host;

    protected String label;

    public final Pair<Integer, Integer> getRange(UrlImageSpannable range) {
        return findRange(getText(), range);
    }

    private static Pair<Integer, Integer> findRange(String target, UrlImageSpannable range) {

        if (range == null || !com.netease.cc.utils.text.StringUtil.isValid(target)) {
            return new Pair<>(-1, -1);
        }

        int start = range.toString().indexOf(target);
        int end = start + target.length();

        return new Pair<>(start, end);
    }

    @Override
    public UrlImageSpannable apply(UrlImageSpannable range) {
        return range;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onBind(@NonNull ChatMessage message) {

    }

    @Override
    public final StringBuilder appendTo(StringBuilder builder) {
        return builder.append(getText());
    }

    public String getText() {
        return "";
    }

    @Override
    public String decorate(String original) {
        return original;
    }

    @Override
    public final void setHost(RichTextBuilder richTextBuilder) {
        host = richTextBuilder;
    }

    @Override
    public final void setLabel(String label) {
        this.label = label;
    }
}
