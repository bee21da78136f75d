/*
 * Shows the anchor's profile in an SDK dialog: avatar, nickname, follower count, web room address,
 * an editable live title and an optional logout entry. The close_type argument sets how the dialog
 * works with the floating window: for 1, the window is hidden on open and restored on cancel, hide
 * or close. Saving a title sends it to a word check, and TitleValidateCallback stores and
 * broadcasts it if accepted. The fragment is on the event bus from onViewCreated to onDestroy, so
 * a UserFansEvent refreshes the follower count.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.controller.uinfo.event.UserFansEvent;
import com.netease.cc.image.FaceLoader;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppActivityManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.ToggleFloatWinEvent;
import com.netease.ccrlsdk.utils.SdkAccountUtils;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息
 */
public class LivePersonDialogFragment extends BaseSDKDialogFragment implements View.OnClickListener {

    /**
     * Does nothing without a top activity; from and close_type later pick the header, logout and
     * floating-window behaviour.
     */
    public static void show(String from, int close_type) {
        if (AppContextHolder.getTopActivity() != null) {
            LivePersonDialogFragment livePersonFragment = new LivePersonDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("close_type", close_type);
            bundle.putString("from", from);
            livePersonFragment.setArguments(bundle);
            DialogUtils.showDialogFragment(AppContextHolder.getTopActivity(),
                    AppContextHolder.getTopActivity().getFragmentManager(), livePersonFragment);
        }
    }

    TextView addressView;
    EditText titleEdit;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusHelper.register(this);
        ImageView userAvatar = ((ImageView) findView(R.id.img_anchor_avatar));
        FaceLoader.showFace(userAvatar, UserConfig.getUserPUrl(), UserConfig.getUserPType());
        TextView anchorName = ((TextView) findView(R.id.tv_anchor_name));
        anchorName.setText(UserConfig.getUserNickName());
        // A fans fetch is started and the cached count is shown at once; the UserFansEvent
        // subscriber redraws it when that event arrives.
        UserInfoController.getInstance().fetchUserFans(StringUtil.parseIntOrZero(UserInfoController.getInstance().uid));
        refreshFansNum();
        addressView = (TextView) findView(R.id.tv_live_address);
        addressView.setText(UrlUtils.toWebUrl("/" + UserConfig.getUserCCID() + "/"));
        titleEdit = (EditText) findView(R.id.ev_live_title);
        titleEdit.setText(LiveInfoManager.getInstance().getLiveTitle());
        final TextView saveButton = (TextView) findView(R.id.tv_save);
        // The tag is a Boolean that gates saving. It starts false so an unchanged title cannot be
        // submitted; any edit sets it true and turns the button blue; emptying the field sets it
        // back to false and grey.
        saveButton.setTag(false);
        // Places the cursor after the existing title.
        titleEdit.setSelection(LiveInfoManager.getInstance().getLiveTitle().length());
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setBackgroundResource(R.drawable.ccrlsdk_bg_round_blue);
                saveButton.setTextColor(Color.parseColor("#ffffff"));
                saveButton.setTag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(titleEdit.getText().toString())) {
                    saveButton.setTag(false);
                    saveButton.setBackgroundResource(R.drawable.ccrlsdk_bg_round_gray);
                    saveButton.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
        saveButton.setOnClickListener(this);
        ((TextView) findView(R.id.tv_copy)).setOnClickListener(this);
        setTitleText("");
        // With close_type 1, the floating window is hidden while this dialog is open;
        // onCancelDialog, onHideDialog and onCloseRequested each post the event that shows it
        // again.
        if (getArguments().getInt("close_type", 2) == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(false));
        }
        String from = getArguments().getString("from");
        if (TextUtils.equals(from, "from_float_window")) {
            headerView.setVisibility(View.GONE);
        }
        TextView logoutBtn = (TextView) findView(R.id.tv_logout);

        // The logout entry appears only when opened from the settings activity while a record-live
        // login exists.
        if (TextUtils.equals(from, "from_setting_activity") && LoginManager.getInstance().isRecordLiveLoggedIn()) {
            logoutBtn.setVisibility(View.VISIBLE);
            logoutBtn.setOnClickListener(this);
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
    }

    private void refreshFansNum() {
        TextView fansNum = ((TextView) findView(R.id.tv_fans_num));
        if (fansNum != null) {
            int fansInt = UserInfoController.getInstance().followerNum;
            String fansStr = String.valueOf(fansInt);
            // Counts above 10000 are divided by ten thousand and shown with one decimal in the
            // default locale, with no unit: 25000 shows 2.5, while 10000 stays 10000.
            if (fansInt > 10000) {
                double current_fans = fansInt / 10000.0;
                fansStr = String.format(Locale.getDefault(), "%.1f", current_fans);
            }
            fansNum.setText(fansStr);
        }
    }

    @Override
    protected void onCancelDialog() {
        // close_type 2, the default, keeps the base cancel behaviour; 1 restores the floating
        // window and dismisses; other values do nothing.
        if (getArguments().getInt("close_type", 2) == 2) {
            super.onCancelDialog();
        } else if (getArguments().getInt("close_type", 2) == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
            dismissAllowingStateLoss();
        }
    }


    @Override
    protected void onHideDialog() {
        super.onHideDialog();
        if (getArguments().getInt("close_type", 2) == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserFansEvent event) {
        CLog.i("LivePersonDialogFragment", "onEvent FansNumUpdateEvent refreshFansNum()");
        refreshFansNum();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_person;
    }

    @Override
    public void onCloseRequested() {
        // Any close_type other than 1 or 2 leaves the dialog open.
        int i = getArguments().getInt("close_type", 2);
        if (i == 2) {
            dismissAllowingStateLoss();
        } else if (i == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_save) {
            // Returns while the tag is false, so an untouched or emptied title is not sent.
            if (view.getTag() instanceof Boolean && !(Boolean) view.getTag()) {
                return;
            }
            // 修改标题
            showLoadingDialog("", R.style.dialog_tran_no_background);
            final String title = titleEdit.getText().toString();
            ApiRequests.searchWord(title, new TitleValidateCallback(this, title));
        } else if (id == R.id.tv_copy) {
            // 复制到剪切板
            String address = addressView.getText().toString();
            String addressMsg = AppResHelper.getString(R.string.ccrlsdk_text_copy_open_live_msg, address);
            ClipboardManager clipManager = (ClipboardManager) AppContextHolder.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipManager != null) {
                // The copied text is the address wrapped in the localized share message, not the
                // bare address; a missing clipboard service shows a failure toast instead.
                ClipData clipData = ClipData.newPlainText("", String.valueOf(addressMsg));
                clipManager.setPrimaryClip(clipData);
                ToastUtil.showToastRes(AppContextHolder.getApplication(),
                        R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToastRes(AppContextHolder.getApplication(),
                        R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.tv_logout) {
            // 注销
            AppActivityManager.getInstance().finishAllActivities();
            // Runs after all activities are finished: user info and login state are cleared before
            // SdkLogoutUtils.logout is called.
            SdkAccountUtils.clearUserInfo();
            SdkAccountUtils.clearLoginState();
            SdkLogoutUtils.logout();
        }
    }
}
