/*
 * Runs the screen shown before a live broadcast starts. It shows the avatar and nickname from
 * UserInfoController, lets the user pick one of three video qualities, shows an optional banner
 * fetched for the game type, and restyles itself from a skin held by SkinManager. launch passes
 * the game type and name as intent extras, and onCreate reads them, registers on the event bus and
 * starts the skin and banner requests. The chosen quality lives in liveQuality, and
 * updateQualitySelection repaints the radio buttons from it. The start button saves that quality
 * as the default and runs OpenLiveInterceptorChain, whose listener switches the button and the
 * loading overlay on and off, while bus events can dismiss loading or trigger an automatic start
 * on the next onResume.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.api.ApiRequests;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks for the avatar, the nickname, the banner and the start button, all routed by
 * view id in onClick; quality changes come through a separate RadioGroup listener.
 */
public class LiveSettingActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "LiveSettingActivity";

    private CircleImageView avatarView;
    private TextView anchorNameView;

    /**
     * Disabled while the open-live chain is running and enabled again by succeed, fail or a
     * LiveChainEvent; onResume also clicks it programmatically after a Counter event.
     */
    private RoundRectFrameLayout startLiveButton;

    /**
     * Both come from the intent extras; an empty gameType blocks starting live, and it is also the
     * key for the banner query.
     */
    private String gameType;
    private String gameName;

    ImageView bannerView;
    /**
     * Filled from the first entry of the banners array; optString yields an empty string for a
     * missing key, and onClick only opens the link when StringUtil.isValid accepts it.
     */
    String bannerLink;
    String bannerTitle = "";

    private RadioGroup qualityGroup;
    RadioButton simpleQualityButton;
    RadioButton highQualityButton;
    RadioButton originalQualityButton;

    //标清，超清，蓝光
    LiveInfoManager.LiveQuality liveQuality;

    //实名后自动开播
    private boolean startAfterRealName = false;

    /**
     * Each stays null until the skin has the matching quality entry; a null drawable makes
     * updateQualityButton use the default resource background and the text label.
     */
    LiveGradientDrawable highSelectedDrawable = null;
    LiveGradientDrawable highDrawable = null;
    LiveGradientDrawable superSelectedDrawable = null;
    LiveGradientDrawable superDrawable = null;
    LiveGradientDrawable blueRaySelectedDrawable = null;
    LiveGradientDrawable blueRayDrawable = null;

    /**
     * Shared by launch, which writes the extras, and onCreate, which reads them back, so the two
     * must keep the same keys.
     */
    private static String gameTypeKey = "gameType";
    private static String gameNameKey = "gameName";

    /**
     * Starts this screen from the current top activity when there is one. Otherwise it starts it
     * from the application context, which needs FLAG_ACTIVITY_NEW_TASK because Android requires a
     * new task when an activity is started from a non-activity context.
     */
    public static void launch(String gameType, String gameName) {
        if (AppContextHolder.getTopActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getTopActivity(), LiveSettingActivity.class);
            intent.putExtra(gameTypeKey, gameType);
            intent.putExtra(gameNameKey, gameName);
            AppContextHolder.getTopActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContextHolder.getApplication(), LiveSettingActivity.class);
            intent.putExtra(gameTypeKey, gameType);
            intent.putExtra(gameNameKey, gameName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getApplication().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets ScreenRecordManager's isRecording flag as soon as the screen is created, before any
        // layout work.
        ScreenRecordManager.getInstance().isRecording = true;
        setContentView(R.layout.ccrlsdk_activity_live_setting);

        // Registered here and unregistered in onDestroy; the three onEvent methods below receive
        // UserDetailEvent, LiveChainEvent and Counter on the main thread.
        EventBusHelper.register(this);
        // Starts from the stored default. The start button writes the current choice back, so the
        // last quality used is preselected next time.
        liveQuality = AppConfig.getDefaultLiveQuality();

        gameType = getIntent().getStringExtra(gameTypeKey);
        gameName = getIntent().getStringExtra(gameNameKey);

        initTitleBar("");

        avatarView = findViewById(R.id.img_anchor_avator);
        anchorNameView = findViewById(R.id.tv_anchor_name);
        bannerView = findViewById(R.id.img_banner);

        avatarView.setOnClickListener(this);
        anchorNameView.setOnClickListener(this);
        bannerView.setOnClickListener(this);

        startLiveButton = findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);

        // The top back button is hidden, so leaving goes through onBackPressed, which also calls
        // closeActivity.
        UiTools.setViewVisibility(topBackButton, View.GONE);

        // With no user detail yet the loading overlay stays up until a UserDetailEvent that
        // carries non-null data arrives.
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            showUserInfo(UserInfoController.getInstance().userDetail);
        }

        qualityGroup = findViewById(R.id.rg_video_quality);
        simpleQualityButton = findViewById(R.id.btn_simple_video_quality);
        highQualityButton = findViewById(R.id.btn_high_video_quality);
        originalQualityButton = findViewById(R.id.btn_original_video_quality);

        // The cached skin is applied at once so the screen is styled before the network request
        // returns.
        LiveSettingSkinModel liveSettingSkinModel = SkinManager.getInstance().skin.liveSettingSkinModel;
        if (liveSettingSkinModel != null) {
            applySkinModel(liveSettingSkinModel);
        }

        // Both callbacks reapply whatever skin SkinManager holds afterwards. On failure that is
        // the old or absent model, and applySkinModel simply returns for null.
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

        // Runs before the change listener is attached, so this first check() does not go back
        // through onCheckedChanged.
        updateQualitySelection();

        // Calling updateQualitySelection from inside the listener does not recurse, because
        // RadioGroup.check does nothing for an id that is already checked.
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn_simple_video_quality) {
                    liveQuality = LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH;
                    updateQualitySelection();
                } else if (checkedId == R.id.btn_high_video_quality) {
                    liveQuality = LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA;
                    updateQualitySelection();
                } else if (checkedId == R.id.btn_original_video_quality) {
                    liveQuality = LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY;
                    updateQualitySelection();
                }
            }
        });

        // Queries game data for the banner. Only the first banner is used, and it is shown only
        // when both its link and its picurl are valid. A failed request hides the banner view.
        ApiRequests.queryByGameId(gameType, new BaseHttpCallback() {
            @Override
            public void onResponse(Object json, int len) {
                // The callback casts the payload to JSONObject. A response without a data object
                // leaves the banner in its layout default visibility.
                JSONObject gameJSON = ((JSONObject) json).optJSONObject("data");

                if (gameJSON == null) {
                    return;
                }

                JSONArray array = gameJSON.optJSONArray("banners");
                if (array != null && array.length() > 0) {
                    try {
                        JSONObject object = array.getJSONObject(0);
                        bannerLink = object.optString("link");
                        bannerTitle = object.optString("title");
                        String bannerImg = object.optString("picurl");
                        if (StringUtil.isValid(bannerLink) && StringUtil.isValid(bannerImg)) {
                            bannerView.setVisibility(View.VISIBLE);
                            FaceLoader.showImage(bannerImg, bannerView);
                        }
                    } catch (JSONException e) {
                        CLog.w(TAG, "requestBanner error", e);
                    }
                }
            }

            @Override
            public void onError(Exception error, int code) {
                bannerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A new intent delivered to the running screen only dismisses the loading overlay; the extras
     * are not read again, so gameType and gameName keep their first values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is enabled again before performClick because proceed may have disabled it
        // during an earlier attempt, and a disabled view ignores the click.
        if (startAfterRealName) {
            startAfterRealName = false;
            if (startLiveButton != null) {
                CLog.i("OpenLiveInterceptorChain", "performClick 立即开播");
                startLiveButton.setEnabled(true);
                startLiveButton.performClick();
            }
        }
    }

    /**
     * Restyles the screen from the skin model; every section is optional and is skipped when
     * absent. Background images load asynchronously and are set on the main thread when the bitmap
     * arrives. The quality drawables only store image URLs, which updateQualitySelection at the
     * end turns into button backgrounds. It can run twice, once from the cache and once after
     * requestSkin, and quality entries missing from the second model keep the drawables created by
     * the first run.
     */
    private void applySkinModel(LiveSettingSkinModel liveSettingSkinModel) {
        if (liveSettingSkinModel == null) {
            return;
        }

        if (liveSettingSkinModel.getHeader() != null && StringUtil.isValid(liveSettingSkinModel.getHeader().getImg())) {
            RelativeLayout headerLayout = findViewById(R.id.layout_common_top);
            ImageLoaderManager.loadBitmap(liveSettingSkinModel.getHeader().getImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            headerLayout.setBackground(new BitmapDrawable(bitmap));
                        }
                    });
        }

        if (liveSettingSkinModel.getBody() != null && StringUtil.isValid(liveSettingSkinModel.getBody().getImg())) {
            RelativeLayout bodyLayout = findViewById(R.id.center_body_layout);
            ImageLoaderManager.loadBitmap(liveSettingSkinModel.getBody().getImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            bodyLayout.setBackground(new BitmapDrawable(bitmap));
                        }
                    });
        }

        // The close icon is loaded through displayImageWithResId with the skin URL and the
        // ccrlsdk_btn_close resource id passed together.
        if (liveSettingSkinModel.getClose() != null && StringUtil.isValid(liveSettingSkinModel.getClose().getImg())) {
            ImageView closeView = findViewById(R.id.ccrlsdk_btn_topother);
            ImageLoaderManager.displayImageWithResId(closeView, liveSettingSkinModel.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
        }

        if (liveSettingSkinModel.getUser() != null) {
            LinearLayout userLayout = findViewById(R.id.ll_anchor_msg);
            if (StringUtil.isValid(liveSettingSkinModel.getUser().getImg())) {
                ImageLoaderManager.loadBitmap(liveSettingSkinModel.getUser().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                userLayout.setBackground(new BitmapDrawable(bitmap));
                            }
                        });
            }

            if (StringUtil.isValid(liveSettingSkinModel.getUser().getText())) {
                // The user text field is parsed as a color for the nickname rather than used as
                // text.
                anchorNameView.setTextColor(StringUtil.parseColor(liveSettingSkinModel.getUser().getText()));
            }
        }

        if (liveSettingSkinModel.getQuality_high() != null) {
            highDrawable = new LiveGradientDrawable();
            highDrawable.setBgImg(liveSettingSkinModel.getQuality_high().getImg());
        }

        if (liveSettingSkinModel.getQuality_high_p() != null) {
            highSelectedDrawable = new LiveGradientDrawable();
            highSelectedDrawable.setBgImg(liveSettingSkinModel.getQuality_high_p().getImg());
        }

        if (liveSettingSkinModel.getQuality_super() != null) {
            superDrawable = new LiveGradientDrawable();
            superDrawable.setBgImg(liveSettingSkinModel.getQuality_super().getImg());
        }

        if (liveSettingSkinModel.getQuality_super_p() != null) {
            superSelectedDrawable = new LiveGradientDrawable();
            superSelectedDrawable.setBgImg(liveSettingSkinModel.getQuality_super_p().getImg());
        }

        if (liveSettingSkinModel.getQuality_blue() != null) {
            blueRayDrawable = new LiveGradientDrawable();
            blueRayDrawable.setBgImg(liveSettingSkinModel.getQuality_blue().getImg());
        }

        if (liveSettingSkinModel.getQuality_blue_p() != null) {
            blueRaySelectedDrawable = new LiveGradientDrawable();
            blueRaySelectedDrawable.setBgImg(liveSettingSkinModel.getQuality_blue_p().getImg());
        }

        // The start label is hidden only once the start image has actually loaded, so a failed
        // load keeps the default text and background.
        if (liveSettingSkinModel.getStart() != null) {
            TextView startTextView = findViewById(R.id.text_start_live);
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

        // INVISIBLE rather than GONE keeps the tip's space in the layout whether or not the skin
        // supplies a tip.
        TextView tipTextView = findViewById(R.id.tv_tip);
        if (liveSettingSkinModel.getTips() != null) {
            if (StringUtil.isValid(liveSettingSkinModel.getTips().getContent())) {
                tipTextView.setText(liveSettingSkinModel.getTips().getContent());
                tipTextView.setVisibility(View.VISIBLE);
            } else {
                tipTextView.setVisibility(View.INVISIBLE);
            }
            if (StringUtil.isValid(liveSettingSkinModel.getTips().getText())) {
                tipTextView.setTextColor(StringUtil.parseColor(liveSettingSkinModel.getTips().getText()));
            }
        } else {
            tipTextView.setVisibility(View.INVISIBLE);
        }

        // Repaints the quality buttons so the drawables just built take effect even when the
        // selection itself did not change.
        updateQualitySelection();
    }

    /**
     * Checks the radio button for liveQuality and repaints all three buttons, marking only that
     * one as checked. A value matching none of the three branches, null included, leaves group and
     * buttons untouched.
     */
    private void updateQualitySelection() {
        if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH) {
            qualityGroup.check(R.id.btn_simple_video_quality);
            updateQualityButton(simpleQualityButton, true, highDrawable, highSelectedDrawable);
            updateQualityButton(highQualityButton, false, superDrawable, superSelectedDrawable);
            updateQualityButton(originalQualityButton, false, blueRayDrawable, blueRaySelectedDrawable);
        } else if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA) {
            qualityGroup.check(R.id.btn_high_video_quality);
            updateQualityButton(simpleQualityButton, false, highDrawable, highSelectedDrawable);
            updateQualityButton(highQualityButton, true, superDrawable, superSelectedDrawable);
            updateQualityButton(originalQualityButton, false, blueRayDrawable, blueRaySelectedDrawable);
        } else if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY) {
            qualityGroup.check(R.id.btn_original_video_quality);
            updateQualityButton(simpleQualityButton, false, highDrawable, highSelectedDrawable);
            updateQualityButton(highQualityButton, false, superDrawable, superSelectedDrawable);
            updateQualityButton(originalQualityButton, true, blueRayDrawable, blueRaySelectedDrawable);
        }
    }

    /**
     * Paints one quality button either from a skin image or from the default background and label.
     * Each call tags the button with a fresh token, and async callbacks compare it before touching
     * the view. For example, switching quickly from HIGH to ULTRA gives the simple button token A
     * while its selected image loads, then token B while its normal image loads. If A's bitmap
     * arrives last, its tag no longer matches and it is dropped.
     */
    final void updateQualityButton(final RadioButton button, boolean isChecked, LiveGradientDrawable normalDrawable, LiveGradientDrawable selectedDrawable) {
        // Only the most recent update of this button may apply a loaded image.
        final Object token = new Object();
        button.setTag(R.id.rg_video_quality, token);
        if (isChecked) {
            // Image mode applies only when a skin drawable exists and its onlyShowBgImg() returns
            // true. The label is cleared only after the bitmap arrives, so text stays visible
            // while loading.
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
                                // On a failed load the default checked background is set, but the
                                // text is left as it was, which is the label from an earlier
                                // text-mode paint or none if it was cleared by an earlier image
                                // load.
                                button.setBackground(AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_checked));
                            }
                        });

                // Returning here skips the label restore below; the image callbacks are the only
                // ones that finish painting this button.
                return;
            } else {
                // The button is one of the three fields, so the label is looked up by id to
                // restore the text an earlier image paint may have cleared.
                if (button.getId() == R.id.btn_simple_video_quality) {
                    simpleQualityButton.setText(AppResHelper.getString(R.string.ccrlsdk_btn_simple_video_quality));
                } else if (button.getId() == R.id.btn_high_video_quality) {
                    highQualityButton.setText(AppResHelper.getString(R.string.ccrlsdk_btn_high_video_quality));
                } else if (button.getId() == R.id.btn_original_video_quality) {
                    originalQualityButton.setText(AppResHelper.getString(R.string.ccrlsdk_btn_original_video_quality));
                }

                // Default checked background used whenever the skin gives no image for the
                // selected state.
                button.setBackground(AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_checked));
            }

        } else {
            // Mirror of the checked branch for an unselected button, using the normal drawable and
            // the normal fallback background.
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
                                // Fallback background when the unselected skin image fails to
                                // load; as in the checked case, the text is not restored here.
                                button.setBackground(AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_normal));
                            }
                        });

                return;
            } else {
                // Restores the label by id before the default normal background is set, for a
                // button that has no usable skin image.
                if (button.getId() == R.id.btn_simple_video_quality) {
                    simpleQualityButton.setText(AppResHelper.getString(R.string.ccrlsdk_btn_simple_video_quality));
                } else if (button.getId() == R.id.btn_high_video_quality) {
                    highQualityButton.setText(AppResHelper.getString(R.string.ccrlsdk_btn_high_video_quality));
                } else if (button.getId() == R.id.btn_original_video_quality) {
                    originalQualityButton.setText(AppResHelper.getString(R.string.ccrlsdk_btn_original_video_quality));
                }

                button.setBackground(AppResHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_normal));
            }
        }

    }

    /**
     * Shared by onCreate, when user detail is already cached, and by the UserDetailEvent handler.
     */
    private void showUserInfo(UserDetailInfo userInfo) {
        FaceLoader.showFace(avatarView, userInfo.pUrl, userInfo.pType);
        anchorNameView.setText(userInfo.nickname);
    }

    @Override
    public void onDestroy() {
        // Unregistering keeps the bus from delivering events to a destroyed activity, whose views
        // would no longer be valid.
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Only an event carrying user data refreshes the header and dismisses loading; an event with
     * null data leaves the overlay up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailEvent event) {
        CLog.i("LiveSettingActivity", "获取用户数据成功，刷新数据", true);
        if (event.userDetailInfo != null) {
            showUserInfo(event.userDetailInfo);
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.img_anchor_avator || i == R.id.tv_anchor_name) {
            // Both the avatar and the nickname open the same personal page with the same source
            // label and value.
            SdkLogoutUtils.openPersonPage("from_setting_activity", 2);

        } else if (i == R.id.img_banner) {
            if (StringUtil.isValid(bannerLink)) {
                SdkLogoutUtils.openUrl(bannerLink, bannerTitle);
            }

        } else if (i == R.id.btn_start_live) {
            // Without a game type the chain is not started; a toast tells the user and the button
            // state is left unchanged.
            if (StringUtil.isEmpty(gameType)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }

            // Saved before the chain runs, so the choice persists even if starting live fails.
            AppConfig.setDefaultLiveQuality(liveQuality);

            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
            // The chain drives the button through this listener. proceed disables it, shows
            // loading and resets LiveInfoManager; succeed only re-enables it; fail undoes the
            // loading, reports the reason and unbinds the record service.
            new OpenLiveInterceptorChain().startLive(LiveSettingActivity.this, gameType, gameName, liveQuality, new OpenLiveInterceptor.OpenLiveChainListener() {
                @Override
                public void proceed() {
                    startLiveButton.setEnabled(false);
                    showLoading("");

                    LiveInfoManager.getInstance().reset();
                }

                @Override
                public void succeed() {
                    // The loading overlay is not dismissed here; it stays until onNewIntent, a
                    // LiveChainEvent with id 3 or a fail call dismisses it.
                    startLiveButton.setEnabled(true);
                }

                @Override
                public void fail(String reason, boolean showToast, boolean reportToSdk) {
                    dismissLoading();
                    startLiveButton.setEnabled(true);

                    // The reason is toasted only when the chain asks for it and the text is valid,
                    // so silent failures can still be reported below.
                    if (StringUtil.isValid(reason) && showToast) {
                        ToastUtil.showToast(AppContextHolder.getApplication(), reason, Toast.LENGTH_LONG);
                    }

                    if (reportToSdk) {
                        // Sends an openLiveEvent callback to the SDK host with state "0", the
                        // failure reason and the configured live type as a string.
                        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                                .addCallbackLabel()
                                .put("func", "openLiveEvent")
                                .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                                .put("state", "0")
                                .put("reason", reason)
                                .build());

                        ReportUtil.sendOpenLiveFailReport(reason, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));

                    }

                    // Unbinds only when the record service is actually running, so a failure
                    // before the service started does not try to unbind it.
                    if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
                        CLog.i(TAG, "startLive fail reason=" + reason + "   CCRecordLiveService.unbindService()");
                        CCRecordLiveService.unbind();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to ScreenRecordManager after the base class has
        // handled it.
        ScreenRecordManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Only events with id 3 are handled here. They close loading, re-enable the start button
        // and show a short toast when a reason is given.
        if (event.id == 3) {
            //关闭loading弹层
            dismissLoading();
            startLiveButton.setEnabled(true);

            if (StringUtil.isValid(event.reason)) {
                ToastUtil.showToast(AppContextHolder.getApplication(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Counter event) {
        // Only a value of 1 arms the automatic start; the flag is read and cleared in onResume.
        if (event.value == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            startAfterRealName = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then closeActivity as well.
        super.onBackPressed();
        closeActivity();
    }
}
