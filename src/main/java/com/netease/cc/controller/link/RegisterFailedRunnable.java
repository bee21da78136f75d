/*
 * Shows the registration-failure reply from NetworkStateController as a one-button dialog on the
 * top activity; it is posted to the main handler. The tip text comes from StringTableConfig by
 * result code. The dialog is kept in the controller's dialog field, so a later failure replaces an
 * earlier one.
 */
package com.netease.cc.controller.link;

import android.view.View;

import com.netease.cc.common.config.StringTableConfig;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import org.json.JSONObject;

final class RegisterFailedRunnable implements Runnable {
    final JSONObject data;
    final NetworkStateController controller;

    RegisterFailedRunnable(NetworkStateController controller, JSONObject jsonData) {
        this.controller = controller;
        this.data = jsonData;
    }

    @Override
    public final void run() {
        int result = data.optInt("result", -1);
        String msg = "";
        // Only code 100 gets a local blacklist text; every other code passes an empty string to
        // getTip.
        if (result == 100) {
            msg = AppResHelper.getString(R.string.ccrlsdk_tip_tcp_ip_blacklist);
        }
        String tip = StringTableConfig.getTip(result, msg);

        // No dialog appears without a valid tip and a top activity. An open dialog is dismissed
        // first, so at most one from this path is visible.
        if (StringUtil.isValid(tip) && AppContextHolder.getTopActivity() != null) {
            if (controller.dialog != null && controller.dialog.isShowing()) {
                controller.dialog.dismiss();
                controller.dialog = null;
            }
            controller.dialog = new EffectDialog(AppContextHolder.getTopActivity());
            EffectDialog dialog = controller.dialog;
            String confirmText = AppResHelper.getString(R.string.ccrlsdk_text_confirm);
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses whatever dialog the field holds at click time, not necessarily the
                    // one this listener was built for.
                    controller.dialog.dismiss();
                }
            };

            dialog.setBackCancelable(false)
                    .setOutsideCancelable(true)
                    .setTitleText(null)
                    .setMessageText(tip)
                    .setPositiveText(confirmText)
                    .highlightPositiveButton()
                    .setPositiveListener(confirmListener);
            dialog.show();
            controller.dialog.setCancelable(false);
        }
    }
}
