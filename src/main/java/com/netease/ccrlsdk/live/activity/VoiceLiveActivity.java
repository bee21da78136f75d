/*
 * Shows a pre-broadcast screen for starting a voice live stream: the anchor's avatar and nickname,
 * an optional logout link, a start button and server-driven skin images and tips. Callers open it
 * through start, which passes the game and tag values as intent extras that onCreate reads back
 * into fields. Pressing the start button hands those values to an open-live chain whose listener
 * disables the button and shows loading until the chain finishes. Event-bus events registered in
 * onCreate fill in user info, re-enable the button on chain or live errors, and arm an automatic
 * re-click that onResume performs.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.rx2.ResultObserver;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.controller.uinfo.event.UserDetailEvent;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;
import com.netease.cc.image.FaceLoader;
import com.netease.cc.image.ImageLoaderManager;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppActivityManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.widget.CircleImageView;
import com.netease.cc.widget.RoundRectFrameLayout;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.JsonControlHandler;
import com.netease.ccrlsdk.counter.Counter;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.SkinManager;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;
import com.netease.ccrlsdk.live.model.LiveSettingSkinModel;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by start and onCreate; both sides must use the same strings or the
     * extras arrive as null.
     */
    private static String KEY_GAME_TYPE = "gameType";
    private static String KEY_GAME_NAME = "gameName";
    private static String KEY_MAIN_TAG = "mainTag";
    private static String KEY_SUB_TAG = "subTag";
    private static String KEY_COVER_URL = "coverUrl";

    private CircleImageView anchorAvatarView;
    private TextView anchorNameView;
    private TextView logoutView;
    private RoundRectFrameLayout startLiveButton;

    /**
     * Copied from the intent in onCreate and passed unchanged to the open-live chain; only
     * gameType is checked before use.
     */
    private String gameType;
    private String gameName;
    private String mainTag;
    private String subTag;
    private String coverUrl;

    /**
     * Set by the Counter event and consumed once in onResume, so a start request armed while
     * another screen is in front runs when this one returns.
     */
    private boolean isRealNameSuccessClick = false;

    /**
     * Launching from the top activity keeps the new screen in the caller's task. With no top
     * activity only the application context is left, and Android requires FLAG_ACTIVITY_NEW_TASK
     * when a non-activity context starts an activity.
     */
    public static void start(String gameType, String gameName, String mainTag, String subTag, String coverUrl) {
        if (AppContextHolder.getTopActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getTopActivity(), VoiceLiveActivity.class);
            intent.putExtra(KEY_GAME_TYPE, gameType);
            intent.putExtra(KEY_GAME_NAME, gameName);
            intent.putExtra(KEY_MAIN_TAG, mainTag);
            intent.putExtra(KEY_SUB_TAG, subTag);
            intent.putExtra(KEY_COVER_URL, coverUrl);
            AppContextHolder.getTopActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContextHolder.getApplication(), VoiceLiveActivity.class);
            intent.putExtra(KEY_GAME_TYPE, gameType);
            intent.putExtra(KEY_GAME_NAME, gameName);
            intent.putExtra(KEY_MAIN_TAG, mainTag);
            intent.putExtra(KEY_SUB_TAG, subTag);
            intent.putExtra(KEY_COVER_URL, coverUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getApplication().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared recording flag is raised as soon as this screen is created, before any stream
        // is actually started.
        ScreenRecordManager.getInstance().isRecording = true;
        setContentView(R.layout.ccrlsdk_activity_voice_live);
        // Registered before any view setup so user-detail and chain events posted during creation
        // are not missed; onDestroy undoes this.
        EventBusHelper.register(this);

        gameType = getIntent().getStringExtra(KEY_GAME_TYPE);
        gameName = getIntent().getStringExtra(KEY_GAME_NAME);
        mainTag = getIntent().getStringExtra(KEY_MAIN_TAG);
        subTag = getIntent().getStringExtra(KEY_SUB_TAG);
        coverUrl = getIntent().getStringExtra(KEY_COVER_URL);

        initTitleBar("");

        anchorAvatarView = (CircleImageView) findViewById(R.id.img_anchor_avator);
        anchorNameView = (TextView) findViewById(R.id.tv_anchor_name);
        anchorAvatarView.setOnClickListener(this);
        anchorNameView.setOnClickListener(this);

        CCRecordLiveSDKMgr.getInstance().getCcSDKController();
        // When the configured ticket type is not accepted, the logout link is shown and the name
        // takes the leftover row width via weight 1 with width 0, the usual LinearLayout idiom for
        // filling remaining space.
        if (!JsonControlHandler.isValidTicketType(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType)) {
            logoutView = (TextView) findViewById(R.id.tv_logout);
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anchorNameView.getLayoutParams();
            params.weight = 1;
            params.width = 0;
            anchorNameView.setLayoutParams(params);
        }
        startLiveButton = (RoundRectFrameLayout) findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);

        UiTools.setViewVisibility(topBackButton, View.GONE);

        // With no cached user detail a loading indicator covers the screen until a UserDetailEvent
        // with non-null info arrives and dismisses it.
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            showUserInfo(UserInfoController.getInstance().userDetail);
        }

        // A skin already cached in SkinManager is applied at once; the request below then applies
        // the current skin again, on success and on failure alike, so a failed request still
        // leaves the cached skin in place.
        LiveSettingSkinModel liveSettingSkinModel = SkinManager.getInstance().skin.liveSettingSkinModel;
        if (liveSettingSkinModel != null) {
            applySkin(liveSettingSkinModel);
        }

        SkinManager.getInstance().requestSkin(new SkinManager.SkinListener() {
            @Override
            public void onSkinLoaded() {
                applySkin(SkinManager.getInstance().skin.liveSettingSkinModel);
            }

            @Override
            public void onSkinFailed() {
                applySkin(SkinManager.getInstance().skin.liveSettingSkinModel);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before clicking, so later resumes do not start again. The button is
        // enabled first because proceed leaves it disabled, and performClick runs the same onClick
        // path as a manual press.
        if (isRealNameSuccessClick) {
            isRealNameSuccessClick = false;
            if (startLiveButton != null) {
                CLog.i("OpenLiveInterceptorChain", "performClick 立即开播");
                startLiveButton.setEnabled(true);
                startLiveButton.performClick();
            }
        }
    }

    /**
     * Each skin part is applied only if it is present and its image or color string is valid;
     * absent parts keep the layout's defaults. Bitmaps load asynchronously and are observed on the
     * main thread, so the final view references captured here are touched only on the UI thread.
     */
    private void applySkin(LiveSettingSkinModel liveSettingSkinModel) {
        if (liveSettingSkinModel == null) {
            return;
        }

        // 顶部
        if (liveSettingSkinModel.getHeader() != null && StringUtil.isValid(liveSettingSkinModel.getHeader().getImg())) {
            final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_common_top);
            ImageLoaderManager.loadBitmap(liveSettingSkinModel.getHeader().getImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            topLayout.setBackground(new BitmapDrawable(bitmap));
                        }
                    });
        }
        // 中间主体
        if (liveSettingSkinModel.getBody() != null && StringUtil.isValid(liveSettingSkinModel.getBody().getImg())) {
            final RelativeLayout centerLayout = (RelativeLayout) findViewById(R.id.center_body_layout);
            ImageLoaderManager.loadBitmap(liveSettingSkinModel.getBody().getImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            centerLayout.setBackground(new BitmapDrawable(bitmap));
                        }
                    });
        }

        // Unlike the other images, the close icon goes straight into its ImageView, with the
        // bundled close drawable as the resource fallback.
        if (liveSettingSkinModel.getClose() != null && StringUtil.isValid(liveSettingSkinModel.getClose().getImg())) {
            ImageLoaderManager.displayImageWithResId((ImageView) findViewById(R.id.ccrlsdk_btn_topother)
                    , liveSettingSkinModel.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
        }

        // 用户信息区域
        if (liveSettingSkinModel.getUser() != null) {
            final View anchorMsgView = findViewById(R.id.ll_anchor_msg);
            if (StringUtil.isValid(liveSettingSkinModel.getUser().getImg())) {
                ImageLoaderManager.loadBitmap(liveSettingSkinModel.getUser().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                anchorMsgView.setBackground(new BitmapDrawable(bitmap));
                            }
                        });
            }
            if (StringUtil.isValid(liveSettingSkinModel.getUser().getText())) {
                anchorNameView.setTextColor(StringUtil.parseColor(liveSettingSkinModel.getUser().getText()));
            }
        }

        // 开始直播按钮
        if (liveSettingSkinModel.getStart() != null) {
            final TextView startTextView = (TextView) findViewById(R.id.text_start_live);
            // Once the start image loads, the text label is hidden, since the image replaces both
            // the button background and its caption.
            if (StringUtil.isValid(liveSettingSkinModel.getStart().getImg())) {
                ImageLoaderManager.loadBitmap(liveSettingSkinModel.getStart().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                startLiveButton.setBackground(new BitmapDrawable(bitmap));
                                startTextView.setVisibility(View.GONE);
                            }
                        });
            }
        }

        // 开播提示
        final TextView tipView = (TextView) findViewById(R.id.tv_tip);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the surrounding views
        // do not shift when there is no tip or the tip text is empty.
        if (liveSettingSkinModel.getTips() != null) {
            if (StringUtil.isValid(liveSettingSkinModel.getTips().getContent())) {
                tipView.setText(liveSettingSkinModel.getTips().getContent());
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }
            if (StringUtil.isValid(liveSettingSkinModel.getTips().getText())) {
                tipView.setTextColor(StringUtil.parseColor(liveSettingSkinModel.getTips().getText()));
            }
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from onCreate with the cached detail and from the UserDetailEvent handler; both
     * callers pass non-null info.
     */
    private void showUserInfo(UserDetailInfo userDetailInfo) {
        FaceLoader.showFace(anchorAvatarView, userDetailInfo.pUrl, userDetailInfo.pType);
        anchorNameView.setText(userDetailInfo.nickname);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without unregistering, the event bus would keep delivering events to this destroyed
        // instance and keep it in memory.
        EventBusHelper.unregister(this);
    }

    /**
     * MAIN thread mode lets this and the other handlers update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailEvent event) {
        CLog.i("VoiceLiveActivity", "获取用户数据成功，刷新数据", true);
        // A null detail leaves the loading indicator up; only a non-null one fills the views and
        // dismisses it.
        if (event.userDetailInfo != null) {
            showUserInfo(event.userDetailInfo);
            dismissLoading();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_logout) {

            //清理掉所有activity
            // This finishes all activities, including this one, before the SDK logout runs.
            AppActivityManager.finishAllActivities();
            SdkLogoutUtils.logout();
        } else if (id == R.id.btn_start_live) {
            // An empty or null gameType stops here with a long toast and never reaches the chain,
            // so the button stays enabled.
            if (StringUtil.isEmpty(gameType)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }

            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");

            // The chain class is named fully qualified from the live package, while the listener
            // type comes from the imported interceptor package.
            new com.netease.ccrlsdk.live.OpenLiveInterceptorChain().startVoiceLive(gameType, gameName, mainTag
                    , subTag, coverUrl, new OpenLiveInterceptorChain.OpenLiveChainListener() {
                @Override
                public void proceed() {
                    // The button stays disabled until succeed, fail, a LiveChainEvent with id 3
                    // or a LiveErrorEvent with id 2 re-enables it, which blocks repeated start
                    // requests. Live info is reset before each new attempt.
                    startLiveButton.setEnabled(false);
                    showLoading("");
                    LiveInfoManager.getInstance().reset();
                }

                @Override
                public void succeed() {
                    startLiveButton.setEnabled(true);
                }

                @Override
                public void fail(String content, boolean showTip, boolean reportFailure) {
                    dismissLoading();
                    startLiveButton.setEnabled(true);
                    if (StringUtil.isValid(content) && showTip) {
                        ToastUtil.showToast(AppContextHolder.getApplication(), content, Toast.LENGTH_LONG);
                    }
                    CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                            .addCallbackLabel().put("func", "openLiveEvent")
                            .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                            .put("state", "0")
                            .put("reason", content).build());
                    ReportUtil.sendOpenLiveFailReport(content, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));

                    // The record service is unbound only when it is reported as running, so a
                    // failure before it started does not try to unbind.
                    if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
                        CLog.i("VoiceLiveActivity", "startLive fail reason=" + content + "   CCRecordLiveService.unbindService()");
                        CCRecordLiveService.unbind();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered; ScreenRecordManager decides which request codes it
        // handles.
        ScreenRecordManager.getInstance().onActivityResult(requestCode
                , resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Only id 3 is handled. It undoes the proceed state the same way fail does, without the
        // SDK callback or report.
        if (event.id == 3) {
            dismissLoading();
            startLiveButton.setEnabled(true);
            if (StringUtil.isValid(event.reason)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 设置界面通知实名认证成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Counter event) {
        // Only value 1 arms the automatic start; other values are ignored. The start itself waits
        // for the next onResume, not this event.
        if (event.value == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            isRealNameSuccessClick = true;
        }
    }

    /**
     * 开播失败时恢复开播按钮并提示原因
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveErrorEvent event) {
        // Only id 2 is handled, and it restores the button like fail does, with a short toast and
        // no SDK callback or report.
        if (event.id == 2) {
            dismissLoading();
            startLiveButton.setEnabled(true);
            if (StringUtil.isValid(event.reason)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, followed by the base class's own close step.
        super.onBackPressed();
        closeActivity();
    }
}
