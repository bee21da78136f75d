/*
 * Collects interpreters and runs them over a text in fixed passes to produce a ChatMessageBody
 * that holds the plain text and a styled UrlImageSpannable. Call create() first, then
 * addInterpreter in display order, then build(). Each pass goes through the interpreters in the
 * order they were added.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base.ChatMessageBody;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.Interpreter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RichTextBuilder {
    private ChatMessage message;
    private String text;
    private String prefix;
    private String logTag;
    private List<Interpreter> interpreters = new ArrayList<>();
    /**
     * Assigned at the start of build(), before any interpreter runs, so interpreters can reach it
     * through their host; FaceInterpreter uses it to store faces.
     */
    public ChatMessageBody result;

    private RichTextBuilder() {
    }

    public static RichTextBuilder create(ChatMessage cm, @NotNull String text, String prefix, @NotNull String logTag) {
        RichTextBuilder builder = new RichTextBuilder();
        builder.message = cm;
        builder.text = text;
        builder.prefix = prefix;
        builder.logTag = logTag;
        return builder;
    }

    /**
     * Links the interpreter to this builder and gives it logTag as its label before adding it to
     * the list, then returns this so calls can chain.
     */
    public final RichTextBuilder addInterpreter(@NotNull Interpreter interpreter) {
        interpreter.setHost(this);
        interpreter.setLabel(logTag);
        this.interpreters.add(interpreter);
        return this;
    }

    public final ChatMessageBody build() {
        result = new ChatMessageBody();
        // onBind is only called when a message was given; builders created with a null message
        // rely on text set on the interpreters directly.
        if (null != message) {
            for (Interpreter i : this.interpreters) {
                i.onBind(message);
            }
        }
        // Each decorate receives the previous one's output, and the decorated text overwrites the
        // field, so a second build() would decorate the text again.
        for (Interpreter i : this.interpreters) {
            text = i.decorate(text);
        }
        result.text = text + " ";
        StringBuilder sb = new StringBuilder("");
        // Only enabled interpreters add their piece to the visible string, but every interpreter
        // still gets apply() below.
        for (Interpreter i : this.interpreters) {
            if (i.isEnabled()) {
                sb = i.appendTo(sb);
            }
        }
        String str = sb.toString();
        UrlImageSpannable urlImage;
        if (null == prefix) {
            urlImage = new UrlImageSpannable(str);
        } else {
            urlImage = new UrlImageSpannable(str);
        }
        for (Interpreter i : this.interpreters) {
            urlImage = i.apply(urlImage);
        }
        result.spanned = urlImage;
        return result;
    }
}
