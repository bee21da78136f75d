/*
 * A ConstraintLayout that plays a live room's stream and lays incoming chat messages over it as
 * right-to-left scrolling danmaku. startPlay fetches the stream URL for a room, opens it on the
 * DYMediaPlayer, then connects the shared DanmuManager, whose callbacks reach this view and feed
 * appendDanmu into the DanmakuView. The player only draws once PlayerView2 reports a GL surface,
 * which is then handed to it. Loading, retry and open results go to an optional
 * PlayerStatusController and to DyPlayerViewCallBackAgent. Tear-down is split: detaching from the
 * window releases the danmaku side, and only release() destroys the player.
 */
package com.evmeto.livesdk.view.dyplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.player.IMediaPlayer;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.danmu.DanmuManager;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.eventcallback.agent.DyPlayerViewCallBackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.planB.FloatDanmuRcver;
import com.evmeto.livesdk.floatUI.planB.IDanmuHepler;
import com.evmeto.livesdk.i.IDanmu;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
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
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * description: 基于 PlayerView2 的二次封装，带弹幕显示
 */

public class DyPlayerStatusView extends ConstraintLayout implements IDanmuHepler, IDanmu.Callback, PlayerStatusController {

    private static final String TAG = "DyPlayerStatusView";

    /**
     * 播放器
     */
    private PlayerView2 dyPlayer;

    /**
     * Created in initPlayer, given its render target in onGLSurfaceCreated, and freed only by
     * release(), not by detaching the view.
     */
    private DYMediaPlayer mediaPlayer;

    /**
     * 弹幕
     */
    private DanmakuView mDanmakuView;

    /**
     * The danmaku configuration, shared by prepare() and by addDanmaku, which uses its factory to
     * build each new item.
     */
    private DanmakuContext mContext;

    /**
     * Its parse() returns an empty Danmakus, so the view starts with nothing preloaded and every
     * item arrives live through addDanmaku.
     */
    private BaseDanmakuParser mParser;

    /**
     * 弹幕Service
     */
    private DanmuManager danmuManager;

    /**
     * Cleared by each startPlay call, set to true by onDanmuSuccess and back to false by
     * onDanmuError.
     */
    private boolean isDanmuConnect = false;

    /**
     * Bound to this view in the constructor and unbound in onDetachedFromWindow.
     */
    private FloatDanmuRcver mFloatDanmuRcver;

    /**
     * RoomItemInfoBean
     */
    private RoomItemInfoBean roomItemInfoBean;

    /**
     * Optional; while it is null, the hideLoadView, showLoading and showRetry calls below do
     * nothing.
     */
    private PlayerStatusController playerController;

    public DyPlayerStatusView(Context context) {
        this(context, null);
    }

