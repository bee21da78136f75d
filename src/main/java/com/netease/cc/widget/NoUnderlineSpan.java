/*
 * Clickable span whose text draws without underline or link colour; subclasses supply onClick.
 */
package com.netease.cc.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
