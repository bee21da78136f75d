/*
 * Handles the word-check response for a new live title on behalf of LivePersonDialogFragment,
 * closing the fragment's loading dialog first in both outcomes. The title counts as accepted only
 * when the response holds true under a key equal to the title itself. An accepted title is stored
 * in LiveInfoManager and posted on the event bus as a TokenHolder whose token is the title.
 */
package com.netease.ccrlsdk.live.fragment;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.token.model.TokenHolder;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

final class TitleValidateCallback extends BaseHttpCallback {
    final LivePersonDialogFragment fragment;
    final String title;

    TitleValidateCallback(LivePersonDialogFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onSuccess(Object o, int id) {
        final JSONObject json = (JSONObject) o;
        fragment.dismissLoadingDialog();
        CLog.i("LivePersonDialogFragment", "checkValidateTitle-->" + json);
        // A null response or a missing key reads as false, so either is reported as an invalid
        // title.
        if (json == null || !json.optBoolean(title)) {
            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_title_un_validate, Toast.LENGTH_SHORT);
        } else {
            LiveInfoManager.getInstance().setLiveTitle(title);
            TokenHolder updateTitleEvent = new TokenHolder();
            updateTitleEvent.token = title;
            EventBus.getDefault().post(updateTitleEvent);
            ToastUtil.showToast(AppContextHolder.getApplication(), "保存成功",
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Exception e, int id) {
        // A failed request leaves the stored title unchanged and shows a network error toast.
        fragment.dismissLoadingDialog();
        CLog.i("LivePersonDialogFragment", "checkValidateTitle error-->" + e.toString());
        ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tips_err_net, Toast.LENGTH_SHORT);
    }
}