    public DyPlayerStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initView, because findViewById needs the children, and
     * initDanmu and initPlayer dereference the views found there.
     */
    public DyPlayerStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_dy_player, this);
        initView();
        initDanmu();
        initPlayer();
        mFloatDanmuRcver = FloatDanmuRcver.bind(this);
    }

    private void initView() {
        dyPlayer = findViewById(R.id.dy_player_view);
        mDanmakuView = findViewById(R.id.danmakuView);
    }

    /**
     * 初始化弹幕控件
     */
    private void initDanmu() {
        /**
         * 设置最多显示行数
         */
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Scrolling right-to-left items are limited to three rows.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行

        /**
         * 设置是否禁止重叠
         */
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false); // 右到左滚动的弹幕
        /**
         * DanmakuContext
         */
        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(0);
        mParser = getDanmakuJsonParser();
        // The callback is set before prepare() because its prepared() method is what starts the
        // view; without it the prepared view would never run.
        mDanmakuView.setCallback(getDrawHandlerCallback());
        mDanmakuView.prepare(mParser, mContext);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * 初始化，设置view
     */
    private void initPlayer() {
        mediaPlayer = new DYMediaPlayer();
        mediaPlayer.setListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

            }

            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

            }

            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {

            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

            }

            @Override
            public void onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The controller first gets showRetry(false), and then, only when no network is
                // available, a second showRetry(true) that flags the failure as a network error.
                hideLoadView();
                showRetry(false);
                DyPlayerViewCallBackAgent.getInstance().onOpenFailed();
                if (!DYNetUtils.isNetworkAvailable()) {
                    showRetry(true);
                }
            }

            @Override
            public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The first rendered video frame is what counts as a successful open, not
                // onPrepared.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    DyPlayerViewCallBackAgent.getInstance().onOpenSuccess();
                    hideLoadView();
                }
                // Buffering start and end toggle the loading view, so a stall mid-stream shows the
                // spinner again until data resumes.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    hideLoadView();
                }
            }

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

            }
        });
        dyPlayer.setOnSurfaceAvailableListener(new OnSurfaceAvailableListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {

            }

            @Override
            public void onSurfaceHolderCreated(SurfaceHolder surfaceHolder) {

            }

            @Override
            public void onSurfaceHolderDestroyed(SurfaceHolder surfaceHolder) {

            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onGLSurfaceCreated(GLSurfaceTexture glSurfaceTexture) {
                OneKeyDotUtils.reportRoomEvent("150J002.3.1", OneKeyDotUtils.cateIdOf(roomItemInfoBean), OneKeyDotUtils.roomIdOf(roomItemInfoBean));
                // Video only appears after this call, whether openVideo ran before or after the
                // surface became available.
                mediaPlayer.setSurface(glSurfaceTexture);
            }

            @Override
            public void onGLSurfaceDestroyed(GLSurfaceTexture glSurfaceTexture) {
                // Clears the player's surface so it stops drawing into the GL texture that is
                // being destroyed.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface((GLSurfaceTexture) null);
                }
            }
        });
    }

    @Override
    public void hideLoadView() {
        if (playerController != null) {
            playerController.hideLoadView();
        }
    }

    @Override
    public void showLoading() {
        if (playerController != null) {
            playerController.showLoading();
        }
    }

    @Override
    public void showRetry(boolean isRetry) {
        if (playerController != null) {
            playerController.showRetry(isRetry);
        }
    }

    /**
     * 显示/隐藏弹幕
     */
    public void showDanmu(boolean isShow) {
        if (isShow) {
            mDanmakuView.show();
        } else {
            mDanmakuView.hide();
        }
        // Reports what isShown() reads after the change, not the requested flag: "1" when the
        // overlay is visible, "0" otherwise.
        OneKeyDotUtils.reportRoomEventWithBName("150J00204.1.1", mDanmakuView.isShown() ? "1" : "0", OneKeyDotUtils.cateIdOf(roomItemInfoBean), OneKeyDotUtils.roomIdOf(roomItemInfoBean));
    }

    /**
     * 控制静音
     *
     * @param muted true:静音。fasle:正常播放
     */
    public void setMute(boolean muted) {
        // Needs startPlay to have run first, since roomItemInfoBean is dereferenced directly here,
        // unlike the helper calls used elsewhere.
        mediaPlayer.setMute(muted);
        OneKeyDotUtils.reportRoomEventWithBName("150J00203.1.1", muted ? "1" : "0", String.valueOf(roomItemInfoBean.getCid1()), String.valueOf(roomItemInfoBean.getRid()));
    }

    /**
     * 发送弹幕
     */
    public void sendDanmu(String content) {
        // The event is reported on every attempt, before the checks. The checks then run in order
        // (login, bound phone, non-empty text), and each failing one returns early.
        OneKeyDotUtils.reportRoomEvent("150J00202.1.1", OneKeyDotUtils.cateIdOf(roomItemInfoBean), OneKeyDotUtils.roomIdOf(roomItemInfoBean));
        if (!UserInfoManager.getInstance().isLogin()) {
            showLoginStateWindow();
            return;
        }

        // An empty userPhone is taken to mean no phone number is bound.
        if (UserInfoManager.getInstance().userBean.userPhone.equals("")) {
            ToastUtils.showToast("请先绑定手机号");
            return;
        }

        // Null or empty content is refused here, so DanmuManager only ever gets text.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请编辑弹幕后发送");
            return;
        }

        DanmuManager.getInstance().sendDanmu(content);
    }

    /**
     * Stores the room for later reporting and clears the danmu-connected flag, then fetches the
     * stream address asynchronously; nothing plays until onNext arrives.
     */
    public void startPlay(RoomItemInfoBean roomItemInfo) {
        this.roomItemInfoBean = roomItemInfo;
        final int roomId = roomItemInfo.getRid();
        isDanmuConnect = false;
        StartLivingHelper.getVideoSrc(roomId, new APISubscriber<GetVideoSrcBean>() {
            @Override
            protected void onError(int errorCode, String msg, Throwable t) {
                // A failed address request reports an open failure and asks the controller for a
                // network-error retry view.
                DyPlayerViewCallBackAgent.getInstance().onOpenFailed();
                showRetry(true);
            }

            @Override
            public void onNext(GetVideoSrcBean getVideoSrcBean) {
                // An empty liveUrl returns silently: no loading view, no failure report and no
                // danmu connection.
                if (TextUtils.isEmpty(getVideoSrcBean.liveUrl)) {
                    return;
                }
                showLoading();
                mediaPlayer.openVideo(getVideoSrcBean.liveUrl);
                // The danmu link is opened only after a usable stream URL, so a room that cannot
                // play gets no chat connection.
                initDanmuService(roomId);
            }
        });
    }

    /**
     * 初始化弹幕Service
     */
    private void initDanmuService(int rid) {
        // DanmuManager is a shared instance; this view registers itself as its callback and then
        // joins the room.
        danmuManager = DanmuManager.getInstance();
        danmuManager.setCallback(this);
        danmuManager.connectRoom(rid);
    }

    /**
     * Maps straight to the player; the danmaku overlay keeps running.
     */
    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        mediaPlayer.start();
    }

    /**
     * Supplies the empty starting set for prepare(); live items are added later.
     */
    private BaseDanmakuParser getDanmakuJsonParser() {
        BaseDanmakuParser mParser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
        return mParser;
    }

    /**
     * Only prepared() does work: it starts the danmaku view once preparation finishes.
     */
    private DrawHandler.Callback getDrawHandlerCallback() {
        DrawHandler.Callback cb = new DrawHandler.Callback() {
            @Override
            public void prepared() {
                if (null != mDanmakuView) {
                    mDanmakuView.start();
                }
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        };
        return cb;
    }

    /**
     * May be called at any time; status changes before it is set are dropped.
     */
    public void setPlayerController(PlayerStatusController playerController) {
        this.playerController = playerController;
    }

    /**
     * Turns off floating UI, then handles the first unmet step: sign in, identity verification, or
     * applying for a room. From sendDanmu it is reached only when isLogin() was false, so that
     * path takes the first branch.
     */
    private void showLoginStateWindow() {
        FloatUIManager.getInstance().setFloatingEnabled(false);
        if (!UserInfoManager.getInstance().isLogin()) {
            AuthUtil.fetchCurrentUser().subscribe(new APISubscriber<UserBean>() {
                @Override
                public void onNext(UserBean userBean) {
                    Log.d(TAG, "onNext: " + userBean.toString());
                }

                @Override
                protected void onError(int errorCode, String msg, Throwable t) {
                    ToastUtils.showToast("登录失败");
                }
            });
        } else if (!"2".equals(UserInfoManager.getInstance().userBean.ident_status)) {
            // Hiding the main floating tag is posted to the main thread before the verification
            // screen opens.
            Observable.just(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                        }
                    });
            VerifyContainerActivity.launch();
        } else if (!UserInfoManager.getInstance().hasRoom()) {
            // Applies for a room and, once that succeeds, reloads the user with the cached key so
            // the new room state is picked up.
            StartLivingHelper.applyForRoom("0", "0")
                    .flatMap(new Func1<Boolean, Observable<UserBean>>() {
                        @Override
                        public Observable<UserBean> call(Boolean o) {
                            return StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey());
                        }
                    }).subscribe(new APISubscriber<UserBean>() {
                @Override
                public void onNext(UserBean userBean) {
                    LogUtil.error("申请房间成功");
                }

                @Override
                protected void onError(int errorCode, String msg, Throwable t) {
                    LogUtil.error("申请房间失败！");
                }

                @Override
                public void onCompleted() {
                    LogUtil.error("现在还会进入onCompleted吗？");
                    // Once the room application and user refresh complete, the main floating tag
                    // is swapped for the user tag.
                    FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                    FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.USER);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The danmu link, receiver and danmaku view are torn down here; the media player is freed
        // only by release().
        mFloatDanmuRcver.unbind();
        if (mDanmakuView != null) {
            mDanmakuView.release();
        }
        if (danmuManager != null) {
            danmuManager.disconnect();
        }
    }

    @Override
    public void onRSS(int rss) {

    }

    @Override
    public void onDanmuKeepLive(KeepLiveBean keepLiveBean) {

    }

    @Override
    public void appendDanmu(CharSequence content) {
        // Items from others arrive here with no self flag and are drawn without a border.
        addDanmaku(content, false);
    }

    @Override
    public void appendDanmu(CharSequence content, Boolean isSelf) {
        addDanmaku(content, isSelf);
    }

    private void addDanmaku(CharSequence content, Boolean isSelf) {
        // Each incoming message becomes a right-to-left scrolling item; if the factory returns
        // null or the view is gone, the message is dropped.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 0;
        // Marked as live so it is treated as a real-time item rather than one from a timed list.
        danmaku.isLive = true;
        // Scheduled 1200 ms after the view's current time; for example, a message that arrives at
        // 5000 ms is set to 6200 ms.
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        // Text size is 10 dp converted to pixels for the current screen density.
        danmaku.textSize = DYDensityUtils.dpToPx(10.0F);
        danmaku.textColor = Color.WHITE;
        // isSelf is a Boolean that is unboxed here; the one-argument appendDanmu passes false.
        if (isSelf) {
            // The viewer's own messages get a cyan border so they stand out from the white text of
            // others.
            danmaku.borderColor = Color.parseColor("#02ffff");
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    @Override
    public void onDanmuError(String errorMsg) {
        // Only the connection flag changes; a danmu error does not reach the controller or stop
        // playback.
        isDanmuConnect = false;
    }

    @Override
    public void onDanmuSuccess() {
        isDanmuConnect = true;
    }

    @Override
    public void appendViolation() {

    }

    @Override
    public int getDanmuType() {
        return 2;
    }

    public void release() {
        // Destroys the player; this is separate from onDetachedFromWindow, so the owner must call
        // it to free the player.
        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }
    }

}
