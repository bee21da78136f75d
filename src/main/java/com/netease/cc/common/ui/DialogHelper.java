package com.netease.cc.common.ui;

import android.app.Activity;

/** Confirm dialogs for activities (same dialog as ConfirmDialogFactory). */
public final class DialogHelper {

    public static EffectDialog createConfirmDialog(Activity activity, String message, final DialogClickListener listener) {
        return ConfirmDialogFactory.create(activity, message, listener::onButtonClick);
    }
}
