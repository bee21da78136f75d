/*
 * Keeps one floating overlay on screen at a time: showTag looks up or builds the cached view for a
 * FloatTag, attaches it through FloatUtil with a WindowManager, resets it and reports an event.
 * While currentFloat is set, further showTag and showFeedback calls do nothing until
 * dismissCurrent or hideTag clears it. The player float is tracked apart through attachFloat,
 * detachFloat and the playerAttached flag, so it can stay up while other floats change. Live
 * actions such as mute, privacy mode and stopping the stream go to the ILiveServiceApi given to
 * setLiveService; before one is set, the queries answer false and the toggles do nothing.
 */
package com.evmeto.livesdk.floatUI;

import android.app.Application;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYKeyboardUtils;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;
import com.evmeto.livesdk.config.SdkConfig;
import com.evmeto.livesdk.config.UiConfigBuilder;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.floatUI.planB.CornerBackgroundSpan;
import com.evmeto.livesdk.floatUI.planB.FloatBaseView;
import com.evmeto.livesdk.floatUI.planB.FloatCloseConfirm;
import com.evmeto.livesdk.floatUI.planB.FloatEndView;
import com.evmeto.livesdk.floatUI.planB.FloatEntranceViewSmall;
import com.evmeto.livesdk.floatUI.planB.FloatEntranceViewVertical;
import com.evmeto.livesdk.floatUI.planB.FloatLivingView;
import com.evmeto.livesdk.floatUI.planB.FloatPlayerView;
import com.evmeto.livesdk.floatUI.planB.FloatUserView;
import com.evmeto.livesdk.floatUI.planB.FloatUtil;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.i.ILiveServiceApi;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;

public class FloatUIManager implements IFloatUI {

    private static FloatUIManager instance;

    private FloatUIManager() {
    }

    /**
     * The lock covers creation only. clearInstance clears the reference, so the next call builds a fresh
     * manager with no cached views.
     */
    public static FloatUIManager getInstance() {
        synchronized (FloatUIManager.class) {
            if (instance == null) {
                instance = new FloatUIManager();
            }
        }
        return instance;
    }

    /**
     * Drops only the singleton reference; views it still holds are not removed from their windows
     * here, so releaseViews or dismissCurrent has to run first for them to leave the screen.
     */
    public static void clearInstance() {
        instance = null;
    }


    /**
     * While non-null, showTag and showFeedback return without showing anything, so these two show
     * one float at a time.
     */
    private FloatBaseView currentFloat; // 当前展示的浮层

    private FloatEntranceViewVertical verticalEntrance;  // 竖屏入口

    private FloatEntranceViewSmall smallEntrance;

    private FloatUserView userView;

    private FloatLivingView livingView;

    private FloatEndView endView;

    private FloatCloseConfirm closeConfirm;

    private FloatPlayerView playerView; // 浮层播放器

    private ILiveServiceApi liveService;

    /**
     * Set by attachFloat and cleared by detachFloat for a FloatPlayerView; showTag reads it to add
     * the player again after a new float.
     */
    private boolean playerAttached = false;

    private boolean floatingEnabled = false;

    @Override
    public void appendDanmu(CharSequence content) {
        // Danmu that arrive while no living float exists are dropped, not queued.
        if (livingView == null) {
            return;
        }
        livingView.appendDanmu(content);
    }

