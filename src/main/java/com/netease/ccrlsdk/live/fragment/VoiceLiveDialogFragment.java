/*
 * Shows a dialog with the signed-in user's avatar and nickname, styles it from a server-provided
 * skin, and starts a voice live session from a button. `show` packs the game type, game name, tags
 * and cover URL into the fragment arguments, and onViewCreated reads them back. A start click
 * passes these values to OpenLiveInterceptorChain, whose listener switches the button's enabled
 * state and the loading indicator. EventBus subscribers refresh the user info, end the loading
 * state on certain chain or error events, and set a flag that makes onResume click the start
 * button again. The logout link appears only when the configured ticket type is not valid.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.rx2.ResultObserver;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.controller.uinfo.event.UserDetailEvent;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;
import com.netease.cc.image.FaceLoader;
import com.netease.cc.image.ImageLoaderManager;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.app.AppActivityManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.widget.CircleImageView;
import com.netease.cc.widget.RoundRectFrameLayout;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.JsonControlHandler;
import com.netease.ccrlsdk.counter.Counter;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.OpenLiveInterceptorChain;
import com.netease.ccrlsdk.live.SkinManager;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptor;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;
import com.netease.ccrlsdk.live.model.LiveSettingSkinModel;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.ccrlsdk.utils.SdkUtils;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceLiveDialogFragment extends BaseSDKDialogFragment implements View.OnClickListener {

    /**
     * These Bundle keys are shared by show and onViewCreated; if the two sides used different
     * keys, the matching field would be read as null.
     */
    private static String KEY_GAME_TYPE = "gameType";
    private static String KEY_GAME_NAME = "gameName";
    private static String KEY_MAIN_TAG = "mainTag";
    private static String KEY_SUB_TAG = "subTag";
    private static String KEY_COVER_URL = "coverUrl";


    /**
     * Copied from the arguments in onViewCreated and passed unchanged to startVoiceLive; an empty
     * gameType stops the start click before the chain runs.
     */
    private String gameType;
    private String gameName; //游戏名称
    private String mainTag; //主标签
    private String subTag; //子标签
    private String coverUrl; //封面url

    private CircleImageView anchorAvatarView;
    private TextView anchorNameView;

    private TextView logoutView;

    private RoundRectFrameLayout startLiveLayout;

    /**
     * 实名认证成功后置为true，在onResume中自动重新触发开播
     */
    private boolean isRealNameClicked = false;

    /**
     * Does nothing when there is no top activity, so the dialog is then simply not shown.
     * Otherwise the five values travel as fragment arguments rather than constructor parameters,
     * which is how onViewCreated reads them back through getArguments.
     */
    public static void show(String gameType,
                            String gameName,
                            String mainTag,
                            String subTag,
                            String coverUrl) {
        if (AppContextHolder.getTopActivity() != null) {
            VoiceLiveDialogFragment fragment = new VoiceLiveDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_GAME_TYPE, gameType);
            bundle.putString(KEY_GAME_NAME, gameName);
            bundle.putString(KEY_MAIN_TAG, mainTag);
            bundle.putString(KEY_SUB_TAG, subTag);
            bundle.putString(KEY_COVER_URL, coverUrl);
            fragment.setArguments(bundle);
            DialogUtils.showFragment(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), fragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_voice_live;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the screen-record manager as recording as soon as the view exists, before any live
        // session has been started.
        ScreenRecordManager.getInstance().isRecording = true;
        // Arguments are only set by show, so a fragment created another way would have a null
        // bundle here.
        Bundle bundle = getArguments();
        gameType = bundle.getString(KEY_GAME_TYPE);
        gameName = bundle.getString(KEY_GAME_NAME);
        mainTag = bundle.getString(KEY_MAIN_TAG);
        subTag = bundle.getString(KEY_SUB_TAG);
        coverUrl = bundle.getString(KEY_COVER_URL);
        setTitleText("");
        anchorAvatarView = findView(R.id.img_anchor_avator);
        anchorNameView = findView(R.id.tv_anchor_name);
        anchorAvatarView.setOnClickListener(this);
        anchorNameView.setOnClickListener(this);

        CCRecordLiveSDKMgr.getInstance().getCcSDKController();
        // When the ticket type is not valid, the logout link is shown. The name view is set to
        // weight 1 with zero width, so it fills the row space left beside the link instead of
        // keeping its own measured width.
        if (!JsonControlHandler.isValidTicketType(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType)) {
            logoutView = findView(R.id.tv_logout);
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anchorNameView.getLayoutParams();
            params.weight = 1;
            params.width = 0;
            anchorNameView.setLayoutParams(params);
        }

        startLiveLayout = findView(R.id.btn_start_live);
        startLiveLayout.setOnClickListener(this);
        UiTools.setViewVisibility(topBackView, View.GONE);
        // Any skin already held by SkinManager is applied first, so the dialog is styled at once.
        // The skin is then requested again, and both the success and the failure callback re-apply
        // whatever model the manager holds. applySkinModel ignores a null model.
        LiveSettingSkinModel liveSettingSkinModel = SkinManager.getInstance().skin.liveSettingSkinModel;
        if (liveSettingSkinModel != null) {
            applySkinModel(liveSettingSkinModel);
        }
        SkinManager.getInstance().requestSkin(new SkinManager.SkinListener() {
            @Override
            public void onSkinLoaded() {
                applySkinModel(SkinManager.getInstance().skin.liveSettingSkinModel);
            }

            @Override
            public void onSkinFailed() {
                applySkinModel(SkinManager.getInstance().skin.liveSettingSkinModel);
            }
        });
    }

    @Override
    public void initData() {
        // Registers for EventBus here and unregisters in onDestroy, which ties the subscriptions
        // to the fragment's lifetime.
        registerEventBus();
    }


    @Override
    public void onResume() {
        super.onResume();
        // With no user detail cached yet, the loading indicator stays up until a UserDetailEvent
        // with data arrives. Otherwise the cached detail is shown on every resume.
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            updateUserInfo(UserInfoController.getInstance().userDetail);
        }
        // The flag is cleared before the click, so each time it is set the automatic start runs
        // only once. The button is enabled first because proceed disables it during an earlier
        // attempt.
        if (isRealNameClicked) {
            isRealNameClicked = false;
            if (null != startLiveLayout) {
                CLog.i("OpenLiveInterceptorChain", "performClick 立即开播");
                startLiveLayout.setEnabled(true);
                startLiveLayout.performClick();
            }
        }
    }


    /**
     * Each skin part is applied only when it is present and its image or text is valid. Images
     * load asynchronously and are set on the main thread, so until an image arrives, or if a part
     * has no image, the layout keeps its default background.
     */
    private void applySkinModel(LiveSettingSkinModel liveSettingSkinModel) {
        if (liveSettingSkinModel == null) {
            return;
        }
        if (liveSettingSkinModel.getHeader() != null && StringUtil.isValid(liveSettingSkinModel.getHeader().getImg())) {
            RelativeLayout topLayout = findView(R.id.layout_common_top);
            ImageLoaderManager.loadBitmap(liveSettingSkinModel.getHeader().getImg()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {
                    topLayout.setBackground(new BitmapDrawable(bitmap));
                }
            });
        }
        if (liveSettingSkinModel.getBody() != null && StringUtil.isValid(liveSettingSkinModel.getBody().getImg())) {
            RelativeLayout bodyLayout = findView(R.id.center_body_layout);
            ImageLoaderManager.loadBitmap(liveSettingSkinModel.getBody().getImg()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {
                    bodyLayout.setBackground(new BitmapDrawable(bitmap));
                }
            });
        }
        if (liveSettingSkinModel.getClose() != null && StringUtil.isValid(liveSettingSkinModel.getClose().getImg())) {
            // Loads the close-button image with the built-in close drawable as its fallback
            // resource.
            ImageLoaderManager.displayImageWithResId(findView(R.id.ccrlsdk_btn_topother), liveSettingSkinModel.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
        }
        if (liveSettingSkinModel.getUser() != null) {
            View userLayout = findView(R.id.ll_anchor_msg);
            if (StringUtil.isValid(liveSettingSkinModel.getUser().getImg())) {
                ImageLoaderManager.loadBitmap(liveSettingSkinModel.getUser().getImg()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        userLayout.setBackground(new BitmapDrawable(bitmap));
                    }
                });
            }
            if (StringUtil.isValid(liveSettingSkinModel.getUser().getText())) {
                anchorNameView.setTextColor(StringUtil.parseColor(liveSettingSkinModel.getUser().getText()));
            }
        }
        // When the start image loads, it replaces the button background and the text label is
        // hidden, so only the image is shown.
        if (liveSettingSkinModel.getStart() != null) {
            TextView startTextView = findView(R.id.text_start_live);
            if (StringUtil.isValid(liveSettingSkinModel.getStart().getImg())) {
                ImageLoaderManager.loadBitmap(liveSettingSkinModel.getStart().getImg()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        startLiveLayout.setBackground(new BitmapDrawable(bitmap));
                        startTextView.setVisibility(View.GONE);
                    }
                });
            }
        }
        // The tip is hidden with INVISIBLE rather than GONE, so it keeps its space in the layout
        // when tips are missing or have no content. Its text color is still applied when the
        // content is empty.
        TextView tipView = findView(R.id.tv_tip);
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
     * Called both from onResume with the cached detail and from the UserDetailEvent handler. The
     * nickname is set exactly as given.
     */
    private void updateUserInfo(final UserDetailInfo userDetailInfo) {
        FaceLoader.showFace(anchorAvatarView, userDetailInfo.pUrl, userDetailInfo.pType);
        anchorNameView.setText(userDetailInfo.nickname);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }


    /**
     * Loading is dismissed only when the event carries user data; an event with a null detail
     * leaves the loading indicator showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailEvent event) {
        CLog.i("VoiceLiveDialogFragment", "获取用户数据成功，刷新数据", true);
        if (event.userDetailInfo != null) {
            updateUserInfo(event.userDetailInfo);
            dismissLoading();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logout first finishes every activity, then clears the SDK state, releases it and logs
        // out.
        if (id == R.id.tv_logout) {
            AppActivityManager.finishAllActivities();
            SdkUtils.clearState();
            SdkUtils.release();
            SdkLogoutUtils.logout();

        } else if (id == R.id.btn_start_live) {
            // An empty gameType shows a long toast and returns before any chain call, so the
            // button stays enabled and no loading is shown.
            if (StringUtil.isEmpty(gameType)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }
            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
            // Each click builds a new chain. proceed disables the button, shows loading and resets
            // LiveInfoManager. succeed only re-enables the button and leaves loading to be
            // dismissed elsewhere. fail dismisses loading and re-enables the button.
            new OpenLiveInterceptorChain().startVoiceLive(gameType, gameName, mainTag, subTag, coverUrl, new OpenLiveInterceptor.OpenLiveChainListener() {
                @Override
                public void proceed() {
                    startLiveLayout.setEnabled(false);
                    showLoading("");
                    LiveInfoManager.getInstance().reset();
                }

                @Override
                public void succeed() {
                    startLiveLayout.setEnabled(true);
                }

                @Override
                public void fail(String msg, boolean showToast, boolean reportFailure) {
                    dismissLoading();
                    startLiveLayout.setEnabled(true);
                    // A toast is shown only when asked for and with a message. Every failure is still
                    // reported through the SDK callback and ReportUtil below.
                    if (StringUtil.isValid(msg) && showToast) {
                        ToastUtil.showToast(AppContextHolder.getApplication(), msg, Toast.LENGTH_LONG);
                    }
                    // Reports the failure to the host with func openLiveEvent, state "0", the
                    // configured liveType as a string, and msg as the reason, even when msg is
                    // empty.
                    CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel()
                            .put("func", "openLiveEvent")
                            .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                            .put("state", "0")
                            .put("reason", msg)
                            .build());
                    ReportUtil.sendOpenLiveFailReport(msg, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
                    // If the record service is still running after a failed start, it is unbound
                    // here.
                    if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
                        CLog.i("VoiceLiveDialogFragment", "startLive fail reason=" + msg + "   CCRecordLiveService.unbindService()");
                        CCRecordLiveService.unbind();
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default handling, every activity result is passed on to ScreenRecordManager.
        ScreenRecordManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Only id 3 is acted on: loading is dismissed, the button is re-enabled, and the reason is
        // toasted briefly if it is valid. All other ids are ignored.
        if (event.id == 3) {
            dismissLoading();
            startLiveLayout.setEnabled(true);
            if (StringUtil.isValid(event.reason)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Counter event) {
        // Only a value of 1 sets the flag; the next onResume then clicks the start button again.
        if (1 == event.value) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            isRealNameClicked = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveErrorEvent event) {
        // Gives the same recovery as the LiveChainEvent handler, but only for error id 2; other
        // ids leave the loading and button state unchanged.
        if (event.id == 2) {
            dismissLoading();
            startLiveLayout.setEnabled(true);
            if (StringUtil.isValid(event.reason)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }
}
