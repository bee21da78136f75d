package com.netease.cc.common.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** A text dialog with a spinning progress mark before the text. */
public class LoadingDialog extends TextDialog {

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(new ProgressBar(context));
        ((android.view.ViewGroup) textView.getParent()).removeView(textView);
        layout.addView(textView);
        setContentView(layout);
    }
}
