/*
 * Base login dialog fragment: it shows a square dialog with no title around a container layout,
 * ignores the back key and outside taps, and finishes the host activity when the dialog is
 * cancelled or dismissed, so the activity lasts only as long as the dialog.
 */
package com.evmeto.livesdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.livesdk.utils.LogUtil;

public class BaseDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before any content is added to the window, so it is
        // requested here while the view is first created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.douyu_layout_login_dialog_container, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel also leads to a dismiss, so finishActivity may run twice for one close.
        finishActivity();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        finishActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                dialog.setCanceledOnTouchOutside(false);

                // Both sides are 340 dp converted to pixels, which gives a square window.
                int dialogWidth = DYDensityUtils.dip2px(340F);
                int dialogHeight = DYDensityUtils.dip2px(340F);
                window.setBackgroundDrawableResource(R.drawable.main_bg_corner);
                window.setLayout(dialogWidth, dialogHeight);

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consuming the back key keeps it from cancelling the dialog. Returning
                        // false for other keys passes them on.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 弹层dismiss或者cancel时，finish掉当前的Activity
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            LogUtil.debug("DialogFragment - " + getClass().getSimpleName() + "dismiss or cancel, finish activity = " + activity.getClass().getSimpleName());
            activity.finish();
        }
    }
}
