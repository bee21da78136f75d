/*
 * Builds and runs the floating user panel. It inflates a layout for the current orientation into
 * itself, binds the controls, and fills them with the logged-in user's profile plus the room title
 * and notice fetched through StartLivingHelper. Edits to the title, the notice and the stream
 * definition are compared with cached baseline values (lastRoomTitle, lastRoomProc, savedMode) to
 * decide when Save is enabled, and Save sends only what changed. Window focus flags are switched
 * as the edit fields are touched, so the soft keyboard can appear without the overlay holding
 * input the rest of the time. On a configuration change the layout is rebuilt and the cached room
 * values are reused instead of fetched again.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYKeyboardUtils;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.floatUI.DefinitionAdapter;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.streamer.StreamDefinition;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.TempUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.facebook.drawee.view.SimpleDraweeView;

import rx.Subscriber;
import rx.functions.Func2;

public class FloatUserView extends FloatBaseView implements TextWatcher {
    /**
     * Panel sizes for each orientation, read once from resources when the class loads; initLayout
     * passes the matching pair to updateViewSize.
     */
    private static int landWidth = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.user_land_width);
    private static int landHeight = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.user_land_height);
    private static int portWidth = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.user_port_width);
    private static int portHeight = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.user_port_height);
    private ImageView backButton;
    private FrameLayout confirmLayout;
    private EditText titleEdit;
    private EditText procEdit;
    private TextView addressText;
    private TextView saveButton;
    private SimpleDraweeView headerImage;
    private TextView nameText;
    private TextView roomIdText;
    private TextView followText;
    /**
     * Stream definition name last stored under the "mode" key; hasChanges and the Save handler
     * compare it with the adapter's current selection.
     */
    private String savedMode = DYKV.getInstance().getString("mode", StreamDefinition.DEFAULT.name);
    private RecyclerView definitionList;
    private DefinitionAdapter definitionAdapter;
    private FrameLayout floatLayout;
    private ImageView closeButton;
    /**
     * Last title, notice and follower text loaded from or saved to the server; they are the
     * baseline for hasChanges and the cache getRoomInfo reuses after a rotation.
     */
    private String lastRoomTitle;
    private String lastRoomProc;
    private String lastFans;
    /**
     * Set by onConfigurationChanged so the next getRoomInfo restores from the cached fields
     * instead of sending a request.
     */
    private Boolean needsRefresh = false;
    private int orientation = -1;

    public FloatUserView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Rebuilds the whole panel for the current orientation; it is called from the constructor,
     * resetState and onConfigurationChanged, so every call binds views and listeners again from
     * scratch.
     */
    private void initLayout() {
        //横竖屏切换后的界面适配
        orientation = DYEnvConfig.appContext.getResources().getConfiguration().orientation;
        LogUtil.error("方向等于横屏？" + (orientation == Configuration.ORIENTATION_LANDSCAPE));
        LogUtil.error("方向等于竖屏？" + (orientation == Configuration.ORIENTATION_PORTRAIT));
        // Inflating with this view as root attaches the layout to it and returns the root, so
        // floatLayout is this view itself; clearing its children first keeps the previous
        // orientation's layout from stacking under the new one.
        if (floatLayout != null) {
            floatLayout.removeAllViews();
            floatLayout = null;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            floatLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_user_info_land, this);
            updateViewSize(landWidth, landHeight);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            floatLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_user_info_frame, this);
            updateViewSize(portWidth, portHeight);
        }

        bindViews(floatLayout);
        fillUserInfo();
        //返回icon
        updateBackIcon();

        // -1 is the value FloatUtil.createLayoutParams treats as no explicit coordinate, which
        // makes it place the window by gravity instead.
        setmLocationX(-1);
        setmLocationY(-1);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void resetState() {
        // The flag is cleared only after initLayout, so a pending rotation refresh still uses the
        // cache once and later loads go to the network.
        this.initLayout();
        needsRefresh = false;
    }

    private void updateBackIcon() {
        // While floating is enabled the back button shows the logo and is disabled, the same rule
        // setConfirm(false) applies again.
        if (FloatUIManager.getInstance().isFloatingEnabled()) {
            backButton.setImageResource(R.drawable.header_logo);
            backButton.setEnabled(false);
        } else {
            backButton.setImageResource(R.drawable.back_icon);
            backButton.setEnabled(true);
        }
    }

    private void bindViews(View root) {
        headerImage = root.findViewById(R.id.userHeader);
        nameText = root.findViewById(R.id.userName);
        followText = root.findViewById(R.id.userFollow);
        roomIdText = root.findViewById(R.id.userRoomId);
        addressText = root.findViewById(R.id.contentAddress);
        titleEdit = root.findViewById(R.id.edtLiveTitle);
        procEdit = root.findViewById(R.id.edtLiveProc);
        definitionList = root.findViewById(R.id.definition_list);
        definitionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        definitionAdapter = new DefinitionAdapter();
        // Picking a definition drops keyboard focus and rechecks Save, because a definition that
        // differs from savedMode counts as a change by itself.
        definitionAdapter.setOnItemClickListener(new DefinitionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                setInputFocus(false);
                saveButton.setEnabled(hasChanges());
                definitionAdapter.notifyDataSetChanged();
            }
        });
        definitionList.addItemDecoration(new Decoration());
        definitionList.setAdapter(definitionAdapter);
        backButton = root.findViewById(R.id.backToMain);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the user panel and falls back to the main panel only when no other
                // floating view is still showing.
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.USER);
                if (!FloatUIManager.getInstance().hasVisibleView()) {
                    FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                }
            }
        });
        closeButton = root.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.USER);
                // With floating enabled the living panel replaces this one; otherwise the SDK host
                // is told that the main UI closed.
                if (FloatUIManager.getInstance().isFloatingEnabled()) {
                    FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.LIVING);
                } else {
                    DouyuLiveSDK.getInstance().callbackOnMainClose();
                }
            }
        });
        root.findViewById(R.id.userExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputFocus(false);
                // Logout does not happen here; this opens the confirmation overlay, and setConfirm
                // handles the answer.
                setConfirm(true);

                OneKeyDotUtils.reportEvent("150J00501.1.1");
            }
        });
        root.findViewById(R.id.addressCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputFocus(false);
                DYKeyboardUtils.copyToClipboard(DYEnvConfig.appContext, addressText.getText().toString().trim());
                ToastUtils.showToast("地址已复制到剪切板");

                OneKeyDotUtils.reportEvent("150J00502.1.1");
            }
        });
        saveButton = root.findViewById(R.id.save);
        saveButton.setEnabled(hasChanges());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputFocus(false);
                // Disabled up front so repeated taps cannot send duplicate requests; the error
                // paths turn it back on through hasChanges.
                saveButton.setEnabled(false);
                // The definition is stored locally at once, before the title checks below, so a
                // rejected title still keeps a newly chosen definition.
                if (!TextUtils.equals(savedMode, definitionAdapter.getCurrentDefinition().name)) {
                    DYKV.getInstance().putString("mode", definitionAdapter.getCurrentDefinition().name);
                    savedMode = definitionAdapter.getCurrentDefinition().name;
                    ToastUtils.showToast("保存成功");
                }
                final String title = titleEdit.getText().toString();
                final String proc = procEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast("房间标题不能为空");
                    return;
                }
                // The title must be non-empty and at least 5 characters; failing either check
                // returns before any request is made.
                if (title.length() < 5) {
                    ToastUtils.showToast("房间标题最少5个字");
                    return;
                }
                // When both title and notice changed, the two requests are zipped and the result
                // is true only if both report true. Otherwise each changed field is sent on its
                // own below; for example, if only the notice was edited, lastRoomTitle equals
                // title and only modifyNotice runs.
                if (!TextUtils.equals(lastRoomTitle, title) && !TextUtils.equals(lastRoomProc, proc)) {
                    StartLivingHelper.modifyTitle(title)
                            .zipWith(
                                    StartLivingHelper.modifyNotice(procEdit.getText().toString()),
                                    new Func2<Boolean, Boolean, Boolean>() {
                                        @Override
                                        public Boolean call(Boolean titleSuccess, Boolean procSuccess) {
                                            return titleSuccess && procSuccess;
                                        }
                                    }).subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.debug("房间信息修改失败 => " + e.getMessage());
                            ToastUtils.showToast("保存失败");
                            saveButton.setEnabled(hasChanges());
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            LogUtil.debug("房间信息修改成功");
                            if (aBoolean) {
                                ToastUtils.showToast("保存成功");
                                // The cache is updated only on success, so hasChanges keeps
                                // comparing against the values the server accepted.
                                lastRoomProc = proc;
                                lastRoomTitle = title;
                            } else {
                                ToastUtils.showToast("保存失败");
                                saveButton.setEnabled(hasChanges());
                            }
                        }
                    });
                } else {
                // Reached when at most one of the two fields changed; each request updates only
                // its own cache field, and only on success.
                if (!TextUtils.equals(lastRoomTitle, title)) {
                    StartLivingHelper.modifyTitle(title)
                            .subscribe(new APISubscriber<Boolean>() {
                                @Override
                                protected void onError(int errorCode, String message, Throwable throwable) {
                                    saveButton.setEnabled(hasChanges());
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    ToastUtils.showToast("保存成功");
                                    LogUtil.debug("房间标题修改成功");
                                    lastRoomTitle = title;
                                }
                            });
                }
                if (!TextUtils.equals(lastRoomProc, proc)) {
                    StartLivingHelper.modifyNotice(proc)
                            .subscribe(new APISubscriber<Boolean>() {
                                @Override
                                protected void onError(int errorCode, String message, Throwable throwable) {
                                    saveButton.setEnabled(hasChanges());
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    ToastUtils.showToast("保存成功");
                                    LogUtil.debug("房间公告修改成功");
                                    lastRoomProc = proc;
                                }
                            });
                }
                }
            }
        });

        // Touching either field makes the window focusable and shows the keyboard; both fields
        // report edits to this view's TextWatcher methods.
        titleEdit.setOnTouchListener(new EditTouchLisnster());
        titleEdit.addTextChangedListener(this);
        procEdit.setOnTouchListener(new EditTouchLisnster());
        procEdit.addTextChangedListener(this);
        confirmLayout = root.findViewById(R.id.layout_container);
        // Tapping the overlay background closes the confirmation, the same as the no button.
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfirm(false);
            }
        });
    }

    /**
     * Shows or hides the logout confirmation. While it is shown, Save, back, close and both edit
     * fields are disabled so the panel cannot change underneath it.
     */
    private void setConfirm(boolean isShow) {
        if (isShow) {
            confirmLayout.setVisibility(View.VISIBLE);
            // Listeners are attached again each time the overlay is shown; each new listener
            // replaces the previous one.
            confirmLayout.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setConfirm(false);
                    // While floating is active, floating is stopped and getCloseInfo runs before
                    // logout; otherwise the user panel is swapped for the main panel. Both paths
                    // end with the resetEntrances call below.
                    if (FloatUIManager.getInstance().isFloatingEnabled()) {
                        FloatUIManager.getInstance().stopFloating();
                        getCloseInfo();
                        //登出并清除用户信息
                        StartLivingHelper.logout();
                        UserInfoManager.getInstance().clearUser();
                    } else {
                        /*
                         * 直接退出
                         * 1.登出
                         * 2.用户信息清除
                         * 3.关闭当前界面
                         * 4.重置指示球 显隐状态
                         * 5.回到主界面
                         */
                        StartLivingHelper.logout();
                        UserInfoManager.getInstance().clearUser();
                        FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.USER);
                        FloatUIManager.getInstance().resetEntrances();
                        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                    }
                    FloatUIManager.getInstance().resetEntrances();
                }
            });
            confirmLayout.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setConfirm(false);
                }
            });

            saveButton.setEnabled(false);
            backButton.setEnabled(false);
            closeButton.setEnabled(false);
            procEdit.setEnabled(false);
            titleEdit.setEnabled(false);
        } else {
            confirmLayout.setVisibility(View.GONE);

            procEdit.setEnabled(true);
            titleEdit.setEnabled(true);
            // Back is enabled again only when floating is off, the same rule updateBackIcon uses.
            backButton.setEnabled(!FloatUIManager.getInstance().isFloatingEnabled());
            closeButton.setEnabled(true);
            saveButton.setEnabled(hasChanges());
        }
    }


    /**
     * Loads title, notice and follower count into the fields. After a rotation (needsRefresh) with
     * a non-empty cached title, the cached values are restored with no request; otherwise the room
     * is fetched by the user's cache key.
     */
    private void getRoomInfo() {
        LogUtil.error("UserView:lastRoomTitle=" + lastRoomTitle);
        LogUtil.error("UserView:lastRoomProc=" + lastRoomProc);
        LogUtil.error("UserView:lastFans=" + lastFans);
        if (needsRefresh) {
            if (!TextUtils.isEmpty(lastRoomTitle)) {
                titleEdit.setText(lastRoomTitle);
                procEdit.setText(lastRoomProc);
                followText.setText(lastFans);
                needsRefresh = false;
                return;
            }
        }
        StartLivingHelper.getRoomInfo(UserInfoManager.getInstance().getCacheKey())
                .subscribe(new APISubscriber<RoomBean>() {
                    @Override
                    protected void onError(int errorCode, String message, Throwable throwable) {
                        ToastUtils.showToast("房间信息获取失败");
                    }

                    @Override
                    public void onNext(RoomBean bean) {
                        // Cache fields are assigned before setText, so once both fields are set
                        // the TextWatcher callbacks compare them with the new baseline and leave
                        // Save disabled.
                        FloatUserView.this.lastRoomTitle = bean.name;
                        FloatUserView.this.lastRoomProc = bean.detail;
                        // The follower count is formatted by TempUtil.formatCount and kept as
                        // display text, so it can be restored exactly after a rotation.
                        FloatUserView.this.lastFans = String.format("%s人关注", TempUtil.formatCount(bean.fans));
                        titleEdit.setText(lastRoomTitle);
                        procEdit.setText(lastRoomProc);
                        followText.setText(lastFans);


                        followText.setTextColor(Color.parseColor("#999999"));
                    }
                });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtil.error("这个方法调用了！！！");
        // Must be set before initLayout, because fillUserInfo then getRoomInfo reads it to choose
        // the cached path.
        needsRefresh = true;
        initLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final String title = titleEdit.getText().toString();
        final String proc = procEdit.getText().toString();

        if (!TextUtils.isEmpty(s)) {
            saveButton.setEnabled(hasChanges());
        } else {
            saveButton.setEnabled(false);
        }
    }

    /**
     * True when title, notice or selected definition differs from its baseline. Before any room
     * load lastRoomTitle is null, and TextUtils.equals(null, "") is false, so an empty field still
     * counts as a change.
     */
    private boolean hasChanges() {
        return !TextUtils.equals(lastRoomTitle, titleEdit.getText().toString())
                || !TextUtils.equals(lastRoomProc, procEdit.getText().toString())
                || !TextUtils.equals(savedMode, definitionAdapter.getCurrentDefinition().name);
    }

    /**
     * Assigns the whole flag set rather than adding to it. Focusable mode drops FLAG_NOT_FOCUSABLE
     * so the overlay window can receive key input, while FLAG_NOT_TOUCH_MODAL lets touches outside
     * it reach windows behind. Unfocusable mode brings back FLAG_NOT_FOCUSABLE, hides the keyboard
     * and moves focus to the root so no edit field keeps it.
     */
    private void setInputFocus(boolean focusable) {
        if (focusable) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowManager.updateViewLayout(this, layoutParams);
            DYKeyboardUtils.showSoftInput(this);
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(this, layoutParams);
            DYKeyboardUtils.hideSoftInput(this);
            if (floatLayout != null) {
                floatLayout.setFocusable(true);
                floatLayout.setFocusableInTouchMode(true);
                floatLayout.requestFocus();
            }
        }
    }

    public void fillUserInfo() {
        // Does nothing unless a user is logged in; the user's own room id is used, with
        // RoomInfoManager's id as the fallback when it is empty.
        if (UserInfoManager.getInstance().isLogin()) {
            headerImage.setImageURI(Uri.parse(UserInfoManager.getInstance().getAvatar()));
            nameText.setText(UserInfoManager.getInstance().getNickname());
            String roomID;
            if (!TextUtils.isEmpty(UserInfoManager.getInstance().getRoomId()))
                roomID = UserInfoManager.getInstance().getRoomId();
            else
                roomID = RoomInfoManager.getInstance().getRoomId();
            roomIdText.setText(String.format("房间号:%s", roomID));

            roomIdText.setTextColor(Color.parseColor("#999999"));
            // Room address shown in the panel and copied, trimmed, by the copy button.
            addressText.setText(String.format("https://www.live.example/%s", roomID));
            definitionAdapter.loadDefinitions();
            definitionAdapter.notifyDataSetChanged();
            getRoomInfo();
        }
    }

    private class EditTouchLisnster implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_OUTSIDE change focus; returning false leaves the event
            // to the EditText, so cursor placement still works.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setInputFocus(true);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    setInputFocus(false);
                    break;
            }
            return false;
        }
    }

    private class Decoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adds 10dp of space to the right of every definition item in the horizontal list.
            outRect.right = DYDensityUtils.dip2px(10.0F);
        }
    }
}
