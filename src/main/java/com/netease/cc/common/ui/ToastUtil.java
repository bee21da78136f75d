/*
 * Shows toasts, and on API 24 and 25 only it first swaps the toast's internal handler for a
 * wrapper. The wrapper catches and reports exceptions thrown while the toast's messages are
 * dispatched. The reflected fields are looked up once in the static block. If that lookup fails,
 * later hook attempts throw, are caught and reported, and the toast is still shown without the
 * wrapper.
 */
package com.netease.cc.common.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.ReportUtil;

import java.lang.reflect.Field;

public final class ToastUtil {
    private static Field tnField;
    private static Field handlerField;

    static {
        // N up to but not including O covers API levels 24 and 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);

                // The handler field is looked up on the TN class, taken as the declared type of
                // the mTN field.
                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (Exception e) {
                CLog.e("ToastUtil", "ToastUtil reflect error");
                ReportUtil.sendShowToastErrorReport(e.getMessage(), "Field init");
            }
        }
    }

    public static void showToast(Context context, String text, int duration) {
        // A null context shows nothing.
        if (context != null) {
            Toast toast = Toast.makeText(context, text, duration);
            showWithHook(toast);
        }
    }

    public static void showToastRes(Context context, int resID, int duration) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resID, duration);
            showWithHook(toast);
        }
    }

    private static void showWithHook(Toast toast) {
        hookHandler(toast);
        toast.show();
    }

    private static void hookHandler(Toast toast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Object tn = tnField.get(toast);
                Handler handler = (Handler) handlerField.get(tn);
                // The wrapper forwards handleMessage to the old handler, so the toast behaves as
                // before and only dispatch is guarded.
                handlerField.set(tn, new ToastHandler(handler));
            } catch (Exception e) {
                CLog.e("ToastUtil", "try to hook error : %s", e);
                ReportUtil.sendShowToastErrorReport(e.getMessage(), "hook handler");
            }
        }
    }

    static final class ToastHandler extends Handler {

        private Handler target;

        /**
         * The no-argument Handler constructor binds the wrapper to the calling thread's Looper.
         */
        ToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Runs a posted callback or handleMessage; an exception from either is logged and
                // reported instead of propagating.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                CLog.e("ToastUtil","system show toast error : %s",e.toString());
                ReportUtil.sendShowToastErrorReport(e.getMessage(),"dispatchMessage");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

}
