/*
 * Full-screen live-stream player screen. The static start method packs the stream URL,
 * orientation, voice, danmu and room ids into Intent extras and stores a callback in a static
 * field. onCreate reads those extras, sets the orientation, binds views, prepares the danmaku
 * overlay and the media player, then opens the stream or shows the retry panel. Player events
 * switch the loading animation and the retry panel. A five-second timer hides the control layer,
 * and keyboard height reports move it up. Danmu pushed through IDanmuHepler is drawn as scrolling
 * items. finish sets a flag that onDestroy reads to bring back the floating views.
 */
package com.evmeto.livesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.player.IMediaPlayer;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.danmu.DanmuManager;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.eventcallback.agent.DyPlayerViewCallBackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.IPlayerCallBack;
import com.evmeto.livesdk.floatUI.planB.FloatDanmuRcver;
import com.evmeto.livesdk.floatUI.planB.FloatPlayerView;
import com.evmeto.livesdk.floatUI.planB.IDanmuHepler;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.InputMethodUtils;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerFragment;
import com.evmeto.livesdk.view.KeyboardHeightProvider;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.player.DYMediaPlayer;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.widget.GLSurfaceTexture;
import com.evmeto.sdk.player.widget.PlayerView2;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * TextWatcher gives the input length warning, OnClickListener serves every control button,
 * IDanmuHepler lets the receiver bound in onCreate push danmu text, and KeyboardHeightObserver
 * moves the controls while the keyboard is open.
 */
