/*
 * Turns a login result code into a message and shows it in a one-button dialog, hosted either by a
 * DialogFragment or by an Activity. Both overloads pick the message the same way. The
 * network-unavailable code maps to a string resource, and any other code is looked up in
 * ServerCodeMessages. An empty result falls back to a fixed retry prompt. When the button is
 * tapped, a third-party login setup sends the user back to login. Any other setup releases the
 * live controller.
 */
package com.netease.cc.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;

import com.netease.cc.common.config.ServerCodeMessages;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;

public final class LoginFailDialogs {

    /**
     * 显示登陆错误的dialog
     *
     * @param dialogFragment DialogFragment
     * @param result         int
     */
    public static void showLoginFailDialog(DialogFragment dialogFragment, int result) {
        // A fragment that is on its way out gets no dialog, because the getActivity() call below
        // needs it to still be attached.
        if (dialogFragment.isDetached() || dialogFragment.isRemoving()) {
            return;
        }
        CLog.i("UIHelper", "showLoginFailDialog result =" + result);
        // Any exception while building or showing the dialog is logged and swallowed, so a failed
        // dialog never reaches the caller.
        try {
            String message = null;
            // result code for an unavailable network
            if (result == -204595) {
                message = AppResHelper.getString(R.string.ccrlsdk_tip_networkdisenable);
            } else {
                message = ServerCodeMessages.getCodeMessage(String.valueOf(result));
            }
            // This covers both an unmapped code and a missing resource string. For example, result
            // 12345 with no server mapping shows the fixed retry text.
            if (StringUtil.isNullOrEmpty(message)) {
                message = "登录异常，请重试";
            }

            Activity activity = dialogFragment.getActivity();
            final EffectDialog dialog = new EffectDialog(activity);
            UiTools.showSingleButtonDialog(dialog, message, "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // With third-party login, the phone login dialog is reopened and this fragment
                    // is closed. Otherwise the live controller is torn down through
                    // LiveControllerHolder.
                    if (CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().isThirdLogin()) {
                        LivePhoneLoginDialogFragment.openDialog();
                        dialogFragment.dismiss();
                    } else {
                        LiveControllerHolder.release();
                    }
                }
            });

        } catch (Exception e) {
            CLog.e("showLoginFailDialog", e);
        }
    }

    /**
     * 显示登陆错误的对话框
     *
     * @param activity activity
     * @param result   int
     */
    public static void showLoginFailDialog(final Activity activity, int result) {
        // Does not show a dialog on an activity that is already finishing or destroyed.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        CLog.i("UIHelper", "showLoginFailDialog result =" + result);
        try {
            String message = null;
            // result code for an unavailable network
            if (result == -204595) {
                message = AppResHelper.getString(R.string.ccrlsdk_tip_networkdisenable);
            } else {
                message = ServerCodeMessages.getCodeMessage(String.valueOf(result));
            }
            if (StringUtil.isNullOrEmpty(message)) {
                message = "登录异常，请重试";
            }
            final EffectDialog dialog = new EffectDialog(activity);
            UiTools.showSingleButtonDialog(dialog, message, "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Unlike the fragment overload, third-party login here logs the SDK out and
                    // finishes the host activity.
                    if (CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().isThirdLogin()) {
                        SdkLogoutUtils.logout();
                        activity.finish();
                    } else {
                        LiveControllerHolder.release();
                    }
                }
            });

        } catch (Exception e) {
            CLog.e("showLoginFailDialog", e);
        }
    }
}
