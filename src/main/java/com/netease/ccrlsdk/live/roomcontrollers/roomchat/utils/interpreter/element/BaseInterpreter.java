/*
 * Base for chat-message interpreters: appendTo writes getText() into a shared builder and records
 * where it started, and getRange later finds that same text inside the rendered spannable. If
 * getRange runs before appendTo, the offset is still -1 and only the first occurrence is used.
 * Subclasses override getText, apply, decorate, isEnabled and onBind; the defaults give empty
 * text, pass input through unchanged, report disabled and ignore the message.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.RichTextBuilder;

public abstract class BaseInterpreter implements Interpreter {

    protected RichTextBuilder host;

    protected String label;

    /**
     * -1 until appendTo runs; after that it holds the builder length just before this
     * interpreter's text was added.
     */
    private int appendOffset = -1;

    public final Pair<Integer, Integer> getRange(UrlImageSpannable range) {
        String target = getText();
        Pair<Integer, Integer> found = findRange(target, range);
        // A first match that starts before this interpreter's own offset was written by an earlier
        // element, so the search restarts from the offset. Example: the builder already holds
        // "ab", then "ab" is appended here, so the offset is 2; the first match is (0,2) and the
        // retry returns (2,4).
        if (found.first >= 0 && appendOffset > found.first) {
            int start = range.toString().indexOf(target, appendOffset);
            if (start >= 0) {
                return new Pair<>(start, start + target.length());
            }
        }
        return found;
    }

    private static Pair<Integer, Integer> findRange(String target, UrlImageSpannable range) {

        // A null range or invalid text gives (-1,-1), which getRange returns unchanged because
        // first is negative.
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
        appendOffset = builder.length();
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
