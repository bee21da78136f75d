/*
 * Walks the fragments of the top activity and returns the first DialogFragment whose dialog is
 * showing, or null when there is no top activity or no such fragment.
 */
package com.netease.ccrlsdk.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;

import com.netease.cc.utils.app.AppContextHolder;

/** Finds the dialog fragment on screen in the top activity. */
public final class DialogHelper {

    /**
     * The instance holds no state, and getShowingDialog is static, so it does not need the
     * instance.
     */
    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    public static DialogFragment getShowingDialog() {
        Activity top = AppContextHolder.getTopActivity();
        if (top == null) {
            return null;
        }
        for (Fragment fragment : top.getFragmentManager().getFragments()) {
            // A DialogFragment that has no dialog yet is skipped, which also keeps isShowing from
            // being called on null.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }
}
