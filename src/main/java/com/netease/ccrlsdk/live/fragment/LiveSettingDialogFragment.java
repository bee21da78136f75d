/*
 * Shows the pre-broadcast setup dialog, with the anchor's avatar and name, an optional banner
 * fetched for the game type, three video-quality radio buttons and a start button. On view
 * creation it reads the saved default quality, applies any cached skin, requests a fresh skin and
 * the banner, and wires the click and check listeners. The radio listener writes the shared
 * quality field. refreshQualitySelection reads it, and so does the start handler, which saves it
 * as the new default and passes it to OpenLiveInterceptorChain. EventBus events refresh the user
 * info, end a failed start, or arm an automatic start that onResume performs.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.api.ApiRequests;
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
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.widget.CircleImageView;
import com.netease.cc.widget.RoundRectFrameLayout;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.counter.Counter;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.OpenLiveInterceptorChain;
import com.netease.ccrlsdk.live.SkinManager;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptor;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.LiveGradientDrawable;
import com.netease.ccrlsdk.live.model.LiveSettingSkinModel;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar, name, banner and start button, and onClick
 * dispatches on the view id.
 */
public class LiveSettingDialogFragment extends BaseSDKDialogFragment implements View.OnClickListener {

    /**
     * Argument keys shared by show, which writes the bundle, and onViewCreated, which reads it
     * back.
     */
    private static String gameTypeKey = "gameType";
    private static String gameNameKey = "gameName";

