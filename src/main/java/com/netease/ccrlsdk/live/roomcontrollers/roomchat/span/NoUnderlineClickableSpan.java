/*
 * A ClickableSpan whose click does nothing and which, because it does not call super, only turns
 * off the underline and leaves the link colour unapplied.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class NoUnderlineClickableSpan extends ClickableSpan {

    public static String chatSource = "chat_from_build_in_cc";

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

}
