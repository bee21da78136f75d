/*
 * Contract for one element of a chat message's rich text: setHost and setLabel attach it to a
 * builder, onBind feeds it a message, appendTo writes its text, and apply and decorate transform
 * the spannable and a string respectively.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.RichTextBuilder;

import org.jetbrains.annotations.NotNull;

public interface Interpreter {

    void onBind(@NotNull ChatMessage message);

    boolean isEnabled();

    void setHost(RichTextBuilder richTextBuilder);

    void setLabel(String label);

    StringBuilder appendTo(StringBuilder builder);

    UrlImageSpannable apply(UrlImageSpannable range);

    String decorate(String original);
}
