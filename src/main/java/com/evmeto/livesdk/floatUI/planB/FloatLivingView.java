/*
 * Runs the floating window shown during a live broadcast. It holds a header row with the speed
 * text and the hot-degree value, an avatar whose plus icon opens a circular function box (close,
 * mute, pause, user centre) through BoxAnimator, and a danmu list that can be collapsed or
 * expanded. Four flags, expanded, hidden, violationShowing and boxOpened, decide which height is
 * passed to updateViewSize: livingViewMaxHeight, livingMenuRadius or livingViewHeadBoxLength.
 * Messages, hot degree and speed text arrive through methods that post to the views' queues.
 * unbindDanmuReceiver releases the receiver bound in the constructor and nulls the adapter.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.eventcallback.agent.DyAnchorStateCallbackAgent;
import com.evmeto.livesdk.floatUI.DanmuAdapter;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.animator.BoxAnimator;
import com.evmeto.livesdk.floatUI.animator.OnBoxAnimator;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.TempUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 直播中悬浮窗主界面
 */
public class FloatLivingView extends FloatBaseView implements View.OnTouchListener, IDanmuHepler {

    // 单行弹幕区域的高度
    public static int singleLineDanmuAreaHeight = DYEnvConfig.appContext.getResources().getDimensionPixelSize(R.dimen.single_line_danmu_area_height);
    // 多行弹幕区域的高度
    public static int multiLineDanmuAreaHeight = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.multi_line_danmu_area_height);
    // 展开状态下真个悬浮窗的高度
    public static int livingViewMaxHeight = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.living_view_max_height);
    //展开状态下悬浮窗的宽度
    public static int livingViewMaxWidth = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.living_view_max_width);
    //头像盒子的边长
    public static int livingViewHeadBoxLength = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.living_view_head_box_length);
    /**
     * Radius of the function menu circle. It is used as the danmu parent height and the window
     * height while the box is open and the message list is collapsed.
     */
    public static int livingMenuRadius = DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.living_menu_rasdius);
    View contentView;
    //消息高度是否展开
    private boolean expanded = false;
    //自己是否隐藏
    private boolean hidden = false;
    //是否有违规信息正在展示
    private boolean violationShowing = false;
    //是否展开了功能区
    private boolean boxOpened = false;
    //头像点击的最后点击事件，为了支持双击隐藏悬浮球
    private long lastClickTime = 0;
    //用户手动向上滑动了数据
    private boolean scrolledUp = false;
    /**
     * Bound in the constructor and unbound only in unbindDanmuReceiver.
     */
    private FloatDanmuRcver danmuReceiver;

    TextView speedText;// 顶部左边的文本
    TextView hotDegreeText;// 顶部右边的文本！显示直播间热度值
    ImageView pauseIcon;// 中间的暂停图标！
    SimpleDraweeView userHeaderView;// 头像
    ImageView avatarPlusIcon;// 加号图标！

    RelativeLayout danmuParent; //弹幕父视图

    RecyclerView danmuList;             //弹幕列表
    DanmuAdapter danmuAdapter;          //弹幕列表适配器

    /**
     * Arrow that toggles the message list. It is rotated 0→180 on expand and 180→360 on collapse,
     * and fillAfter keeps the final angle between toggles.
     */
    ImageView expandButton;
    ImageView userCenterButton;     //个人中心按钮
    ImageView voiceButton;          //用户点击静音的view
    ImageView pauseButton;          //直播暂停View
    ImageView closeButton;          // 关闭直播

    OnBoxAnimator boxAnimator;          //功能区域打开关闭动画
    View violationLayout;               //用户展示违规信息的view
    TextView newInfoTip;              //用户主动滚动屏幕时，有新消息

    /**
     * Binds the danmu receiver, inflates the layout, wires a listener on each child control,
     * builds the BoxAnimator over the four function buttons, and finally loads the anchor avatar.
     */
    public FloatLivingView(Context context) {
        super(context);
        // Touches on the whole window go through onTouch below, which runs the edge-hide check on
        // ACTION_UP before handing the event to the base class.
        setOnTouchListener(this);
        danmuReceiver = FloatDanmuRcver.bind(this);

        // Inflating with this as the root attaches the layout directly to this view. Every lookup
        // below uses this local variable.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_floating_main2, this);

        speedText = contentView.findViewById(R.id.tv_speed);
        hotDegreeText = contentView.findViewById(R.id.hotDegree);
        pauseIcon = contentView.findViewById(R.id.icon_Pause);
        userHeaderView = contentView.findViewById(R.id.img_userHeader);
        userHeaderView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A second ACTION_DOWN within 300 ms of the last one counts as a double tap
                    // and triggers the pause button. pauseIcon is set from isPrivacyMode() before
                    // that click runs.
                    if (System.currentTimeMillis() - lastClickTime < 300) {
                        LogUtil.debug("双击了隐藏悬浮球");
                        pauseIcon.setVisibility(FloatUIManager.getInstance().isPrivacyMode() ? View.GONE : View.VISIBLE);
                        pauseButton.performClick();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                // Returning false leaves the touch unconsumed, so the rest of the window's touch
                // handling still receives it.
                return false;
            }
        });
        avatarPlusIcon = contentView.findViewById(R.id.iv_avatar_plus);
        // Sharing this view's touch listener means a release on the plus icon also runs the
        // edge-hide check in onTouch.
        avatarPlusIcon.setOnTouchListener(this);
        avatarPlusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boxOpened) {
                    boxAnimator.collapse(300);
                } else {
                    boxAnimator.expand(300);
                }
                // boxOpened is read back from the animator rather than negated, so it matches
                // whatever state the animator reports after the call.
                boxOpened = boxAnimator.isExpanded();
                OneKeyDotUtils.reportRoomEvent("150J00601.1.1", RoomInfoManager.getInstance().getCateId(), RoomInfoManager.getInstance().getRoomId());
            }
        });

        danmuParent = contentView.findViewById(R.id.danmu_parent);

        danmuList = contentView.findViewById(R.id.danmuList);
        danmuAdapter = new DanmuAdapter();
        danmuList.setLayoutManager(new LinearLayoutManager(DYEnvConfig.appContext));
        danmuList.setAdapter(danmuAdapter);
        danmuList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The new-message tip is hidden only when scrolling stops, the last item is fully
                // visible, and the latest scroll step had positive dy.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrolledUp) {
                    // 用户手指触过了最底部了
                    newInfoTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records only the direction of the most recent scroll step. Positive dy sets the
                // flag, and zero or negative dy clears it.
                if (dy > 0) {
                    scrolledUp = true;
                } else {
                    scrolledUp = false;
                }
            }

        });
        expandButton = contentView.findViewById(R.id.explanded);
        expandButton.setOnTouchListener(this);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapseView();
                } else {
                    expandView();
                }
            }
        });
        userCenterButton = contentView.findViewById(R.id.userCenter);
        userCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the living window to the user window through FloatUIManager tags.
                // The living tag is hidden before the user tag is shown.
                FloatUIManager.getInstance().setFloatingEnabled(true);
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.LIVING);
                FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.USER);
                OneKeyDotUtils.reportRoomEvent("150J00602.1.1", RoomInfoManager.getInstance().getCateId(), RoomInfoManager.getInstance().getRoomId());
            }
        });
        voiceButton = contentView.findViewById(R.id.setVoice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean muted;  // 当前 静音/非静音 状态
                // toggleMute() runs first. The callback and the branch below both read isMuted()
                // after it, so they always report the same mute state.
                FloatUIManager.getInstance().toggleMute();
                DyAnchorStateCallbackAgent.getInstance().onAnchorMute(FloatUIManager.getInstance().isMuted());
                if (FloatUIManager.getInstance().isMuted()) {
                    muted = true;
                    // 已静音
                    speedText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_little_mute), null, null, null);
                    // Six pixels of padding between the small mute icon and the speed text.
                    speedText.setCompoundDrawablePadding(6);
                    voiceButton.setImageResource(R.drawable.icon_voice_off);
                    ToastUtils.showToast("已静音，水友听不见声音");
                } else {
                    muted = false;
                    // 已取消静音
                    speedText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    voiceButton.setImageResource(R.drawable.icon_voice_on);
                    ToastUtils.showToast("已取消静音，水友可以听见声音了");
                }
                // The reported value is "0" when the stream is now muted and "1" when sound is
                // back on.
                OneKeyDotUtils.reportRoomEventWithBName("150J00603.1.1", muted ? "0" : "1", RoomInfoManager.getInstance().getCateId(), RoomInfoManager.getInstance().getRoomId());
            }
        });
        pauseButton = contentView.findViewById(R.id.paseLive);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean paused;  // 当前 画面暂停/恢复 状态
                // isPrivacyMode() is read before togglePrivacyMode(). True means the stream is
                // paused now, so this click resumes it.
                if (FloatUIManager.getInstance().isPrivacyMode()) {
                    paused = false;
                    // 画面已恢复
                    speedText.setText("");
                    speedText.setTextColor(Color.parseColor("#ffffff"));
                    // While the stream is live again, the button shows the icon_living_off
                    // drawable. While it is paused, it shows icon_living_on.
                    pauseButton.setImageResource(R.drawable.icon_living_off);
                    ToastUtils.showToast("直播已恢复");
                } else {
                    paused = true;
                    // 画面已暂停
                    speedText.setText("已暂停直播，水友无法收到直播画面和声音");
                    speedText.setTextColor(Color.parseColor("#ff5d23"));
                    pauseButton.setImageResource(R.drawable.icon_living_on);
                    ToastUtils.showToast("直播已暂停");
                }
                // 直播间通知暂停/resume
                DyAnchorStateCallbackAgent.getInstance().onAnchorPause(!FloatUIManager.getInstance().isPrivacyMode());
                FloatUIManager.getInstance().togglePrivacyMode();
                OneKeyDotUtils.reportRoomEventWithBName("150J00604.1.1", paused ? "0" : "1", RoomInfoManager.getInstance().getCateId(), RoomInfoManager.getInstance().getRoomId());
            }
        });
        closeButton = contentView.findViewById(R.id.closeLive);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 弹框
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.LIVING);
                FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.ENDCONFIRM);
                OneKeyDotUtils.reportRoomEvent("150J00605.1.1", RoomInfoManager.getInstance().getCateId(), RoomInfoManager.getInstance().getRoomId());
            }
        });
        // The callback resizes only while the message list is collapsed. An expanded list already
        // holds livingViewMaxHeight, which covers the menu.
        boxAnimator = new BoxAnimator(closeButton, voiceButton, pauseButton,
                userCenterButton, new BoxAnimator.Callback() {
            @Override
            public void onExpandChanged(boolean expanded) {
                if (expanded) {
                    //功能区展开了
                    if (!FloatLivingView.this.expanded) {//消息列表未展开
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) danmuParent.getLayoutParams();
                        params.height = livingMenuRadius;  // 消息列表高度重置为功能区圆的半径
                        danmuParent.setLayoutParams(params);
                        // UNCHANGED_SIZE is passed for the width, so only the window height
                        // follows the new danmu parent height.
                        updateViewSize(UNCHANGED_SIZE, livingMenuRadius);
                    }
                } else {
                    //功能区收起了
                    if (!FloatLivingView.this.expanded) {//消息列表未展开
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) danmuParent.getLayoutParams();
                        params.height = livingViewHeadBoxLength;  // 消息列表高度重置为头像框的大小
                        danmuParent.setLayoutParams(params);
                        updateViewSize(UNCHANGED_SIZE, livingViewHeadBoxLength);
                    }
                }
            }

            @Override
            public void onToggleStarted(boolean expanding) {
            }
        });
        violationLayout = contentView.findViewById(R.id.violation_layout);
        // With this touch listener, releasing on the confirm button goes through onTouch, which
        // skips edge hiding while violationShowing is still true.
        violationLayout.findViewById(R.id.violation_yes).setOnTouchListener(this);
        violationLayout.findViewById(R.id.violation_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("click确定触发了？");
                violationLayout.setVisibility(View.GONE);
                violationShowing = false;
            }
        });
        newInfoTip = contentView.findViewById(R.id.newInfoTip);
        newInfoTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the newest item and hides the tip at once, without waiting for the
                // scroll-state check in the scroll listener.
                danmuList.smoothScrollToPosition(danmuAdapter.getItemCount() - 1);
                newInfoTip.setVisibility(View.GONE);
            }
        });
        // 显示主播头像
        updateAvatar(true);
    }

    /**
     * 更新直播间左上角文本
     */
    public void setSpeedText(String speedStr) {
        // While isPrivacyMode() is true, updates are dropped, so the text the pause button set
        // stays on screen.
        if (FloatUIManager.getInstance().isPrivacyMode()) {
            return;
        }
        // Posting lets callers update the text from any thread, and setText runs on the view's
        // queue.
        speedText.post(new Runnable() {
            @Override
            public void run() {
                speedText.setText(speedStr);
            }
        });
    }

    /**
     * 更新主播头像
     *
     * @param isHasHead 是否显示主播头像和加号按钮
     */
    public void updateAvatar(boolean isHasHead) {
        // True loads the anchor avatar URI from UserInfoManager into the Fresco view and shows the
        // plus icon. False swaps in the hide drawable and hides the plus icon, so the box cannot
        // be opened from there.
        if (isHasHead) {
            avatarPlusIcon.setVisibility(View.VISIBLE);
            userHeaderView.setImageURI(Uri.parse(UserInfoManager.getInstance().getAvatar()));
        } else {
            avatarPlusIcon.setVisibility(View.GONE);
            userHeaderView.setImageResource(R.drawable.floating_box_hide);
        }
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies layout after a configuration change, choosing one state in priority order:
        // hidden, violation, open box, expanded list. Only the first match runs. For example, a
        // hidden window with its box open is just hidden again.
        if (hidden) {
            hideFloat();
        } else if (violationShowing) {
            appendViolation();
        } else if (boxOpened) {
            if (boxAnimator != null) {
                boxAnimator.expand(300);
            }
        } else if (expanded) {
            expandView();
        }
    }

    /**
     * Adds the message on the view's queue, then either shows the new-message tip, smooth-scrolls
     * to the bottom, or jumps to the bottom. The choice depends on expanded and on the list's
     * scroll position.
     */
    @Override
    public void appendDanmu(final CharSequence message) {
        //在最后添加弹幕
        this.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is null after unbindDanmuReceiver, so runnables still queued at that
                // point are dropped.
                if (danmuAdapter == null) return;
                danmuAdapter.addMessage(message);
                if (expanded) {
                    //已展开
                    if (danmuList.canScrollVertically(1)) {
                        //列表未在底部，提示用户有新消息
                        newInfoTip.setText("底部有新消息");
                        newInfoTip.setVisibility(View.VISIBLE);
                    } else {
                        //已在底部，滚动到最新消息
                        danmuList.smoothScrollToPosition(danmuAdapter.getItemCount() - 1);
                    }
                } else {
                    //收起状态下直接跳到最新消息
                    danmuList.scrollToPosition(danmuAdapter.getItemCount() - 1);
                }
            }
        });
    }

    @Override
    public void appendDanmu(CharSequence message, Boolean needAt) {
        // needAt is ignored, and the message is appended the same way as the one-argument form.
        appendDanmu(message);
    }

    private void expandView() {
        // The flag is set first, so appendDanmu and onConfigurationChanged see the expanded state
        // while the 200 ms animations run.
        expanded = true;
        danmuList.clearAnimation();
        expandButton.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        expandButton.startAnimation(rotateAnimation);

        // Each frame sets the final heights rather than interpolating, so the list reaches full
        // size on the first frame. The animation mainly times the end callback.
        Animation expandViewAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // 高度立即展开到最大
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) danmuParent.getLayoutParams();
                params.height = livingViewMaxHeight;
                danmuParent.setLayoutParams(params);

                // 设置弹幕消息的高度为多行高度
                RelativeLayout.LayoutParams danmuParams = (RelativeLayout.LayoutParams) danmuList.getLayoutParams();
                danmuParams.height = multiLineDanmuAreaHeight;
                danmuList.setLayoutParams(danmuParams);
            }
        };
        expandViewAnimation.setDuration(200);
        expandViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The window grows to livingViewMaxHeight as the animation starts, before any
                // frame enlarges the danmu parent.
                updateViewSize(UNCHANGED_SIZE, livingViewMaxHeight);
            }

            @Override
            public void onAnimationEnd(Animation animation) {//滚动到最新消息
                int lastItemPosition = danmuAdapter.getItemCount();
                // Scrolls only when the adapter has items, because position -1 would be passed for
                // an empty list.
                if (lastItemPosition > 0) {
                    danmuList.smoothScrollToPosition(lastItemPosition - 1);
                }
                lastItemPosition = danmuAdapter.getItemCount();
                if (lastItemPosition > 0) {
                    danmuList.smoothScrollToPosition(lastItemPosition - 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        danmuList.startAnimation(expandViewAnimation);
    }

    private void collapseView() {
        // Clearing the flag first lets the end callback and appendDanmu treat the list as
        // collapsed while it shrinks.
        expanded = false;
        danmuList.clearAnimation();
        expandButton.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(180, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        expandButton.startAnimation(rotateAnimation);

        Animation collapseViewAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) danmuList.getLayoutParams();
                // The height shrinks with interpolatedTime from the expanded
                // multiLineDanmuAreaHeight at 0 to singleLineDanmuAreaHeight at 1.
                params.height = (int) (multiLineDanmuAreaHeight - (multiLineDanmuAreaHeight - singleLineDanmuAreaHeight) * interpolatedTime);
                danmuList.setLayoutParams(params);
            }
        };
        collapseViewAnimation.setDuration(200);
        collapseViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window shrinks only after the list has finished shrinking. The new height is
                // the menu radius if the box is open, otherwise the head box length, matching the
                // sizes in the BoxAnimator callback.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) danmuParent.getLayoutParams();
                if (boxOpened) {//给功能区留足位置
                    params.height = livingMenuRadius;
                    updateViewSize(UNCHANGED_SIZE, livingMenuRadius);
                } else {
                    params.height = livingViewHeadBoxLength;
                    updateViewSize(UNCHANGED_SIZE, livingViewHeadBoxLength);
                }
                danmuParent.setLayoutParams(params);
                // Skipped on an empty list, so no scroll to position -1 is requested.
                if (danmuAdapter.getItemCount() > 0) {
                    danmuList.smoothScrollToPosition(danmuAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        danmuList.startAnimation(collapseViewAnimation);
    }

    /**
     * 热度更新
     */
    public void setHotDegree(final String hostDegree) {
        // The value is formatted by TempUtil.formatCount and set on the view's queue. Nothing
        // happens if the text view is absent.
        if (hotDegreeText != null) {
            hotDegreeText.post(new Runnable() {
                @Override
                public void run() {
                    hotDegreeText.setText(TempUtil.formatCount(hostDegree));
                }
            });
        }
    }

    @Override
    public void appendViolation() {
        // Showing a violation restores a hidden window and expands the list before making the
        // layout visible. Setting violationShowing makes onTouch skip edge hiding and makes
        // onConfigurationChanged reapply the violation.
        violationLayout.post(new Runnable() {
            @Override
            public void run() {
                if (hidden) {
                    showFloat();
                }
                if (!expanded) {
                    expandView();
                }
                violationLayout.setVisibility(View.VISIBLE);
                violationShowing = true;
            }
        });
        // Each call replaces the confirm listener with one that hides the layout and clears
        // violationShowing, the same behaviour the constructor set.
        violationLayout.findViewById(R.id.violation_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                violationLayout.setVisibility(View.GONE);
                violationShowing = false;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //为了有效阻断点击和拖拽滑动两种事件
        if (!isDragging) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getRawX();
                    touchDownY = ev.getRawY();
                    viewStartX = layoutParams.x;
                    viewStartY = layoutParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = ev.getRawX() - touchDownX;
                    float y = ev.getRawY() - touchDownY;
                    // Only a positive vertical delta is tested. A move more than 15 px down
                    // returns false before the horizontal test and keeps isDragging false.
                    if (y > 15) {
                        isDragging = false;
                        return false;
                    }
                    // The squared horizontal delta must exceed 50. A delta of 8 px gives 64 and
                    // starts dragging, while 7 px gives 49 and does not.
                    if (x * x > 50) {
                        isDragging = true;
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Every path that does not return early defers to the base class, which sees the updated
        // isDragging flag.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //违规信息展示时不处理贴边隐藏
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            // On release, an x of exactly 0 (snapped to the left edge) collapses the window to the
            // avatar. Any other x restores the full window. Both are skipped while a violation is
            // on screen.
            case MotionEvent.ACTION_UP:
                if (violationShowing) {
                    break;
                }
                LogUtil.debug("贴边时的X坐标：" + layoutParams.x);
                if (layoutParams.x == 0) {//向左贴边
                    LogUtil.debug("进行悬浮窗的隐藏操作");
                    hideFloat();
                } else {
                    LogUtil.debug("进行悬浮窗的显示！");
                    showFloat();
                }
                break;
            default:
                break;
        }

        return super.onTouch(v, event);
    }

    private void hideFloat() {
        // Hiding shrinks the window to a square of livingViewHeadBoxLength and hides the danmu
        // area, plus icon and hot degree. The avatar stays visible.
        hidden = true;
        danmuParent.setVisibility(View.GONE);
        avatarPlusIcon.setVisibility(View.GONE);
        hotDegreeText.setVisibility(View.GONE);
        // In hidden mode the pause icon appears only while isPrivacyMode() is true. Otherwise it
        // keeps its current visibility.
        if (FloatUIManager.getInstance().isPrivacyMode()) {
            pauseIcon.setVisibility(View.VISIBLE);
        }
        updateViewSize(livingViewHeadBoxLength, livingViewHeadBoxLength);
    }

    /**
     * Width is always livingViewMaxWidth. Height is chosen by priority: expanded list, then open
     * box, then the collapsed head box length.
     */
    private void showFloat() {
        hidden = false;
        if (expanded) {
            updateViewSize(livingViewMaxWidth, livingViewMaxHeight);
        } else if (boxOpened) {
            updateViewSize(livingViewMaxWidth, livingMenuRadius);
        } else {
            updateViewSize(livingViewMaxWidth, livingViewHeadBoxLength);
        }
        danmuParent.setVisibility(View.VISIBLE);
        avatarPlusIcon.setVisibility(View.VISIBLE);
        hotDegreeText.setVisibility(View.VISIBLE);
        // The pause icon is meant only for the hidden form, so it is cleared here whatever the
        // privacy mode.
        pauseIcon.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.debug("FloatLivingView:onTouchEvent ");
        return super.onTouchEvent(event);
    }

    public void unbindDanmuReceiver() {
        // Nulling the adapter makes any posted appendDanmu runnable return early instead of adding
        // to a released list.
        danmuReceiver.unbind();
        if (danmuAdapter != null) {
            danmuAdapter = null;
        }
    }

    @Override
    public boolean canDismiss() {
        // Always reports that this window may be dismissed.
        return true;
    }

    @Override
    public void resetState() {

    }

    @Override
    public int getGravityPosition() {
        // The window is anchored at the bottom centre of the screen.
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getDanmuType() {
        return 1;
    }

}
