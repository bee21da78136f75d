package com.netease.cc.common.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

/** Shows dialog fragments under their class name and tells whether one is on screen. */
public final class DialogUtils {

    public static boolean isDialogShowing(FragmentManager manager, Class<?> type) {
        if (manager == null) {
            return false;
        }
        Fragment fragment = manager.findFragmentByTag(type.getSimpleName());
        return fragment instanceof DialogFragment && fragment.isAdded()
                && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing();
    }

    public static boolean isDialogShowing(Activity activity, Class<?> type) {
        return activity != null && isDialogShowing(activity.getFragmentManager(), type);
    }

    public static boolean isFragmentShowing(Activity activity, Class<?> type) {
        if (activity == null) {
            return false;
        }
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public static void show(Activity activity, FragmentManager manager, DialogFragment dialog) {
        if (activity == null || activity.isFinishing() || manager == null) {
            return;
        }
        String tag = dialog.getClass().getSimpleName();
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    public static void showDialogFragment(Activity activity, FragmentManager manager, DialogFragment dialog) {
        show(activity, manager, dialog);
    }

    public static void showFragment(Activity activity, FragmentManager manager, DialogFragment dialog) {
        show(activity, manager, dialog);
    }
}
