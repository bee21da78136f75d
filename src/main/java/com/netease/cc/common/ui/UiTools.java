/*
 * Static helpers for starting a URI, filling and showing EffectDialog and TextDialog in common
 * layouts, dismissing dialogs, and updating views while tolerating null. The EffectDialog helpers
 * turn off back and outside cancelling, set texts through the chained setters, then show. Each
 * returns the same dialog so callers can dismiss it later.
 */
package com.netease.cc.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.netease.cc.common.log.Log;

public final class UiTools {

    public static boolean startUri(Context context, String uri) {
        // The intent carries only data, so the system resolves the target from the URI.
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showTextDialog(TextDialog dialog, String text) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setText(text);
        dialog.show();
    }

    /**
     * 显示两个按钮的消息框
     */
    public static EffectDialog showNiftyDialog(EffectDialog dialog, String title, CharSequence message, CharSequence positive, View.OnClickListener listenerPos, CharSequence negative, View.OnClickListener listenerNeg) {

        // Cancel rules are set first; setNegativeText then hides the negative button when negative
        // is null or empty.
        dialog.setBackCancelable(false).setOutsideCancelable(false)
                .setTitleText(title).setMessageText(message).setPositiveText(positive)
                .setPositiveListener(listenerPos).setNegativeText(negative).setNegativeListener(listenerNeg);
        // The negative button, not the positive one, gets the highlight color.
        dialog.highlightNegativeButton();
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("UITools", "showNiftyDialog", e, true);
        }
        return dialog;
    }


    public static EffectDialog showNiftyDialogWithCallback(EffectDialog dialog, String title, CharSequence message, CharSequence positive,
                                                           View.OnClickListener listenerPos, CharSequence negative,
                                                           View.OnClickListener listenerNeg, EffectDialog.ActionCallback callback) {

        dialog.setBackCancelable(false).setOutsideCancelable(false)
                .setTitleText(title).setMessageText(message).setPositiveText(positive)
                .setPositiveListener(listenerPos).setNegativeText(negative).setNegativeListener(listenerNeg);
        // The callback runs on back press even though back cancel is off, so the caller can react
        // while the dialog stays open.
        dialog.backCallback = callback;
        dialog.highlightNegativeButton();
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("UITools", "showNiftyDialog", e, true);
        }
        return dialog;
    }

    /**
     * 单按钮消息框
     */
    public static EffectDialog showSingleButtonDialog(EffectDialog dialog, CharSequence message, CharSequence btn, View.OnClickListener l) {
        // A null title hides the title and uses the darker message color; it also shows the spacer
        // when no custom view exists.
        dialog.setBackCancelable(false).setOutsideCancelable(false)
                .setTitleText(null).setMessageText(message).setPositiveText(btn).highlightPositiveButton()
                .setPositiveListener(l).show();
        return dialog;
    }

    /**
     * 显示自定义的消息框
     */
    public static EffectDialog showCustomViewDialog(EffectDialog dialog, View customView, CharSequence positive, View.OnClickListener listenerPos,
                                                    CharSequence negative, View.OnClickListener listenerNeg) {
        dialog.setBackCancelable(false).setOutsideCancelable(false);
        // Adding the view before setTitleText(null) matters: the title spacer stays hidden because
        // custom content now exists. Unlike setCustomView, this leaves the margins and the bottom
        // line as they are.
        if (customView != null) {
            dialog.contentLayout.setVisibility(View.GONE);
            if (dialog.customLayout.getChildCount() > 0) {
                dialog.customLayout.removeAllViews();
            }
            dialog.customLayout.addView(customView);
            if (dialog.titleSpace != null) {
                dialog.titleSpace.setVisibility(View.GONE);
            }
        }
        dialog.setTitleText(null).setPositiveText(positive).setPositiveListener(listenerPos).setNegativeText(negative).highlightNegativeButton().setNegativeListener(listenerNeg);
        dialog.show();
        return dialog;
    }

    /**
     * 取消对话框
     */
    public static boolean dismissDialog(Dialog dialog) {
        // Returns true whenever the dialog was showing, even if dismiss threw.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("UITools", "dismissDialog", e, true);
            }
            return true;
        }
        return false;
    }

    public static void disableView(View view) {
        if (view == null) {
            return;
        }

        view.setEnabled(false);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * 设置View的显示或不显示.
     */
    public static void setViewVisibility(View view, int visibility) {
        // Nothing happens when the visibility already matches; before going to GONE, any animation
        // on the view is cleared.
        if (view != null && view.getVisibility() != visibility) {
            if(visibility==View.GONE){
                view.clearAnimation();
            }
            view.setVisibility(visibility);
        }
    }

}