    @Override
    public void showStartMessages() {
        if (livingView == null) {
            return;
        }
        String tipText = DYEnvConfig.appContext.getResources().getString(R.string.start_live_default_content);
        // Fills the resource text's format specifier, if any, with the current nickname.
        tipText = String.format(tipText, UserInfoManager.getInstance().getNickname());
        SpannableString messageText = new SpannableString(tipText);
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5d23")), 0, tipText.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        livingView.appendDanmu(messageText);

        //房间号
        String room_id = RoomInfoManager.getInstance().getRoomId();
        // The grey span is set before the room id is appended, and SPAN_EXCLUSIVE_EXCLUSIVE does
        // not grow over text added at its end, so the id keeps the TextView's default color.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("开播成功,斗鱼直播房间号:");
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), 0, stringBuilder.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(room_id);
        CornerBackgroundSpan bgSpan = new CornerBackgroundSpan("#ff5d23", "#ffffff", 200);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ToastUtils.showToast("房间号已复制");
                DYKeyboardUtils.copyToClipboard(DYEnvConfig.appContext, room_id);
            }
        };
        stringBuilder.append(" ");
        stringBuilder.append("复制");
        // The last two characters are the label just appended. With the 13-character prefix and a
        // room id "123456", the text is 22 characters long and both spans cover positions 20 to
        // 22, the label alone.
        stringBuilder.setSpan(bgSpan, stringBuilder.length() - 2, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tap works because DanmuAdapter gives each row LinkMovementMethod; the handler copies
        // the room id captured above and shows a toast.
        stringBuilder.setSpan(clickableSpan, stringBuilder.length() - 2, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        livingView.appendDanmu(stringBuilder);

    }

    @Override
    public void showTag(FloatTag tag) {
        // A request made here is dropped, not queued; the current float must be cleared first with
        // dismissCurrent or hideTag.
        if (currentFloat != null || isFilteredTag(tag)) {
            return;
        }
        currentFloat = getOrCreateView(tag);
        // Uses the view's stored WindowManager if it was shown before, otherwise the SDK
        // application's window service.
        WindowManager wm = getWindowManager(this.currentFloat);
        currentFloat.windowManager = wm;
        FloatUtil.attachView(currentFloat, wm);
        // Runs after the attach, so each showing starts from the view's reset state even though
        // the view object is cached.
        currentFloat.resetState();

        if (playerAttached) {
            if (playerView != null) {
                // Removing and adding the player again makes it the window added last, after the
                // new float.
                detachFloat(playerView);
                attachFloat(playerView);
            }
        }

        // Each tag with an event reports it on every showing; PLAYER reports nothing.
        if (tag == FloatTag.MAIN) { // 首页入口 ↓
            OneKeyDotUtils.reportEvent("150J001.3.1");
        } else if (tag == FloatTag.PLAYER) { // 播放器浮层 ↓

        } else if (tag == FloatTag.LIVING) { // 开播浮层 ↓
            OneKeyDotUtils.reportRoomEvent("150J006.3.1"
                    , RoomInfoManager.getInstance().getCateOneId()
                    , RoomInfoManager.getInstance().getRoomId());
        } else if (tag == FloatTag.USER) { // 用户中心浮层 ↓
            OneKeyDotUtils.reportEvent("150J005.2.1");
        }
    }

    private WindowManager getWindowManager(FloatBaseView baseView) {
        WindowManager windowManager = baseView.windowManager;
        if (windowManager != null) {
            return windowManager;
        }

        Application application = DouyuLiveSDK.getInstance().getApplication();
        if (application != null) {
            return (WindowManager) application.getSystemService(Application.WINDOW_SERVICE);
        }

        // Null when neither the view nor the SDK application supplies a window service.
        return null;
    }

    public void attachFloat(FloatBaseView baseView) {
        // Looked up once and stored on the view, so later attach and reattach calls reuse it.
        if (baseView.windowManager == null) {
            baseView.windowManager = getWindowManager(baseView);
        }
        FloatUtil.attachView(baseView, baseView.windowManager);
        if (baseView instanceof FloatPlayerView) {
            playerAttached = true;
        }

    }

    public void detachFloat(FloatBaseView baseView) {
        baseView.removeFromWindow();
        if (baseView instanceof FloatPlayerView) {
            playerAttached = false;
        }
    }

    @Override
    public void setHotDegree(String hotDegree) {
        if (livingView != null) {
            livingView.setHotDegree(hotDegree);
        }
    }

    @Override
    public void setSpeedText(String speed) {
        if (livingView != null) {
            livingView.setSpeedText(speed);
        }
    }

    @Override
    public void hideTag(FloatTag tag) {
        // Removes whatever float is current, whether or not it matches tag; the tag only picks
        // which cached view clearCachedView discards.
        dismissCurrent();

        // 清理view
        clearCachedView(tag);
    }

    /**
     * 回到主入口
     */
    public void returnMain() {
        // Entrances are refreshed before showTag so the main entrance is reset before it is
        // attached; showTag still returns early if another float is current.
        resetEntrances();
        showTag(FloatTag.MAIN);
    }

    /**
     * 关闭浮层播放器（同播放器的关闭按钮）
     */
    public void dismissPlayer() {
        if (playerView != null && playerView.getParent() != null) {
            // Goes through the close button's own click handler so closing here matches a user
            // tap; nothing happens while the player is not in a window.
            playerView.findViewById(R.id.player_close).performClick();
        }
    }

    public boolean hasVisibleView() {
        return currentFloat != null;
    }

    /**
     * 结束直播并移除当前浮层
     */
    public void stopFloating() {
        // endLive drops the reference to the living view, but that view stays current and attached
        // until dismissCurrent removes it, so this order still takes it off screen.
        endLive();
        setFloatingEnabled(false);
        dismissCurrent();
    }

    public void dismissCurrent() {
        if (currentFloat != null) {
            currentFloat.removeFromWindow();
            currentFloat = null;
        }
    }

    @Override
    public void setLiveService(ILiveServiceApi liveService) {
        this.liveService = liveService;
    }

    @Override
    public void togglePrivacyMode() {
        if (liveService == null) {
            return;
        }
        liveService.togglePrivacyMode();
    }

    @Override
    public void toggleMute() {
        if (liveService == null) {
            return;
        }
        if (liveService.isMuted()) {
            liveService.setMute(false);
        } else {
            liveService.setMute(true);
        }

    }

    @Override
    public void endLive() {
        // The SDK's end callback fires even when no live service is set; stopping the stream and
        // releasing the living view need one.
        DouyuLiveSDK.getInstance().callbackOnLiveEnd();
        if (liveService != null) {
            liveService.stop();

            if (livingView != null) {
                // Unbinding stops danmu for this view, and the next LIVING showing builds a new
                // FloatLivingView.
                livingView.unbindDanmuReceiver();
                livingView = null;
            }

        }
    }

    @Override
    public boolean isMuted() {
        if (null == liveService) {
            return false;
        }
        return liveService.isMuted();
    }

    @Override
    public boolean isPrivacyMode() {
        if (null == liveService) {
            return false;
        }
        return liveService.isPrivacyMode();
    }

    @Override
    public void resetEntranceStates() {
        // Both entrances only get resetState here, whereas resetEntrances calls refreshEntrance on
        // the vertical one.
        if (verticalEntrance != null) {
            verticalEntrance.resetState();
        }

        if (smallEntrance != null) {
            smallEntrance.resetState();
        }
    }

    @Override
    public boolean isLiveAndPushing() {
        if (liveService == null) {
            return false;
        }

        LogUtil.debug("recorder:" + liveService.isPushing() + " roomOpen:" + DouyuLiveSDK.getInstance().isLiving);
        // True only when the SDK marks the room open and the recorder is pushing.
        return DouyuLiveSDK.getInstance().isLiving && liveService.isPushing();
    }

    @Override
    public void reattachUserView() {
        reattachFloat(userView);
    }

    public void reattachFloat(FloatBaseView baseView) {
        if (baseView != null) {
            baseView.removeFromWindow();
            // A view that was never shown has no WindowManager yet, so it is only removed and not
            // attached again.
            if (baseView.windowManager != null) {
                FloatUtil.attachView(baseView, baseView.windowManager);
            }
        }
    }

    public void resetEntrances() {
        if (verticalEntrance != null) {
            verticalEntrance.refreshEntrance();
        }

        if (smallEntrance != null) {
            smallEntrance.resetState();
        }
    }

    @Override
    public void showFeedback(String title, LiveFeedbackBean data) {
        // Shows the end view directly, skipping the filter check, resetState and the player re-add
        // that showTag applies, and does nothing while another float is current.
        if (currentFloat != null) {
            return;
        }

        if (endView == null) {
            // Shares the cached END view with getOrCreateView, so hideTag with END also discards
            // the one built here.
            endView = new FloatEndView(DYEnvConfig.appContext);
        }
        endView.setEndingMsg(title);
        endView.setCloseInfo(data);

        currentFloat = endView;

        if (currentFloat.windowManager == null) {
            currentFloat.windowManager = getWindowManager(currentFloat);
        }
        FloatUtil.attachView(currentFloat, currentFloat.windowManager);

        OneKeyDotUtils.reportRoomEvent("150J007.3.1"
                , RoomInfoManager.getInstance().getCateOneId()
                , RoomInfoManager.getInstance().getRoomId());
    }

    @Override
    public void detachCurrentFloat() {
        // Removes the current float but keeps it as current, so reattachCurrentFloat can attach it
        // again. showTag stays blocked in the meantime.
        if (currentFloat != null) {
            currentFloat.removeFromWindow();
        }
    }

    @Override
    public void reattachCurrentFloat() {
        // Only a float that has been attached before has a WindowManager to attach with.
        if (currentFloat != null && currentFloat.windowManager != null) {
            FloatUtil.attachView(currentFloat, currentFloat.windowManager);
        }
    }

    public FloatBaseView getOrCreateView(FloatTag tag) {
        switch (tag) {
            case LIVING:
                if (livingView == null) {
                    livingView = new FloatLivingView(DYEnvConfig.appContext);
                }
                return livingView;
            case MAIN:
                // The window mode is read on each call, so a MAIN showing picks the vertical or
                // small entrance by the current option, and each keeps its own cached view.
                if (SdkConfig.getInstance().getUiOption().windowMode == UiConfigBuilder.WindowMode.MODE_BIG_WINDOW) {
                    if (verticalEntrance == null) {
                        verticalEntrance = new FloatEntranceViewVertical(DYEnvConfig.appContext);
                    }
                    return verticalEntrance;
                } else {
                    if (smallEntrance == null) {
                        smallEntrance = new FloatEntranceViewSmall(DYEnvConfig.appContext);
                    }
                    return smallEntrance;
                }
            case END:
                if (endView == null) {
                    endView = new FloatEndView(DYEnvConfig.appContext);
                }
                return endView;
            case USER:
                if (userView == null) {
                    userView = new FloatUserView(DYEnvConfig.appContext);
                }
                return userView;
            case ENDCONFIRM:
                if (closeConfirm == null) {
                    closeConfirm = new FloatCloseConfirm(DYEnvConfig.appContext);
                }
                return closeConfirm;
            case PLAYER:
                if (playerView == null) {
                    playerView = new FloatPlayerView(DYEnvConfig.appContext);
                }
                return playerView;
            default:
                // Tags without a case here get no view.
                return null;
        }
    }

    /**
     * Only END and ENDCONFIRM are dropped, so those two are built fresh on their next showing
     * while every other tag keeps its cached view and state.
     */
    private void clearCachedView(FloatTag tag) {
        switch (tag) {
            case END:
                if (endView != null) {
                    endView = null;
                }
                break;

            case ENDCONFIRM:
                if (closeConfirm != null) {
                    closeConfirm = null;
                }
                break;

            default:
                break;
        }
    }

    private boolean isFilteredTag(FloatTag tag) {
        // A tag is filtered only when the UI option turns windows off and the tag is in the
        // configured filter set; with windows on, every tag passes.
        return !(SdkConfig.getInstance().getUiOption().needWindow)
                && SdkConfig.getInstance().getFilterTags().contains(tag);
    }

    public boolean isFloatingEnabled() {
        return floatingEnabled;
    }

    /**
     * Only stored; stopFloating sets it false, and this class reads it nowhere but
     * isFloatingEnabled.
     */
    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
    }

    public void releaseViews() {
        // Each view is removed and its reference dropped only while it has a parent; a cached view
        // not in a window stays cached, and currentFloat stays set if its view is detached.
        if (currentFloat != null) {
            if (currentFloat.getParent() != null) {
                currentFloat.removeFromWindow();
                currentFloat = null;
            }
        }
        if (verticalEntrance != null) {
            if (verticalEntrance.getParent() != null) {
                verticalEntrance.removeFromWindow();
                verticalEntrance = null;
            }
        }

        if (smallEntrance != null) {
            if (smallEntrance.getParent() != null) {
                smallEntrance.removeFromWindow();
                smallEntrance = null;
            }
        }

        if (userView != null) {
            if (userView.getParent() != null) {
                userView.removeFromWindow();
                userView = null;
            }
        }

        if (livingView != null) {
            if (livingView.getParent() != null) {
                livingView.removeFromWindow();
                livingView = null;
            }
        }

        if (endView != null) {
            if (endView.getParent() != null) {
                endView.removeFromWindow();
                endView = null;
            }
        }

        if (closeConfirm != null) {
            if (closeConfirm.getParent() != null) {
                closeConfirm.removeFromWindow();
                closeConfirm = null;
            }
        }

        if (playerView != null) {
            if (playerView.getParent() != null) {
                playerView.removeFromWindow();
                playerView = null;
            }
        }



    }
}
