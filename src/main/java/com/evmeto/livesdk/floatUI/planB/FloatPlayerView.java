/*
 * Shows a floating live-stream player window with a scrolling danmu overlay, a controller layer
 * (close, danmu, voice, fullscreen and retry buttons) and a text input for sending danmu. openRoom
 * stores the room and channel, connects the shared DanmuManager, sizes the window through
 * applyLayout, then asks StartLivingHelper for the stream URL and opens it in the DYMediaPlayer.
 * mediaPlayer is created in onAttachedToWindow and destroyed in onDetachedFromWindow, so it is
 * null until the view is first attached; the GL surface callback reopens the stored liveUrl after
 * a detach. Player info events drive the loading animation, errors show the retry panel, and
 * incoming danmu arrive through the IDanmu.Callback methods. The view also serves as the
 * IPlayerCallBack handed to PlayerActivity, whose danmu and voice changes come back through
 * onDanmuVisibilityChanged and onVoiceChanged.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.player.IMediaPlayer;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.livesdk.PlayerActivity;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.danmu.DanmuManager;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.eventcallback.agent.DyPlayerViewCallBackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.IPlayerCallBack;
import com.evmeto.livesdk.i.IDanmu;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.InputMethodUtils;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.player.DYMediaPlayer;
import com.evmeto.sdk.player.listener.BaseSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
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

public class FloatPlayerView extends FloatBaseView implements IPlayerCallBack,
  IDanmuHepler, IDanmu.Callback {

  private static final String TAG = "FloatPlayerView";
  private PlayerView2 playerView;
  /**
   * Whether the danmu overlay is shown; it picks the danmu icon, is reported on each toggle and is
   * passed to PlayerActivity.
   */
  private boolean danmuOn = true;
  /**
   * Only selects the "_full" icon variants in the click handlers; resetPlayer sets it back to
   * false.
   */
  private boolean fullScreen = false;
  private boolean voiceOn = true;

  private ImageView closeButton;
  private ImageView danmuButton;
  private ImageView fullButton;
  private DYMediaPlayer mediaPlayer;
  private ConstraintLayout rootLayout;
  private boolean controllerVisible = true;
  /**
   * True when the stream is horizontal (the inverse of openRoom's isVertical); used for the aspect
   * ratio, for retry and for PlayerActivity.
   */
  private boolean landscapeVideo;
  private int channelId;
  private int roomId;
  private CountDownTimer hideTimer;
  private EditText danmuInput;
  /**
   * Set after the first touch shows the soft input, so later touches on the input are consumed
   * without asking for the keyboard again.
   */
  private boolean inputMethodShown;

  private DanmuManager danmuManager;
  private ImageView voiceButton;
  private ImageView loadingAnim;
  private FloatDanmuRcver danmuReceiver;
  private IPlayerCallBack callBack;

  private TextView retryButton;
  private LinearLayout retryContainer;
  private TextView retryText;
  private ConstraintLayout controllerLayer;
  private ImageView grayTop;
  private ImageView grayBottom;
  /**
   * Empty means no stream source is known yet; retry uses this to choose between fetching the
   * source again and reopening it, and resetPlayer clears it.
   */
  private String liveUrl = "";
  private DanmakuView danmakuView;
  private DanmakuContext danmakuContext;
  private BaseDanmakuParser danmakuParser;
  /**
   * Set on detach and cleared by openRoom; the surface-created callback uses it to decide whether
   * to reopen liveUrl.
   */
  private boolean detached = false;

  /**
   * Window size in pixels last chosen by applyLayout; updateSize falls back to these when not
   * fullscreen.
   */
  private int viewWidth = 0;
  private int viewHeight = 0;

  /**
   * Inflates the layout into this view and wires every child; the media player is not created here
   * but in onAttachedToWindow.
   */
  public FloatPlayerView(Context context) {
    super(context);
    LayoutInflater.from(getContext()).inflate(R.layout.layout_main_player_view, this);
    initViews();
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // Recomputes the window size for the new screen orientation while keeping the stream's aspect
    // ratio from landscapeVideo.
    applyLayout(FloatUtil.isLandscape(), landscapeVideo);
  }

  private void setRoomId(int roomId) {
    // The field must be set before bindDanmuManager because connectRoom reads roomId.
    this.roomId = roomId;
    bindDanmuManager();
  }

  private void initViews() {

    playerView = findViewById(R.id.player);
    closeButton = findViewById(R.id.player_close);
    danmuButton = findViewById(R.id.player_danmu);
    fullButton = findViewById(R.id.player_full);
    rootLayout = findViewById(R.id.rootView);
    danmuInput = findViewById(R.id.et_input_danmu);
    voiceButton = findViewById(R.id.player_voice);
    loadingAnim = findViewById(R.id.player_loading_anim);
    retryButton = findViewById(R.id.player_retry_bt);
    retryContainer = findViewById(R.id.player_retry_container);
    retryText = findViewById(R.id.player_retry_text);
    controllerLayer = findViewById(R.id.player_controller_layer);
    grayTop = findViewById(R.id.player_gray_top);
    grayBottom = findViewById(R.id.player_gray_bottom);
    // One-shot listener: on the first layout pass it binds a danmu receiver if the root is visible
    // and none exists yet, otherwise unbinds the current one; it then removes itself so later
    // layout passes do nothing.
    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (rootLayout.getVisibility() == View.VISIBLE) {
          if (danmuReceiver == null) {
            danmuReceiver = FloatDanmuRcver.bind(FloatPlayerView.this);
          }
        } else {
          danmuReceiver.unbind();
        }
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });

    initDanmaku();
    initListeners();
    // The loading animation runs until the player reports rendering start, and the controller
    // layer auto-hides after 5 seconds.
    showLoading();
    startHideTimer();
  }

  /**
   * Starts playback of a room; isVertical true selects a 9:16 player and false selects 16:9. Retry
   * calls it again with !landscapeVideo, which reproduces the original isVertical.
   */
  public void openRoom(int actualRoomId, int channelId, boolean isVertical,
    IPlayerCallBack playerCallBack) {
    detached = false;
    callBack = playerCallBack;
    // The landscape-video flag is kept for later layout passes, and the same value goes to
    // applyLayout as its landscape argument, where true selects 16:9.
    landscapeVideo = !isVertical;
    setRoomId(actualRoomId);
    this.channelId = channelId;
    applyLayout(FloatUtil.isLandscape(), !isVertical);
    // The gray bars are shown only when the screen's landscape state equals the landscape-video
    // flag just computed from isVertical.
    if (FloatUtil.isLandscape() == !isVertical) {
      grayTop.setVisibility(VISIBLE);
      grayBottom.setVisibility(VISIBLE);
    } else {
      grayTop.setVisibility(GONE);
      grayBottom.setVisibility(GONE);
    }

    // The request is asynchronous: on error the retry panel shows its network labels and the
    // failure goes to the callback agent; on success the URL is stored for retry and fullscreen,
    // then opened.
    StartLivingHelper.getVideoSrc(actualRoomId, new APISubscriber() {
      @Override
      protected void onError(int errorCode, String errorMessage, Throwable throwable) {
        retryButton.setVisibility(VISIBLE);
        DyPlayerViewCallBackAgent.getInstance().onOpenFailed();
        showError(true);

      }

      @Override
      public void onNext(Object o) {
        GetVideoSrcBean getVideoSrcBean = (GetVideoSrcBean) o;
        handleVideoSrc((getVideoSrcBean));
      }

      public void handleVideoSrc(GetVideoSrcBean getVideoSrcBean) {
        // An empty URL is ignored, which leaves the loading animation running and no retry panel
        // shown.
        if (TextUtils.isEmpty(getVideoSrcBean.liveUrl)) {
          return;
        }
        retryContainer.setVisibility(GONE);
        liveUrl = getVideoSrcBean.liveUrl;

        showLoading();

        // Uses whatever player the latest onAttachedToWindow created.
        mediaPlayer.openVideo(liveUrl);

      }
    });

  }

  /**
   * Both branches show the retry container; the flag only chooses which pair of labels it shows.
   */
  private void showError(boolean networkError) {
    if (networkError) {
      retryContainer.setVisibility(VISIBLE);
      retryText.setText("网络出现异常");
      retryButton.setText("刷新");
    } else {
      retryContainer.setVisibility(VISIBLE);
      retryText.setText("视频获取失败");
      retryButton.setText("重新获取");
    }

  }

  /**
   * Sets up right-to-left scrolling danmu with stroke style width 3, no duplicate merging, 1.2x
   * scroll speed and text size, at most 3 lines, no overlap and zero margin.
   */
  private void initDanmaku() {
    danmakuView = findViewById(R.id.danmakuView);
    HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
    maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3);

    HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
    overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
    danmakuContext = DanmakuContext.create();
    danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).
      setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
      .setScaleTextSize(1.2f)
      .setMaximumLines(maxLinesPair)
      .preventOverlapping(overlappingEnablePair).setDanmakuMargin(0);
    // The parser yields an empty collection, so the view starts blank and is filled only through
    // addDanmakuItem; drawing begins once the prepared callback fires.
    danmakuParser = getDanmakuJsonParser();
    danmakuView.setCallback(getDrawHandlerCallback());
    danmakuView.prepare(danmakuParser, danmakuContext);
    danmakuView.enableDanmakuDrawingCache(true);
  }


  /**
   * The cast requires the loading image's drawable to be an AnimationDrawable.
   */
  public void showLoading() {

    if (loadingAnim != null) {
      loadingAnim.setVisibility(VISIBLE);
      ((AnimationDrawable) loadingAnim.getDrawable()).start();
    }
  }

  /**
   * Also hides the retry panel, so a successful start after an error clears the error UI.
   */
  public void hideLoading() {
    retryContainer.setVisibility(GONE);
    if (loadingAnim != null) {
      loadingAnim.setVisibility(GONE);
      ((AnimationDrawable) loadingAnim.getDrawable()).stop();
    }
  }

  /**
   * Only prepared acts, starting drawing once prepare finishes; the other callbacks do nothing.
   */
  private DrawHandler.Callback getDrawHandlerCallback() {
    return new DrawHandler.Callback() {
      @Override
      public void prepared() {

        if (danmakuView != null) {
          danmakuView.start();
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

  }

  private BaseDanmakuParser getDanmakuJsonParser() {
    return new BaseDanmakuParser() {
      @Override
      protected IDanmakus parse() {
        return new Danmakus();
      }
    };
  }


  /**
   * DanmuManager is a shared instance; this view becomes its callback so received danmu reach
   * appendDanmu.
   */
  private void bindDanmuManager() {
    danmuManager = DanmuManager.getInstance();
    danmuManager.setCallback(this);
    danmuManager.connectRoom(roomId);
  }

  private void initListeners() {
    // Every touch is consumed; only the first one asks InputMethodUtils to give the floating
    // window focus and show the keyboard, using this window's manager and params.
    danmuInput.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!inputMethodShown) {
          InputMethodUtils
            .showSoftInputWithFocus(v, windowManager, layoutParams, FloatPlayerView.this);
          inputMethodShown = true;
        }
        return true;
      }
    });
    danmuInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Sending is refused with a toast when not logged in or when the text is empty; both cases
        // still return true so the action is consumed. After a send the input is cleared and the
        // window drops IME focus. Other actions return false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          if (!UserInfoManager.getInstance().isLogin()) {
            ToastUtils.showToast("请先登录后再发送消息");
            return true;
          }
          String text = danmuInput.getText().toString();

          if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast("请编辑弹幕后发送");
            return true;
          }
          danmuManager.sendDanmu(text);
          danmuInput.setText("");
          InputMethodUtils.disableImeFocus(windowManager, layoutParams, FloatPlayerView.this);
          return true;
        }
        return false;
      }
    });

    // A new surface goes straight to the player; after a detach, the previous player was
    // destroyed, so a non-playing player reopens the stored liveUrl. On destroy the player's
    // surface is cleared.
    playerView.setOnSurfaceAvailableListener(new BaseSurfaceAvailableListener() {
      @Override
      public void onGLSurfaceCreated(GLSurfaceTexture mGLSurfaceTexture) {
        mediaPlayer.setSurface(mGLSurfaceTexture);
        if (detached && !mediaPlayer.isPlaying()) {
          mediaPlayer.openVideo(liveUrl);
        }
      }

      @Override
      public void onGLSurfaceDestroyed(GLSurfaceTexture mGLSurfaceTexture) {
        if (mediaPlayer != null) {
          mediaPlayer.setSurface((GLSurfaceTexture) null);
        }
      }
    });

    danmuButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The reported value is the state before the toggle: "0" when turning danmu off and "1"
        // when turning it on.
        OneKeyDotUtils
          .reportRoomEventWithBName("150J00204.1.1", danmuOn ? "0" : "1",
            String.valueOf(channelId),
            String.valueOf(roomId));
        if (danmuOn) {
          danmuOn = false;
          danmuButton.setImageResource(
            fullScreen ? R.drawable.player_danmu_icon_close_full :
              R.drawable.player_danmu_icon_close);

          DyPlayerViewCallBackAgent.getInstance().onHideDanMu();
          danmakuView.hide();
        } else {
          danmuOn = true;
          danmuButton.setImageResource(
            fullScreen ? R.drawable.player_danmu_icon_open_full : R.drawable.player_danmu_icon_open);
          DyPlayerViewCallBackAgent.getInstance().onShowDanMu();
          danmakuView.show();
        }
      }
    });
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // resetPlayer destroys the player and clears liveUrl before the window is detached; then
        // the agent and the caller's callback are notified and the auto-hide timer stops.
        resetPlayer();
        FloatUIManager.getInstance().detachFloat(FloatPlayerView.this);
        DyPlayerViewCallBackAgent.getInstance().onClose();
        if (callBack != null) {
          callBack.onPlayerClosed();
        }
        cancelHideTimer();
      }
    });
    fullButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        DyPlayerViewCallBackAgent.getInstance().onEnterFullScreen();
        // Playback pauses and both floating views are hidden, then the current orientation,
        // landscape-video flag, voice and danmu state go to PlayerActivity with this view as its
        // callback.
        mediaPlayer.pause();
        setVisibility(GONE);
        FloatUIManager.getInstance().getOrCreateView(IFloatUI.FloatTag.MAIN).setVisibility(GONE);
        OneKeyDotUtils
          .reportRoomEventWithBName("150J00205.1.1", "0",
            String.valueOf(channelId),
            String.valueOf(roomId));
        // Orientation is read from the application context's configuration; the voice and danmu
        // flags pass the current toggles along.
        PlayerActivity.start(getContext(), liveUrl, channelId, roomId,
          DYEnvConfig.appContext.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE, landscapeVideo, voiceOn, danmuOn,
          FloatPlayerView.this);
      }
    });
    voiceButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // As with the danmu button, the reported value is the state before toggling; fullScreen
        // only picks the icon set and muting works the same either way.
        OneKeyDotUtils
          .reportRoomEventWithBName("150J00203.1.1", voiceOn ? "0" : "1",
            String.valueOf(channelId),
            String.valueOf(roomId));
        voiceOn = !voiceOn;
        if (fullScreen) {
          voiceButton
            .setImageResource(voiceOn ? R.drawable.player_voice_icon_open_full : R.drawable.player_voice_icon_close_full);
          mediaPlayer.setMute(!voiceOn);
        } else {
          voiceButton.setImageResource(voiceOn ? R.drawable.player_voice_icon_open
            : R.drawable.player_voice_icon_close);
          mediaPlayer.setMute(!voiceOn);
        }
      }
    });
    retryButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry reopens the last liveUrl received from openRoom, or requests the source again when
        // none was received.
        if (TextUtils.isEmpty(liveUrl)) {
          // Example: landscapeVideo true gives isVertical false, so the refetched stream keeps its
          // 16:9 layout.
          openRoom(roomId, channelId, !landscapeVideo, callBack);
        } else {
          mediaPlayer.openVideo(liveUrl);
        }
        retryContainer.setVisibility(GONE);
        showLoading();
      }
    });

  }

  /**
   * Only onError and onInfo act; the other player events are ignored.
   */
  private void initPlayer() {
    mediaPlayer.setListener(new MediaPlayerListener() {
      @Override
      public void onPrepared(IMediaPlayer iMediaPlayer) {

      }

      @Override
      public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

      }

      @Override
      public void onCompletion(IMediaPlayer iMediaPlayer) {

      }

      @Override
      public void onError(IMediaPlayer iMediaPlayer, int what, int extra) {

        // hideLoading runs first because it also hides the retry panel, which showError then
        // reveals; the non-network labels are replaced by the network ones when there is no
        // connection.
        hideLoading();
        showError(false);
        DyPlayerViewCallBackAgent.getInstance().onOpenFailed();
        if (!DYNetUtils.isNetworkConnected()) {
          showError(true);
        }
      }

      @Override
      public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

        // 3: video rendering started
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
          DyPlayerViewCallBackAgent.getInstance().onOpenSuccess();
          hideLoading();
        }
        // 701: buffering started, 702: buffering ended
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
          // Buffering start brings the loading animation back and buffering end hides it,
          // independent of the rendering-start check above.
          showLoading();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
          hideLoading();
        }

      }

      @Override
      public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

      }

      @Override
      public void onSeekComplete(IMediaPlayer iMediaPlayer) {

      }
    });
  }

  @Override
  public void onTap() {
    // Each tap flips the controller layer.
    toggleController();
  }

  /**
   * Showing the layer restarts the 5 second auto-hide; hiding it cancels the timer, so a layer
   * hidden by tap is not reopened by a pending timer. The timer's onFinish calls back here to hide
   * a visible layer.
   */
  private void toggleController() {
    controllerVisible = !controllerVisible;
    controllerLayer.setVisibility(controllerVisible ? VISIBLE : GONE);
    if (controllerVisible) {
      startHideTimer();
    } else {
      cancelHideTimer();
    }
  }


  private void cancelHideTimer() {

    if (hideTimer != null) {
      hideTimer.cancel();
    }
  }

  /**
   * One CountDownTimer is created lazily and reused; cancelling first makes each call restart the
   * full 5000 ms countdown. The interval equals the duration, so only onFinish matters.
   */
  private void startHideTimer() {
    cancelHideTimer();
    if (hideTimer == null) {
      hideTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
          toggleController();
        }
      };
    }
    hideTimer.start();
  }


  /**
   * Returns the controls to their windowed defaults with voice on, clears liveUrl so a later retry
   * fetches the source again, and destroys the player.
   */
  private void resetPlayer() {

    fullScreen = false;
    fullButton.setImageResource(R.drawable.player_full_screen_icon);
    danmuInput.setVisibility(GONE);
    retryContainer.setVisibility(GONE);
    voiceOn = true;
    voiceButton.setImageResource(R.drawable.player_voice_icon_open);
    hideLoading();
    liveUrl = "";
    mediaPlayer.destroy();
  }

  /**
   * In fullscreen the root params use MATCH_PARENT while updateViewSize gets the screen size;
   * otherwise both use the size applyLayout stored.
   */
  private void updateSize(boolean fullScreen) {
    int width = !fullScreen ? viewWidth : DYWindowUtils.getScreenWidth();
    int height = !fullScreen ? viewHeight : DYWindowUtils.getScreenHeight();

    ViewGroup.LayoutParams rootLayoutlayoutParams = rootLayout.getLayoutParams();
    rootLayoutlayoutParams.width = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : width;
    rootLayoutlayoutParams.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height;
    updateViewSize(width, height);
  }

  /**
   * Fullscreen uses the "_full" icons and 20dp right and bottom margins on the full, danmu and
   * voice buttons; windowed uses the plain icons and 10dp margins.
   */
  private void updateButtons(boolean fullScreen) {
    if (danmuOn) {
      danmuButton.setImageResource(fullScreen ? R.drawable.player_danmu_icon_open_full
        : R.drawable.player_danmu_icon_open);
    } else {
      danmuButton.setImageResource(fullScreen ? R.drawable.player_danmu_icon_close_full : R.drawable
        .player_danmu_icon_close);
    }

    if (fullScreen) {
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fullButton.getLayoutParams();
      params.rightMargin = DYDensityUtils.dip2px(20);
      params.bottomMargin = DYDensityUtils.dip2px(20);
      fullButton.setLayoutParams(params);

      ConstraintLayout.LayoutParams paramsDanmu = (ConstraintLayout.LayoutParams) danmuButton.getLayoutParams();
      paramsDanmu.rightMargin = DYDensityUtils.dip2px(20);
      paramsDanmu.bottomMargin = DYDensityUtils.dip2px(20);
      danmuButton.setLayoutParams(paramsDanmu);

      ConstraintLayout.LayoutParams paramsVoice = (ConstraintLayout.LayoutParams) voiceButton.getLayoutParams();
      paramsVoice.rightMargin = DYDensityUtils.dip2px(20);
      paramsVoice.bottomMargin = DYDensityUtils.dip2px(20);
      voiceButton.setLayoutParams(paramsVoice);
      voiceButton.setImageResource(voiceOn ? R.drawable.player_voice_icon_open_full
        : R.drawable.player_voice_icon_close_full);
    } else {
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fullButton.getLayoutParams();
      params.rightMargin = DYDensityUtils.dip2px(10);
      params.bottomMargin = DYDensityUtils.dip2px(10);
      fullButton.setLayoutParams(params);


      ConstraintLayout.LayoutParams paramsDanmu = (ConstraintLayout.LayoutParams) danmuButton.getLayoutParams();
      paramsDanmu.rightMargin = DYDensityUtils.dip2px(10);
      paramsDanmu.bottomMargin = DYDensityUtils.dip2px(10);
      danmuButton.setLayoutParams(paramsDanmu);

      ConstraintLayout.LayoutParams paramsVoice = (ConstraintLayout.LayoutParams) voiceButton.getLayoutParams();
      paramsVoice.rightMargin = DYDensityUtils.dip2px(10);
      paramsVoice.bottomMargin = DYDensityUtils.dip2px(10);
      voiceButton.setLayoutParams(paramsVoice);
      voiceButton
        .setImageResource(voiceOn ? R.drawable.player_voice_icon_open : R.drawable.player_voice_icon_close);
    }
  }

  /**
   * rotated (screen in landscape) gives a 240dp wide by 135dp tall window, otherwise 135dp by
   * 240dp. The player fills the window's height when rotated and its width otherwise, with the
   * other side resolved from the ratio. Example: portrait screen, landscape video: width 135dp,
   * height 135 * 9 / 16, about 76dp.
   */
  private void applyLayout(boolean rotated, boolean landscape) {
    int min = rotated ? DYDensityUtils.dip2px(240) : DYDensityUtils.dip2px(135);
    int max = rotated ? DYDensityUtils.dip2px(135) : DYDensityUtils.dip2px(240);
    viewWidth = min;
    viewHeight = max;

    ViewGroup.LayoutParams rootLayoutlayoutParams = rootLayout.getLayoutParams();
    rootLayoutlayoutParams.width = min;
    rootLayoutlayoutParams.height = max;
    updateViewSize(rootLayoutlayoutParams.width, rootLayoutlayoutParams.height);

    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
    // 设置最大化
    if (rotated) {
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      params.width = 0;
    } else {
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = 0;
    }
    // 设置宽高比
    if (landscape) {
      // The ratio is set both on the ConstraintLayout's widget and in the params so the current
      // and the next layout pass agree.
      rootLayout.getViewWidget(playerView).setDimensionRatio("W,16:9");
      params.dimensionRatio = "16:9";
    } else {
      rootLayout.getViewWidget(playerView).setDimensionRatio("W,9:16");
      params.dimensionRatio = "9:16";
    }

    playerView.setLayoutParams(params);
  }

  @Override
  public void appendDanmu(CharSequence text) {
    // Danmu from this overload are never marked VIP.
    addDanmakuItem(text, false);
  }

  @Override
  public void appendDanmu(CharSequence cs, Boolean isVIP) {
    addDanmakuItem(cs, isVIP);
  }

  /**
   * Each item is scheduled 1200 ms after the view's current time, drawn as 10sp white live text
   * with padding 5 and priority 0; VIP items get a border colour. If the factory returns null or
   * the view is missing, the item is dropped.
   */
  private void addDanmakuItem(CharSequence text, Boolean isVIP) {

    BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
    if (danmaku != null && danmakuView != null) {
      danmaku.text = text;
      danmaku.padding = 5;
      danmaku.priority = 0;
      danmaku.isLive = true;
      danmaku.setTime(danmakuView.getCurrentTime() + 1200);
      danmaku.textSize = DYDensityUtils.sp2px(10);
      danmaku.textColor = Color.WHITE;
      if (isVIP) {
        danmaku.borderColor = Color.parseColor("#02ffff");
      }
      danmakuView.addDanmaku(danmaku);
    }
  }

  @Override
  public void appendViolation() {

  }

  @Override
  public void onDanmuKeepLive(KeepLiveBean keepLiveBean) {

  }

  @Override
  public void onDanmuSuccess() {
  }

  @Override
  public void onDanmuError(String message) {

  }

  @Override
  public int getDanmuType() {
    return 2;
  }

  @Override
  public void onRSS(int rss) {

  }

  /**
   * Each attach creates a fresh player with listeners, binds a new danmu receiver and restarts the
   * auto-hide timer; the surface callback later gives the player its surface.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mediaPlayer = new DYMediaPlayer();
    initPlayer();
    danmuReceiver = FloatDanmuRcver.bind(this);
    startHideTimer();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detached = true;
    if (mediaPlayer != null) {
      mediaPlayer.destroy();
    }
    danmuReceiver.unbind();
  }

  /**
   * Restarts the player, for example after the fullscreen button paused it; mediaPlayer must
   * exist, so the view must have been attached.
   */
  public void resumePlayer() {

    mediaPlayer.start();

  }

  @Override
  public void onDanmuVisibilityChanged(boolean status) {

    this.danmuOn = status;

    danmuButton.setImageResource(
      danmuOn ? R.drawable.player_danmu_icon_open : R.drawable.player_danmu_icon_close);
    if (danmuOn) {
      danmakuView.show();
    } else {
      danmakuView.hide();
    }
  }

  @Override
  public void onVoiceChanged(boolean status) {
    this.voiceOn = status;
    voiceButton
      .setImageResource(voiceOn ? R.drawable.player_voice_icon_open : R.drawable.player_voice_icon_close);
    mediaPlayer.setMute(!voiceOn);
  }

  @Override
  public void onPlayerClosed() {

  }

  @Override
  public void resetState() {

  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);

  }

}
