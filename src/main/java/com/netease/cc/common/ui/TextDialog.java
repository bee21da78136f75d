package com.netease.cc.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** A dialog that shows one line of text. */
public class TextDialog extends Dialog {

    protected final TextView textView;

    public TextDialog(Context context) {
        this(context, 0);
    }

    public TextDialog(Context context, int theme) {
        super(context, theme);
        textView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