    /**
     * Builds the fragment with gameType and gameName in its arguments and shows it on the current
     * top activity. With no top activity nothing is shown and a failure toast appears instead.
     */
    public static void show(String gameType, String gameName) {
        if (AppContextHolder.getTopActivity() != null) {
            LiveSettingDialogFragment dialog = new LiveSettingDialogFragment();
            Bundle bd = new Bundle();
            bd.putString(gameTypeKey, gameType);
            bd.putString(gameNameKey, gameName);
            dialog.setArguments(bd);
            DialogUtils.show(AppContextHolder.getTopActivity(), AppContextHolder.getTopActivity().getFragmentManager(), dialog);
        } else {
            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_show_dialog_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_activity_live_setting;
    }

    /**
     * Banner state filled in by the queryByGameId callback. bannerTitle starts as an empty string
     * so it has a value even when no banner loads, and onClick only opens the banner when
     * bannerLink passes StringUtil.isValid.
     */
    String bannerLink;
    String bannerTitle = "";
    ImageView bannerView;
    /**
     * The quality the start button will use. It is seeded from AppConfig's saved default, changed
     * by the radio listener, and written back to AppConfig when a start is attempted.
     */
    LiveInfoManager.LiveQuality quality;

    private String gameType;
    private String gameName;


    private CircleImageView anchorAvatarView;
    private RoundRectFrameLayout startLiveButton;
    private TextView anchorNameView;
    private RadioGroup qualityGroup;
    RadioButton simpleQualityButton;
    RadioButton highQualityButton;
    RadioButton originalQualityButton;

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        ScreenRecordManager.getInstance().isRecording = true;

        // Reading the saved default here makes the dialog reopen with the quality chosen at the
        // last start attempt, because onClick stores it through setDefaultLiveQuality.
        quality = AppConfig.getDefaultLiveQuality();

        // Relies on arguments being present, which show always provides. getArguments would return
        // null for an instance created any other way.
        gameType = getArguments().getString(gameTypeKey);
        gameName = getArguments().getString(gameNameKey);
        setTitleText("");

        anchorAvatarView = (CircleImageView) findView(R.id.img_anchor_avator);
        anchorNameView = (TextView) findView(R.id.tv_anchor_name);
        bannerView = (ImageView) findView(R.id.img_banner);

        anchorAvatarView.setOnClickListener(this);
        anchorNameView.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        startLiveButton = (RoundRectFrameLayout) findView(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);

        UiTools.setViewVisibility(topBackView, View.GONE);
        qualityGroup = (RadioGroup) findView(R.id.rg_video_quality);
        simpleQualityButton = (RadioButton) findView(R.id.btn_simple_video_quality);
        highQualityButton = (RadioButton) findView(R.id.btn_high_video_quality);
        originalQualityButton = (RadioButton) findView(R.id.btn_original_video_quality);
        // A skin SkinManager already holds is applied at once, so styling does not wait for the
        // request. requestSkin then reapplies whatever skin SkinManager holds when the request
        // ends.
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

        // Called before the check listener is registered, so checking the saved quality from code
        // does not pass through the listener.
        refreshQualitySelection();
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids map to quality values as follows: simple to HIGH, high to ULTRA,
                // original to BLUERAY. An unmatched id leaves quality unchanged and only refreshes
                // the buttons.
                if (checkedId == R.id.btn_simple_video_quality) {
                    quality = LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH;

                } else if (checkedId == R.id.btn_high_video_quality) {
                    quality = LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA;

                } else if (checkedId == R.id.btn_original_video_quality) {
                    quality = LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY;

                }
                refreshQualitySelection();
            }
        });

        // Fetches banner data for this game type. Only the first entry of data.banners is ever
        // used.
        ApiRequests.queryByGameId(gameType, new BaseHttpCallback() {
            @Override
            public void onSuccess(Object json, int flag) {
                // Treats the callback payload as a JSONObject. A response without a data object,
                // or with a missing or empty banners array, leaves the banner view untouched.
                JSONObject data = ((JSONObject) json).optJSONObject("data");
                if (data != null) {
                    JSONArray banners = data.optJSONArray("banners");
                    if (banners != null && banners.length() > 0) {
                        try {
                            JSONObject banner = banners.getJSONObject(0);
                            // optString returns an empty string for a missing key, so a banner
                            // lacking link or picurl fails the isValid check below and is not made
                            // visible here.
                            bannerLink = banner.optString("link");
                            bannerTitle = banner.optString("title");
                            String imageUrl = banner.optString("picurl");
                            if (StringUtil.isValid(bannerLink) && StringUtil.isValid(imageUrl)) {
                                bannerView.setVisibility(View.VISIBLE);
                                FaceLoader.showImage(imageUrl, bannerView);
                            }
                        } catch (JSONException e) {
                            CLog.w("LiveSettingDialogFragment", "requestBanner error", e);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception ex, int flag) {
                // A request error explicitly hides the banner view.
                bannerView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Skin drawables for each quality button, one normal and one selected. Null means the button
     * uses the built-in drawable and label text. applySkin only ever replaces these, never clears
     * them, so a later skin missing a part keeps the earlier one.
     */
    LiveGradientDrawable highSelectedDrawable = null;
    LiveGradientDrawable highDrawable = null;
    LiveGradientDrawable superSelectedDrawable = null;
    LiveGradientDrawable superDrawable = null;
    LiveGradientDrawable blueSelectedDrawable = null;
    LiveGradientDrawable blueDrawable = null;

    /**
     * Applies each part of the skin that is present, and parts left out keep their current
     * styling. Image parts load asynchronously and are set on the main thread when the bitmap
     * arrives. Because this runs once with the cached skin and again when the request ends, the
     * same view can be restyled twice.
     */
    private void applySkin(LiveSettingSkinModel skin) {
        if (skin == null) {
            return;

        }

        // header
        if (skin.getHeader() != null) {
            if (StringUtil.isValid(skin.getHeader().getImg())) {
                final RelativeLayout headerLayout = (RelativeLayout) findView(R.id.layout_common_top);
                ImageLoaderManager.loadBitmap(skin.getHeader().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                headerLayout.setBackground(new BitmapDrawable(bitmap));
                            }
                        });
            }
        }

        // body
        if (skin.getBody() != null) {
            if (StringUtil.isValid(skin.getBody().getImg())) {
                final RelativeLayout bodyLayout = (RelativeLayout) findView(R.id.center_body_layout);
                ImageLoaderManager.loadBitmap(skin.getBody().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                bodyLayout.setBackground(new BitmapDrawable(bitmap));
                            }
                        });
            }
        }

        // btn_close
        if (skin.getClose() != null) {
            if (StringUtil.isValid(skin.getClose().getImg())) {
                ImageLoaderManager.displayImageWithResId((ImageView) findView(R.id.ccrlsdk_btn_topother),
                        skin.getClose().getImg(),
                        R.drawable.ccrlsdk_btn_close);
            }
        }

        // user
        if (skin.getUser() != null) {
            final LinearLayout userLayout = (LinearLayout) findView(R.id.ll_anchor_msg);
            if (StringUtil.isValid(skin.getUser().getImg())) {
                ImageLoaderManager.loadBitmap(skin.getUser().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                userLayout.setBackground(new BitmapDrawable(bitmap));
                            }
                        });
            }
            // The user text value is a color string, converted by StringUtil.parseColor.
            if (StringUtil.isValid(skin.getUser().getText())) {
                anchorNameView.setTextColor(StringUtil.parseColor(skin.getUser().getText()));
            }
        }

        // quality_high - 标清
        if (skin.getQuality_high() != null) {
            // Quality skins only record image URLs here. setQualityButton decides on each call,
            // through onlyShowBgImg, whether to load them.
            highDrawable = new LiveGradientDrawable();
            highDrawable.setBgImg(skin.getQuality_high().getImg());
        }

        // quality_high_p - 选中的标清
        if (skin.getQuality_high_p() != null) {
            highSelectedDrawable = new LiveGradientDrawable();
            highSelectedDrawable.setBgImg(skin.getQuality_high_p().getImg());
        }

        // quality_super - 超清
        if (skin.getQuality_super() != null) {
            superDrawable = new LiveGradientDrawable();
            superDrawable.setBgImg(skin.getQuality_super().getImg());
        }

        // quality_super_p - 选中的超清
        if (skin.getQuality_super_p() != null) {
            superSelectedDrawable = new LiveGradientDrawable();
            superSelectedDrawable.setBgImg(skin.getQuality_super_p().getImg());
        }

        // quality_blue - 蓝光
        if (skin.getQuality_blue() != null) {
            blueDrawable = new LiveGradientDrawable();
            blueDrawable.setBgImg(skin.getQuality_blue().getImg());
        }

        // quality_blue_p - 选中的蓝光
        if (skin.getQuality_blue_p() != null) {
            blueSelectedDrawable = new LiveGradientDrawable();
            blueSelectedDrawable.setBgImg(skin.getQuality_blue_p().getImg());
        }

        // start - 开始直播
        if (skin.getStart() != null) {
            final TextView startTextView = (TextView) findView(R.id.text_start_live);
            // The label is hidden only once the image has arrived, so a failed load leaves the
            // default text showing.
            if (StringUtil.isValid(skin.getStart().getImg())) {
                ImageLoaderManager.loadBitmap(skin.getStart().getImg())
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

        // tips
        final TextView tipView = (TextView) findView(R.id.tv_tip);
        if (skin.getTips() != null) {
            if (StringUtil.isValid(skin.getTips().getContent())) {
                tipView.setText(skin.getTips().getContent());
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }

            if (StringUtil.isValid(skin.getTips().getText())) {
                tipView.setTextColor(StringUtil.parseColor(skin.getTips().getText()));
            }
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }

        // 刷新清晰度选择逻辑
        refreshQualitySelection();
    }

    /**
     * Checks the radio button for the current quality and restyles all three buttons, giving each
     * its own normal and selected skin pair. A quality outside the three handled values leaves the
     * group and the buttons unchanged.
     */
    private void refreshQualitySelection() {

        if (quality == LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH) {
            qualityGroup.check(R.id.btn_simple_video_quality);
            setQualityButton(simpleQualityButton, true, highDrawable, highSelectedDrawable);
            setQualityButton(highQualityButton, false, superDrawable, superSelectedDrawable);
            setQualityButton(originalQualityButton, false, blueDrawable, blueSelectedDrawable);

        } else if (quality == LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA) {
            qualityGroup.check(R.id.btn_high_video_quality);
            setQualityButton(simpleQualityButton, false, highDrawable, highSelectedDrawable);
            setQualityButton(highQualityButton, true, superDrawable, superSelectedDrawable);
            setQualityButton(originalQualityButton, false, blueDrawable, blueSelectedDrawable);

        } else if (quality == LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY) {
            qualityGroup.check(R.id.btn_original_video_quality);
            setQualityButton(simpleQualityButton, false, highDrawable, highSelectedDrawable);
            setQualityButton(highQualityButton, false, superDrawable, superSelectedDrawable);
            setQualityButton(originalQualityButton, true, blueDrawable, blueSelectedDrawable);

        }

    }

    /**
     * selectedDrawable is the skin for the selected state and normalDrawable the skin for the
     * unselected state. A null skin, or one that is not image-only, falls back to the built-in checked or
     * normal drawable and the label text.
     */
    final void setQualityButton(final RadioButton button, boolean selected, LiveGradientDrawable normalDrawable, LiveGradientDrawable selectedDrawable) {
        Drawable drawable;
        // Only the most recent update of this button may apply a loaded image.
        final Object token = new Object();
        // Each call stores a fresh token under the rg_video_quality tag key, and the callbacks
        // compare against it by identity. Example: the user picks ULTRA and then BLUERAY quickly.
        // The high button is restyled as selected and then as normal. If the selected image from
        // the first call arrives after the second call, its token no longer matches and it is
        // dropped.
        button.setTag(R.id.rg_video_quality, token);

        if (selected) {
            // On the image-only path the label is cleared when the bitmap arrives. On a load error
            // only the built-in checked drawable is set, and the label keeps its current text,
            // which may be empty from an earlier image.
            if (selectedDrawable != null && selectedDrawable.onlyShowBgImg()) {
                ImageLoaderManager.loadBitmap(selectedDrawable.getBgImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                if (button.getTag(R.id.rg_video_quality) != token) {
                                    return;
                                }
                                button.setText("");
                                button.setBackground(new BitmapDrawable(bitmap));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                CLog.e("changeBtnBackground", e);
                                if (button.getTag(R.id.rg_video_quality) != token) {
                                    return;
                                }
                                button.setBackground(AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_checked));
                            }
                        });
                // Returning here skips the built-in background below, so the button keeps its
                // previous background until the bitmap or error arrives.
                return;

            } else {
                // The label is restored by id because an earlier image skin may have cleared it
                // with setText(""). For the three known ids the matching field is the same view as
                // button.
                if (button.getId() == R.id.btn_simple_video_quality) {
                    simpleQualityButton.setText(AppResHelper.getText(R.string.ccrlsdk_btn_simple_video_quality));

                } else if (button.getId() == R.id.btn_high_video_quality) {
                    highQualityButton.setText(AppResHelper.getText(R.string.ccrlsdk_btn_high_video_quality));

                } else if (button.getId() == R.id.btn_original_video_quality) {
                    originalQualityButton.setText(AppResHelper.getText(R.string.ccrlsdk_btn_original_video_quality));

                }
            }
            drawable = AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_checked);
            button.setBackground(drawable);
            return;
        }

        // Follows the same flow as the selected case, but falls back to the normal drawable and
        // uses the normal skin.
        if (normalDrawable != null && normalDrawable.onlyShowBgImg()) {
            ImageLoaderManager.loadBitmap(normalDrawable.getBgImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            if (button.getTag(R.id.rg_video_quality) != token) {
                                return;
                            }
                            button.setText("");
                            button.setBackground(new BitmapDrawable(bitmap));
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            CLog.e("changeBtnBackground", e);
                            if (button.getTag(R.id.rg_video_quality) != token) {
                                return;
                            }
                            button.setBackground(AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_normal));
                        }
                    });
            return;

        } else {
            if (button.getId() == R.id.btn_simple_video_quality) {
                simpleQualityButton.setText(AppResHelper.getText(R.string.ccrlsdk_btn_simple_video_quality));

            } else if (button.getId() == R.id.btn_high_video_quality) {
                highQualityButton.setText(AppResHelper.getText(R.string.ccrlsdk_btn_high_video_quality));

            } else if (button.getId() == R.id.btn_original_video_quality) {
                originalQualityButton.setText(AppResHelper.getText(R.string.ccrlsdk_btn_original_video_quality));

            }
        }

        drawable = AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_normal);
        button.setBackground(drawable);
    }

    /*
     * 用户信息展示相关
     */
    private void showUserInfo(UserDetailInfo info) {
        getActivity();
        // Called from onResume with the cached user detail and from the UserDetailEvent handler
        // when fresh data arrives.
        FaceLoader.showFace(anchorAvatarView, info.pUrl, info.pType);
        anchorNameView.setText(info.nickname);
    }

    // 实名认证成功后，在 onResume 中自动点击开播
    private boolean pendingStartLive = false;

    @Override
    public void onResume() {
        super.onResume();

        // Without cached user detail, the loading indicator stays until a UserDetailEvent with
        // non-null info calls hideLoading.
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            showUserInfo(UserInfoController.getInstance().userDetail);
        }

        // The flag is cleared before clicking so a later resume does not start again. The button
        // is re-enabled first because an earlier proceed callback may have left it disabled.
        if (pendingStartLive) {
            pendingStartLive = false;
            if (startLiveButton != null) {
                CLog.i("OpenLiveInterceptorChain", "performClick 立即开播");
                startLiveButton.setEnabled(true);
                // performClick runs onClick's start-live branch, so the gameType check and the
                // quality save apply just as they do for a manual tap.
                startLiveButton.performClick();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery to this fragment's subscriber methods once it is destroyed.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailEvent event) {
        CLog.i("LiveSettingDialogFragment", "获取用户数据成功，刷新数据", true);
        // Events with null info are logged but otherwise ignored, and any loading indicator stays
        // up.
        if (event.userDetailInfo != null) {
            showUserInfo(event.userDetailInfo);
            hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_anchor_avator || id == R.id.tv_anchor_name) {
            // The avatar and the name share this handler.
            SdkLogoutUtils.openPersonDialog("from_setting_activity", 2);

        } else if (id == R.id.img_banner) {
            if (StringUtil.isValid(bannerLink)) {
                SdkLogoutUtils.openBanner(bannerLink, bannerTitle);
            }

        } else if (id == R.id.btn_start_live) {
            // An empty gameType stops the start here with a toast, before the quality is saved or
            // the chain runs.
            if (StringUtil.isEmpty(gameType)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }

            // Saved before the chain runs, so the choice persists even if the start then fails.
            AppConfig.setDefaultLiveQuality(quality);
            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
            new OpenLiveInterceptorChain().startLive(this, gameType, gameName, quality, new OpenLiveInterceptor.OpenLiveChainListener() {
                @Override
                public void proceed() {
                    // proceed disables the button and shows loading, which blocks further taps
                    // until succeed or fail re-enables it. succeed does not hide the loading
                    // indicator.
                    startLiveButton.setEnabled(false);
                    showLoading("");
                    LiveInfoManager.getInstance().reset();
                }

                @Override
                public void succeed() {
                    startLiveButton.setEnabled(true);
                }

                @Override
                public void fail(String reason, boolean showToast, boolean reportFailEvent) {
                    hideLoading();
                    startLiveButton.setEnabled(true);
                    // The toast needs both a valid reason and showToast. Reporting is governed
                    // separately by reportFailEvent, so a failure can be reported without a toast,
                    // or shown without a report.
                    if (StringUtil.isValid(reason) && showToast) {
                        ToastUtil.showToast(AppContextHolder.getApplication(), reason, Toast.LENGTH_LONG);
                    }

                    if (reportFailEvent) {
                        // Sends the SDK event callback with state 0, the reason and the configured
                        // liveType, then a separate fail report carrying the same reason and
                        // liveType.
                        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel()
                                .put("func", "openLiveEvent")
                                .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                                .put("state", "0")
                                .put("reason", reason)
                                .build());

                        ReportUtil.sendOpenLiveFailReport(reason,
                                String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
                    }

                    // Unbinds the recording service only when it is running at the time of the
                    // failure.
                    if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
                        CLog.i("LiveSettingDialogFragment", "startLive fail reason=" + reason + "   CCRecordLiveService.unbindService()");
                        CCRecordLiveService.unbind();
                    }
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reaching this fragment are forwarded to ScreenRecordManager after the
        // normal fragment handling.
        ScreenRecordManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // 开播链路失败（id == 3）时隐藏加载、恢复开播按钮并提示原因
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Other ids are ignored. Unlike the chain's fail callback, this path neither reports the
        // failure nor unbinds the service.
        if (event.id == 3) {
            hideLoading();
            startLiveButton.setEnabled(true);
            if (StringUtil.isValid(event.reason)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Counter event) {
        // Only a value of 1 arms the pending start, and the start runs at the next onResume rather
        // than immediately.
        if (event.value == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            pendingStartLive = true;
        }
    }

    @Override
    public final void onDismissed() {
        // Dismissal is handed to dismissDialog.
        dismissDialog();
    }

}
