/*
 * Shows the streamer's profile page: avatar, nickname, follower count, public live-page address
 * and an editable live title. A new title is checked by the server before it is stored in
 * LiveInfoManager and posted on EventBus as a TokenHolder. The "close_type" extra, 2 when absent,
 * controls the float window: with 1, the window is hidden on open and shown again by
 * closeActivity, the top back button and the back key. The activity registers on EventBus in
 * onCreate and unregisters in onDestroy, and it redraws the follower count on each UserFansEvent.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.controller.uinfo.event.UserFansEvent;
import com.netease.cc.image.FaceLoader;
import com.netease.cc.token.model.TokenHolder;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppActivityManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.ToggleFloatWinEvent;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LivePersonActivity extends BaseActivity implements View.OnClickListener {


    String TAG = LivePersonActivity.class.getSimpleName();

    TextView addressView;
    EditText titleEdit;

    /**
     * @param from where the page is opened from, such as "from_setting_activity" or "from_float_window"
     */
    public static void start(String from, int closeType) {
        // If a top activity exists, the page is started from it in the same task. Otherwise it is
        // started from the Application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (AppContextHolder.getTopActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getTopActivity(), LivePersonActivity.class);
            intent.putExtra("close_type", closeType);
            intent.putExtra("from", from);
            AppContextHolder.getTopActivity().startActivity(intent);
        } else {
            Intent it = new Intent(AppContextHolder.getApplication(), LivePersonActivity.class);
            it.putExtra("close_type", closeType);
            it.putExtra("from", from);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getApplication().startActivity(it);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        setContentView(R.layout.ccrlsdk_activity_person);

        ImageView avatarView = findViewById(R.id.img_anchor_avatar);
        String puUrl = UserConfig.getUserPUrl();
        FaceLoader.showFace(avatarView, puUrl, UserConfig.getUserPType());

        TextView nameView = findViewById(R.id.tv_anchor_name);
        String nickName = UserConfig.getUserNickName();
        nameView.setText(nickName);

        // refreshFansNum shows the followerNum value held right now; onEvent redraws it whenever a
        // UserFansEvent arrives.
        UserInfoController.getInstance().fetchUserFans(StringUtil.parseIntOrZero(UserInfoController.getInstance().uid));
        refreshFansNum();

        addressView = findViewById(R.id.tv_live_address);
        // The live-page address is the user's CCID wrapped in slashes and turned into a web URL.
        String webUrl = UrlUtils.toWebUrl("/" + UserConfig.getUserCCID() + "/");
        addressView.setText(webUrl);

        titleEdit = findViewById(R.id.ev_live_title);
        String liveTitle = LiveInfoManager.getInstance().getLiveTitle();
        titleEdit.setText(liveTitle);
        final TextView saveButton = findViewById(R.id.tv_save);
        // The Boolean tag records whether saving is enabled. It starts false, so the title cannot
        // be saved until it is edited.
        saveButton.setTag(false);
        // Places the cursor at the end of the preloaded title.
        titleEdit.setSelection(LiveInfoManager.getInstance().getLiveTitle().length());
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change enables the save button and restyles it blue with white text.
                saveButton.setBackgroundResource(R.drawable.ccrlsdk_bg_round_blue);
                saveButton.setTextColor(Color.parseColor("#ffffff"));
                saveButton.setTag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so clearing the field ends with the
                // button disabled and gray even though onTextChanged just enabled it.
                if (StringUtil.isEmpty(titleEdit.getText().toString())) {
                    saveButton.setTag(false);
                    saveButton.setBackgroundResource(R.drawable.ccrlsdk_bg_round_gray);
                    saveButton.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
        saveButton.setOnClickListener(this);

        TextView copyButton = findViewById(R.id.tv_copy);
        copyButton.setOnClickListener(this);

        initTitleBar("");

        // Value 1 means the page was opened over the float window, which is hidden here and
        // restored on exit.
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(false));
        }

        String from = getIntent().getStringExtra("from");
        if (TextUtils.equals(from, "from_float_window")) {
            this.topBackButton.setVisibility(View.GONE);
        }

        TextView logout = findViewById(R.id.tv_logout);
        // Logout is offered only when the page is opened from the setting screen and the user is
        // logged in for recorded live.
        if (TextUtils.equals(from, "from_setting_activity") && LoginManager.getInstance().isRecordLiveLoggedIn()) {
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(this);
        } else {
            logout.setVisibility(View.GONE);
        }
    }

    private void refreshFansNum() {
        TextView tvFans = findViewById(R.id.tv_fans_num);
        if (tvFans != null) {
            int fnum = UserInfoController.getInstance().followerNum;
            String fansStr = String.valueOf(fnum);
            // Counts above 10000 are shown in units of ten thousand with one decimal and no
            // suffix, e.g. 12345 shows "1.2" in a dot-decimal locale; exactly 10000 still shows
            // "10000".
            if (fnum > 10000) {
                fansStr = String.format(Locale.getDefault(), "%.1f", fnum / 10000.0);
            }
            tvFans.setText(fansStr);
        }
    }

    @Override
    public final void closeActivity() {
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 2) {
            super.closeActivity();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
            finish();
        }
    }

    @Override
    public void onTopBackClick() {
        // The float window is re-shown only for close type 1, after the base back handling.
        super.onTopBackClick();
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
        }
    }

    /**
     * Events are delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final UserFansEvent event) {
        CLog.i(TAG, "onEvent FansNumUpdateEvent refreshFansNum()");
        refreshFansNum();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and finish is then called explicitly. Close type 1
        // also re-shows the float window.
        super.onBackPressed();
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 2) {
            finish();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save) {
            // A false tag means the title is unchanged or empty, so nothing is sent. A missing or
            // non-Boolean tag lets the save go ahead.
            if (v.getTag() instanceof Boolean) {
                if (!(Boolean) v.getTag()) {
                    return;
                }
            }
            // The loading dialog is dismissed in both the success and error callbacks.
            showLoadingWithStyle("", R.style.dialog_tran_no_background);
            final String word = titleEdit.getText().toString();
            ApiRequests.searchWord(word, new BaseHttpCallback() {
                @Override
                public void onResponse(Object response, int state) {
                    JSONObject json = (JSONObject) response;
                    dismissLoading();
                    CLog.i(TAG, "checkValidateTitle-->" + json);
                    // the response holds the validation result under the title itself
                    if (json != null && json.optBoolean(word)) {
                        LiveInfoManager.getInstance().setLiveTitle(word);
                        // Subscribers receive the new title in the event's token field.
                        TokenHolder event = new TokenHolder();
                        event.token = word;
                        EventBus.getDefault().post(event);
                        ToastUtil.showToast(LivePersonActivity.this, "保存成功", Toast.LENGTH_SHORT);
                        return;
                    }
                    ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_title_un_validate, Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(Exception error, int state) {
                    dismissLoading();
                    CLog.i(TAG, "checkValidateTitle error-->" + error.toString());
                    ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tips_err_net, Toast.LENGTH_SHORT);
                }
            });

        } else if (id == R.id.tv_copy) {
            // The clipboard gets a formatted message that embeds the address, not the bare
            // address.
            String liveAddr = addressView.getText().toString();
            String resString = AppResHelper.getString(R.string.ccrlsdk_text_copy_open_live_msg, liveAddr);
            ClipboardManager cm = (ClipboardManager) AppContextHolder.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null, which is reported here as a copy failure.
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("", String.valueOf(resString));
                cm.setPrimaryClip(clipData);
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.tv_logout) {
            // All activities are finished before the SDK logout runs.
            AppActivityManager.getInstance().finishAllActivities();
            SdkLogoutUtils.logout();
        }
    }
}
