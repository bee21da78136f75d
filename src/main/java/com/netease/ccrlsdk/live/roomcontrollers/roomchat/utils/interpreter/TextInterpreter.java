/*
 * Shows the message content as it stood when this interpreter's decorate ran, followed by a space.
 * Its position in the interpreter list decides which earlier decorations the shown text includes.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

public final class TextInterpreter extends BaseInterpreter {
    private String lastText;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getText() {
        // If decorate never ran, lastText is null and this returns "null ".
        return this.lastText + " ";
    }

    @Override
    public String decorate(String str) {
        this.lastText = str;
        return super.decorate(str);
    }
}
