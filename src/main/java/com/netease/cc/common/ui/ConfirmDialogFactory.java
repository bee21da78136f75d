package com.netease.cc.common.ui;

import android.app.Activity;

import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

/** A confirm/cancel EffectDialog; either button dismisses it and reports which one was pressed. */
public final class ConfirmDialogFactory {

    public static EffectDialog create(Activity activity, String message, final DialogResultListener listener) {
        final EffectDialog dialog = new EffectDialog(activity);
        dialog.setMessageText(message)
                .setPositiveText(AppResHelper.getString(R.string.ccrlsdk_btn_confirm))
                .setNegativeText(AppResHelper.getString(R.string.ccrlsdk_btn_cancle))
                .setPositiveListener(v -> {
                    dialog.dismiss();
                    listener.onResult(true);
                })
                .setNegativeListener(v -> {
                    dialog.dismiss();
                    listener.onResult(false);
                });
        return dialog;
    }
}
