/*
 * Base for popup windows whose options live in a PopupConfig and whose auto-hide runs through a
 * Handler. Subclasses set config, tag and handler, and a DismissTask can be posted to that handler
 * to close the popup later. dismiss() clears every pending message before closing, so no queued
 * task fires on a closed popup. toMeasureSpec turns a config width or height into a measure spec
 * for measuring content.
 */
package com.netease.cc.common.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;

public class BasePopupWindow extends PopupWindow {

    /**
     * Options for a popup, held in public fields. The defaults give a focusable, wrap-content,
     * transparent popup placed at top-start with no layout.
     */
    public static final class PopupConfig<T extends PopupConfig> {
        public
        @StyleRes
        int animStyle = R.style.fade_in_fade_out;
        private boolean animating = false;
        public boolean focusable = true;
        public boolean outsideTouchable = false;
        public int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        public int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        public Drawable background = new ColorDrawable(Color.TRANSPARENT);
        public int gravity = Gravity.START | Gravity.TOP;
        public int layoutId = 0;
        /**
         * Held weakly so the popup does not keep its anchor view alive; isAnchorAlive reports
         * false once it is unset or collected.
         */
        public WeakReference<View> anchor;
        public long timestamp;
    }

    @Nullable
    protected Handler handler;
    protected String tag;
    protected PopupConfig config;

    protected final boolean isAnchorAlive() {
        return config.anchor != null && config.anchor.get() != null;
    }

    @Override
    public void dismiss() {
        // Removing all callbacks and nulling the handler stops a pending DismissTask from running
        // later, and makes a second dismiss skip this step.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Calling super only while showing lets dismiss be called on a popup that was never shown
        // or is already closed.
        if (isShowing())
            super.dismiss();
        CLog.i(tag, "PopupWindow: %s --- dismiss", tag);
    }

    protected static int toMeasureSpec(int value) {
        int measureSpec;
        // A concrete size such as 300 becomes EXACTLY 300; MATCH_PARENT also maps to EXACTLY and
        // WRAP_CONTENT to UNSPECIFIED.
        switch (value) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                measureSpec = View.MeasureSpec.EXACTLY;
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                measureSpec = View.MeasureSpec.UNSPECIFIED;
                break;
            default:
                measureSpec = View.MeasureSpec.EXACTLY;
                break;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(value), measureSpec);
    }

    /** Dismisses a popup after its display time. */
    public static final class DismissTask implements Runnable {

        /**
         * A strong reference, so the popup stays reachable while this task is queued.
         */
        private final BasePopupWindow popup;

        public DismissTask(BasePopupWindow popup) {
            this.popup = popup;
        }

        @Override
        public void run() {
            popup.dismiss();
        }
    }
}