public class PlayerActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener,
            IDanmuHepler, KeyboardHeightProvider.KeyboardHeightObserver {
    /**
     * Extra keys written by start and read back by readExtras; both sides must use these same
     * constants.
     */
    private static final String KEY_LIVE_URL = "extra_key_live_url";
    private static final String KEY_ORIENTATION = "extra_key_orientation";
    private static final String KEY_ORIENTATION_VIDEO = "extra_key_orientation_video";
    private static final String KEY_VOICE = "extra_key_voice";
    private static final String KEY_DANMU = "extra_key_danmu";
    private static final String KEY_CID = "extra_key_cid";
    private static final String KEY_RID = "extra_key_rid";
    private static final String TAG = "PlayerActivity";


    private PlayerView2 playerView;
    private ImageView loadingImage;
    private TextView retryButton;
    private LinearLayout retryContainer;
    private TextView retryText;
    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;

    private ConstraintLayout controllerLayer;
    private EditText danmuInput;
    private ImageView closeButton;
    private ImageView fullButton;
    private ImageView danmuButton;
    private ImageView voiceButton;

    /**
     * Decides what a tap on the root does: hide the keyboard while it is up, otherwise toggle the
     * control layer.
     */
    private boolean keyboardVisible;/*键盘1弹起，0收缩*/
    private ConstraintLayout rootLayout;
    /**
     * Read only at startup by refreshControlIcons; later toggles in onClick go by
     * danmakuView.isShown() instead.
     */
    private boolean danmuEnabled;
    private String liveUrl;
    /**
     * landscape fixes the screen orientation, while landscapeVideo only picks the player view's
     * aspect ratio in bindViews.
     */
    private boolean landscape;
    private boolean landscapeVideo;
    private DYMediaPlayer mediaPlayer;
    private BaseDanmakuParser danmakuParser;
    /**
     * Stored as strings converted from the int extras ("0" when missing) and passed to every event
     * report.
     */
    private String cid;
    private String rid;
    /**
     * Set only by finish(), so onDestroy restores the floating views only on a real exit, not on
     * other destroys.
     */
    private boolean finishRequested;
    private CountDownTimer hideTimer;
    private KeyboardHeightProvider keyboardHeightProvider;
    // 键盘收起时测得的高度，作为控制层底部间距的基准
    private int keyboardOffset = 0;

    /**
     * cid and rid are passed as ints and become strings in readExtras. The Intent is launched
     * through ActivityUtil.startActivity.
     */
    public static void start(Context context, String liveUrl, int cid, int rid,
                              boolean landscape, boolean landscapeVideo,
                              boolean voice, boolean danmu, IPlayerCallBack iPlayerCallBack) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(KEY_LIVE_URL, liveUrl);
        intent.putExtra(KEY_ORIENTATION, landscape);
        intent.putExtra(KEY_ORIENTATION_VIDEO, landscapeVideo);
        intent.putExtra(KEY_VOICE, voice);
        intent.putExtra(KEY_DANMU, danmu);
        intent.putExtra(KEY_CID, cid);
        intent.putExtra(KEY_RID, rid);
        // The callback is stored in a static field, so each start call replaces the one from the
        // previous launch, and every instance shares it.
        PlayerActivity.playerCallBack = iPlayerCallBack;
        ActivityUtil.startActivity(context, intent);
    }

    /**
     * Inverse of the voice extra, so a launch with voice true (the default) starts unmuted.
     */
    private boolean muted = false;

    private FloatDanmuRcver floatDanmuRcver;
    private static IPlayerCallBack playerCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound first so this activity, as IDanmuHepler, receives danmu text; onDestroy unbinds
        // it.
        floatDanmuRcver =  FloatDanmuRcver.bind(this);
        // Must run before the orientation choice and bindViews, which both read the landscape
        // flags.
        readExtras();
        if(landscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The window feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_main_player_view_activity);

        keyboardHeightProvider = new KeyboardHeightProvider(this);
        // bindViews must come first because initDanmaku uses danmakuView and initPlayer uses
        // playerView; refreshControlIcons follows initPlayer because it calls mediaPlayer.setMute.
        bindViews();
        initDanmaku();
        initPlayer();
        showLoading();
        startKeyboardListening();
        refreshControlIcons();
        // With no URL the stream is never opened: open failure is reported, the "video fetch
        // failed" panel shows and the loading animation stops.
        if(TextUtils.isEmpty(liveUrl)){
            DyPlayerViewCallBackAgent.getInstance().onOpenFailed();
            showError(false);
            hideLoading();
        }else{
            retryContainer .setVisibility(View.GONE);
            mediaPlayer.openVideo(liveUrl);
        }

        // One five-second countdown with an empty onTick; only onFinish matters, and it hides the
        // control layer.
        hideTimer = new CountDownTimer(5000L, 5000L){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Cleared first so the next root tap shows the layer again instead of hiding it.
                controllerVisible = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controllerLayer.setVisibility(View.GONE);
                    }
                });

            }
        };
        hideTimer.start();

        // Taps on the root dismiss an open keyboard first. Otherwise they show the layer and
        // restart the hide countdown, or hide it and cancel the countdown.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(keyboardVisible){
                    InputMethodUtils.hideSoftInput(PlayerActivity.this);
                }else{
                    if(!controllerVisible){
                        controllerLayer.setVisibility(View.VISIBLE);
                        controllerVisible = true;
                        hideTimer.start();
                    }else {
                        controllerVisible = false;
                        controllerLayer.setVisibility(View.GONE);
                        hideTimer.cancel();
                    }
                }
            }
        });
    }

    /**
     *
     * @param network true 网络异常， false视频获取失败
     */
    private void showError(boolean network){
        if(network){
            retryContainer .setVisibility(View.VISIBLE);
            retryText.setText("网络出现异常");
            retryButton.setText("刷新");
        }else{
            retryContainer.setVisibility(View.VISIBLE);
            retryText.setText("视频获取失败");
            retryButton.setText("重新获取");
        }
    }

    /**
     * Applies the starting danmu and mute state from the extras to the overlay, the player and the
     * two button icons.
     */
    private void refreshControlIcons() {
        if(!danmuEnabled){
            danmuButton.setImageResource(R.drawable.player_danmu_icon_close_full);
            danmakuView.hide();
        }else{
            danmuButton.setImageResource(R.drawable.player_danmu_icon_open_full);
            danmakuView.show();
        }
        mediaPlayer.setMute(muted);
        voiceButton.setImageResource(muted ? R.drawable.player_voice_icon_close_full : R.drawable.player_voice_icon_open_full);
    }

    private void startKeyboardListening() {
        // 监测软键盘弹开
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();

            }
        });
    }

    /**
     * The listener only uses onError and onInfo. The surface listener passes the GL surface to the
     * player when it is created and clears it when it is destroyed.
     */
    private void initPlayer() {
        mediaPlayer = new DYMediaPlayer();
        mediaPlayer.setListener(new MediaPlayerListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {

            }

            @Override
            public void onError(IMediaPlayer mp, int what, int extra) {
                // The panel is first set to the video-failure text, then replaced with the network
                // text when the device has no connection.
                hideLoading();
                showError(false);
                DyPlayerViewCallBackAgent.getInstance().onOpenFailed();
                if(!DYNetUtils.isConnected()){
                    showError(true);
                }
            }

            @Override
            public void onInfo(IMediaPlayer mp, int what, int extra) {
                // 3: 开始渲染
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    DyPlayerViewCallBackAgent.getInstance().onOpenSuccess();
                    hideLoading();
                }
                // 701: 开始缓冲，702: 缓冲结束
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    hideLoading();
                }

            }

            @Override
            public void onPrepared(IMediaPlayer mp) {

            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {

            }
        });
        playerView.setOnSurfaceAvailableListener(new OnSurfaceAvailableListener() {
            @Override
            public void onSurfaceHolderCreated(SurfaceHolder surfaceHolder) {

            }

            @Override
            public void onSurfaceHolderDestroyed(SurfaceHolder surfaceHolder) {

            }

            @Override
            public void onSurfaceCreated(Surface surface) {

            }

            @Override
            public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onGLSurfaceCreated(GLSurfaceTexture glSurfaceTexture) {
                // The player renders only after the view creates its GL surface, so opening before
                // this point gives no picture yet.
                mediaPlayer.setSurface(glSurfaceTexture);
            }

            @Override
            public void onGLSurfaceDestroyed(GLSurfaceTexture glSurfaceTexture) {
                if (mediaPlayer != null) {
                    // Clearing the surface stops the player from drawing into a destroyed surface.
                    mediaPlayer.setSurface((GLSurfaceTexture) null);
                }
            }
        });
    }

    /**
     * Builds the overlay config: right-to-left scrolling items are limited to three lines, with
     * faster scrolling and larger text. The view is then prepared with an empty parser.
     */
    private void initDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);

        // 获取弹幕实例
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, 3.0f).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(0);
        //解析弹幕
        danmakuParser = createDanmakuParser();
        danmakuView.setCallback(createDanmakuCallback());
        danmakuView.prepare(danmakuParser, danmakuContext);
        danmakuView.enableDanmakuDrawingCache(true);

    }

    private BaseDanmakuParser createDanmakuParser() {
        return new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }

    private DrawHandler.Callback createDanmakuCallback() {
        return new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // The view calls prepared once prepare() finishes; drawing starts only then.
                if (danmakuView != null) {
                    danmakuView.start();
                }
            }

            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku baseDanmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        };
    }

    /**
     * Defaults when an extra is missing: URL null (leads to the error path in onCreate), portrait
     * screen and video, voice on, danmu on, ids "0".
     */
    private void readExtras() {
        Intent up = getIntent();
        liveUrl = up.getStringExtra(KEY_LIVE_URL);
        landscape = up.getBooleanExtra(KEY_ORIENTATION, false);
        landscapeVideo = up.getBooleanExtra(KEY_ORIENTATION_VIDEO, false);
        muted = !up.getBooleanExtra(KEY_VOICE, true);
        danmuEnabled = up.getBooleanExtra(KEY_DANMU, true);
        cid = String.valueOf(up.getIntExtra(KEY_CID, 0));
        rid = String.valueOf(up.getIntExtra(KEY_RID, 0));
    }

    private void bindViews() {
        playerView =  findViewById(R.id.player);
        loadingImage =  findViewById(R.id.player_loading_anim);

        retryButton =  findViewById(R.id.player_retry_bt);
        retryContainer =  findViewById(R.id.player_retry_container);
        retryText =  findViewById(R.id.player_retry_text);
        danmakuView =  findViewById(R.id.danmakuView);

        controllerLayer =  findViewById(R.id.player_controller_layer);
        danmuInput =  findViewById(R.id.et_input_danmu);
        fullButton =  findViewById(R.id.player_full);
        danmuButton =  findViewById(R.id.player_danmu);
        voiceButton =  findViewById(R.id.player_voice);
        rootLayout =  findViewById(R.id.rootView);
        closeButton =  findViewById(R.id.player_close);


        // Caps the input at 50 characters; afterTextChanged warns once that limit is reached.
        danmuInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        danmuInput.addTextChangedListener(this);

        fullButton.setOnClickListener(this);
        danmuButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        danmuInput.setOnClickListener(this);
        //监听输入框事件
        danmuInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On send the keyboard is closed first. Then come the checks: not logged in goes
                // to checkLiveEntry, an empty bound phone or empty text shows a toast. Only text
                // that passes every check is sent and the field cleared.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    /*埋点数据上报*/
                    OneKeyDotUtils.reportRoomEvent("150J00202.1.1",cid,rid);
                    InputMethodUtils.hideSoftInput(PlayerActivity.this);

                    if(!UserInfoManager.getInstance().isLogin()){
                        checkLiveEntry();
                        // Returning true marks the action as handled even when nothing is sent.
                        return true;
                    }
                    String phone = UserInfoManager.getInstance().userBean.userPhone;
                    if (phone.equals("")) {
                        ToastUtils.showToast("请先绑定手机号");
                        return true;
                    }
                    String broadCastText = danmuInput.getText().toString();
                    if (TextUtils.isEmpty(broadCastText)) {
                        ToastUtils.showToast("请编辑弹幕后发送");
                        return true;
                    }
                    DanmuManager.getInstance().sendDanmu(broadCastText);
                    danmuInput.setText("");
                    return true;
                }
                return false;
            }
        });

        // In landscape the height fills the parent and the width (0, match-constraint) comes from
        // the ratio; portrait is the reverse. For example, a 1080-wide portrait screen with 16:9
        // video gives a 1080×607 player.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
        if (landscape) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = 0;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = 0;
        }
        if (landscapeVideo) {
            rootLayout.getViewWidget(playerView).setDimensionRatio("W,16:9");
            params.dimensionRatio = "16:9";
        } else {
            rootLayout.getViewWidget(playerView).setDimensionRatio("W,9:16");
            params.dimensionRatio = "9:16";
        }


        playerView.setLayoutParams(params);
    }

    /**
     * Turns off floating first. Without a login it only fetches the current user and toasts on
     * failure. With a login and ident_status other than "2" it shows the MAIN floating view and a
     * verification dialog. Otherwise a user without a room gets one applied for.
     */
    private void checkLiveEntry(){
        FloatUIManager.getInstance().setFloatingEnabled(false);
        if (!UserInfoManager.getInstance().isLogin()) {
            AuthUtil.fetchCurrentUser().subscribe(new APISubscriber<UserBean>() {
                @Override
                protected void onError(int code, String msg, Throwable t) {
                    ToastUtils.showToast("登录失败");
                }

                @Override
                public void onNext(UserBean userBean) {
                    Log.d(TAG, "onNext: " + userBean.toString());
                }

            });
        } else {//已经登录后
            if (!"2".equals(UserInfoManager.getInstance().userBean.ident_status)) {
                // Showing the MAIN tag goes through the main-thread scheduler, so it runs on the
                // UI thread.
                Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                    }
                });
                VerifyContainerFragment fragment = new VerifyContainerFragment();
                fragment.show(getFragmentManager(), "verifyContainerFragment");
            } else {
                /**
                 * 需要申请房间放在这里
                 */
                if (!UserInfoManager.getInstance().hasRoom()) {
                    // After the room request succeeds, flatMap chains a user-info fetch under the
                    // cached key. Only onCompleted switches the floating views, from USER to MAIN.
                    StartLivingHelper.applyForRoom("0", "0").flatMap(new Func1<Boolean, Observable<UserBean>>() {
                        @Override
                        public Observable<UserBean> call(Boolean aBoolean) {
                            String tempUserId = UserInfoManager.getInstance().getCacheKey();
                            return StartLivingHelper.getUserInfo(tempUserId);
                        }
                    }).subscribe(new APISubscriber<UserBean>() {
                        @Override
                        protected void onError(int code, String msg, Throwable t) {
                            LogUtil.debug("申请房间失败！");
                        }

                        @Override
                        public void onNext(UserBean userBean) {
                            LogUtil.debug("申请房间成功");
                        }

                        @Override
                        public void onCompleted() {
                            LogUtil.debug("现在还会进入onCompleted吗？");
                            FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.USER);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s. Once the text is at the 50-character cap, every further
        // change event shows the toast again.
        if(danmuInput.getText().length()>=50){
            ToastUtils.showToast("最长只能输入50字哦~");
        }
    }

    /**
     * Plain danmu are added without the level border.
     */
    @Override
    public void appendDanmu(CharSequence text) {
        addDanmaku(text, false);
    }

    @Override
    public void appendDanmu(CharSequence text, Boolean isLevel) {
        addDanmaku(text,isLevel);
    }

    @Override
    public void appendViolation() {

    }

    /**
     * Does nothing if the factory returns no item or the view is gone. Items are white 10dp
     * right-to-left scrollers timed 1200 ms past the view's current time, so they start shortly
     * after arrival. Level items also get a border color.
     */
    private void addDanmaku(CharSequence chars, Boolean isLevel) {
        BaseDanmaku danmu = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmu == null || danmakuView == null) {
            return;
        }
        danmu.text = chars;
        danmu.padding = 5;
        danmu.priority = 0;
        danmu.isLive = true;
        danmu.setTime(danmakuView.getCurrentTime() + 1200);
        danmu.textSize = DYDensityUtils.dip2px(10f);
        danmu.textColor = Color.WHITE;
        if (isLevel) {
            danmu.borderColor = Color.parseColor("#02ffff");
        }
        danmakuView.addDanmaku(danmu);
    }

    @Override
    public int getDanmuType() {
        return 2;
    }

    @Override
    protected void onPause() {
        // Detaching the observer while paused keeps keyboard reports from moving the controls of a
        // hidden screen; onResume attaches it again.
        super.onPause();
        keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer, danmu receiver, player and keyboard provider are released on every destroy.
        // The floating views are restored only when finish() set finishRequested.
        hideTimer.cancel();
        floatDanmuRcver.unbind();
        mediaPlayer.destroy();
        keyboardHeightProvider.close();
        if(finishRequested){
            // This shows the floating player view again and resumes it (resumePlayer starts the
            // player paused by the full-screen button), and also shows the MAIN floating view.
            FloatPlayerView floatPlayerView = (FloatPlayerView) FloatUIManager.getInstance().getOrCreateView(IFloatUI.FloatTag.PLAYER);
            floatPlayerView.setVisibility(View.VISIBLE);
            floatPlayerView.resumePlayer();
            FloatUIManager.getInstance().getOrCreateView(IFloatUI.FloatTag.MAIN).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Casts the image's drawable to AnimationDrawable, so the layout must give the loading image
     * an animation-list drawable.
     */
    public void showLoading(){
        if(loadingImage !=null){
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable)loadingImage.getDrawable()).start();
        }
    }

    public void hideLoading(){
        if(loadingImage !=null){
            loadingImage.setVisibility(View.GONE);
            ((AnimationDrawable)loadingImage.getDrawable()).stop();
        }
    }

    /**
     * Starts true because the layer is visible at launch and the hide timer is started in
     * onCreate.
     */
    private boolean controllerVisible = true;

    /**
     * A closed keyboard (height 0 or less) restarts the hide countdown and records that height as
     * the baseline. An open one cancels the countdown. Both cases mark the controls visible.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        Log.d(TAG, "onKeyboardHeightChanged: " + height);

        if(height<=0){
            keyboardVisible = false;
            keyboardOffset = height;
            controllerVisible = true;
            hideTimer.start();
        }else{
            keyboardVisible = true;
            controllerVisible = true;
            hideTimer.cancel();
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) controllerLayer.getLayoutParams();
        // Margin is height minus the closed baseline, clamped at 0. With a baseline of 0, an 800
        // px keyboard lifts the controls 800 px; on close the margin becomes 0 again.
        layoutParams.bottomMargin = Math.max(height - keyboardOffset, 0);
        controllerLayer.setLayoutParams(layoutParams);
    }

    /**
     * The flag is set after super.finish(), but onDestroy runs later, so it is already set when
     * onDestroy checks it.
     */
    @Override
    public void finish() {
        super.finish();
        finishRequested = true;
    }

    @Override
    public void onClick(View v) {
        // Full-screen and close act the same: notify the exit callback, report, and finish, which
        // later restores the floating player in onDestroy.
        if(v.getId() == R.id.player_full||v .getId() == R.id.player_close){
            /*回调，退出全屏*/
            DyPlayerViewCallBackAgent.getInstance().onExistFullScreen();
            /*埋点数据上报*/
            OneKeyDotUtils.reportRoomEventWithBName("150J00205.1.1","1",cid,rid);
            finish();
        }else if( v.getId() == R.id.player_danmu){
            /*埋点数据上报*/
            OneKeyDotUtils.reportRoomEventWithBName("150J00204.1.1",danmakuView.isShown()?"1":"0",cid,rid);
            //关闭|开启弹幕
            if(danmakuView.isShown()){
                danmuButton.setImageResource(R.drawable.player_danmu_icon_close_full);
                DyPlayerViewCallBackAgent.getInstance().onHideDanMu();
                danmakuView.hide();
                // The shared static callback from start is told the new danmu visibility.
                playerCallBack.onDanmuVisibilityChanged(false);

            }else{
                danmuButton.setImageResource(R.drawable.player_danmu_icon_open_full);
                DyPlayerViewCallBackAgent.getInstance().onShowDanMu();
                danmakuView.show();
                playerCallBack.onDanmuVisibilityChanged(true);
            }
        }else if( v.getId() == R.id.player_voice){
            /*埋点数据上报*/
            OneKeyDotUtils.reportRoomEventWithBName("150J00203.1.1",muted?"1":"0",cid,rid);
            //关闭|开启声音
            muted = !muted;
            mediaPlayer.setMute(muted);
            voiceButton.setImageResource(muted?R.drawable.player_voice_icon_close_full:R.drawable.player_voice_icon_open_full);
            playerCallBack.onVoiceChanged(!muted);

        }else if(v.getId() == R.id.player_retry_bt ){
            // Reopens the same liveUrl, hides the retry panel and shows the loading animation
            // until onInfo reports that rendering has started.
            mediaPlayer.openVideo(liveUrl);
            retryContainer.setVisibility(View.GONE);
            showLoading();
        }else if(v.getId() == R.id.et_input_danmu){
            /*埋点数据上报*/
            OneKeyDotUtils.reportRoomEvent("150J00201.1.1",cid,rid);
        }
    }
}
