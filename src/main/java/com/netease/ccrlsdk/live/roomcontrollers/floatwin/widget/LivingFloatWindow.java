/*
 * Implements a draggable floating toolbar window, placed through WindowManager, that shows an
 * anchor button, a one-line chat preview, an expandable chat list and a menu. Every touch goes
 * first to a gesture detector for taps and then through onTouchEvent for drags. A drag rewrites
 * the shared static WindowManager.LayoutParams and pushes them with updateWindowLocation, and
 * releasing at or left of minX docks the window half off the edge. The toggle methods flip the
 * panel flags, and computeWindowSize maps those flags to one of four precomputed sizes that
 * updateWindowSize applies. setParams must be called before any touch or resize, because those
 * paths dereference layoutParams.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.notch.NotchHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.RoomOpenLiveTipController;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.FloatWinManager;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.util.ViewHitTest;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;

/**
 * 直播悬浮工具窗口
 */
public final class LivingFloatWindow extends RelativeLayout implements View.OnClickListener {

    /**
     * Window state is static, so all instances share it; each constructor call overwrites
     * windowManager, statusBarHeight and every size below.
     */
    private static WindowManager windowManager;
    private static int statusBarHeight;                  // 状态栏高度
    /**
     * Set only through setParams and mutated in place by the touch and resize paths, so it must be
     * non-null before the window receives touches or is resized.
     */
    private static WindowManager.LayoutParams layoutParams;
    /**
     * Written by each computeWindowSize call and copied into layoutParams by updateWindowSize.
     */
    public static int windowViewWidth;                  // 悬浮窗布局宽度
    public static int windowViewHeight;                  // 悬浮窗布局高度

    // 聊天窗口 视图容器大小
    private static int anchorWidth;
    /**
     * Filled in by the constructor from dimension resources; the anchor is a square, and the menu
     * and chat states share one size: content width plus left margin, by the anchor height.
     */
    private static int anchorHeight;
    private static int menuWidth;
    private static int menuHeight;
    private static int chatWidth;
    private static int chatHeight;
    /**
     * The chat list state keeps the chat width but is as tall as chat item height plus top margin
     * plus list height.
     */
    private static int chatListWidth;
    private static int chatListHeight;

    public boolean chatEnabled = true;                // 标识是否启用聊天功能
    /**
     * Read by computeWindowSize: chatListEnabled affects the size only while chatEnabled is true,
     * and menuEnabled only while chat is off.
     */
    public boolean chatListEnabled = false;
    public boolean menuEnabled = false;
    private boolean enableDrag = true;
    public boolean enableFold = true;               // 标识是否启用折叠功能
    public boolean enableAnimation = false;           // 标识是否启用动画功能

    private RoomControllerManager roomControllerManager;
    // Float Bar
    private ImageView anchorImage;
    private View netStatusView;
    private TextView viewerNumText;
    private ImageView personButton;
    private ImageView shareButton;
    /**
     * Static, so toggleChatList shows and hides the mask found by the most recently constructed
     * window.
     */
    private static View maskView;

    // Chat Window
    private ListView chatListView;
    private RelativeLayout menuLayout;

    private RelativeLayout contentLayout;
    private LivingToolSingleChatTextSwitcher singleChatSwitcher;
    private ImageView chatFoldButton;

    private View firstMsgView;

    private GestureDetectorCompat gestureDetector;

    /**
     * setDocked checks this first, so docking or undocking twice in a row does nothing.
     */
    private boolean isCollapsed = false;        // 标识是否缩回屏幕边缘
    /**
     * Reset on each ACTION_DOWN and set once movement exceeds touchSlop; only while it is true do
     * moves reposition the window and does ACTION_UP consider docking.
     */
    private boolean isDragging = false;
    private int touchSlop = 0;
    private float downRawX;                     // 按下时x的绝对坐标
    private float downRawY;                     // 按下时y的绝对坐标
    /**
     * Touch point inside this view at ACTION_DOWN, subtracted from raw coordinates so the window
     * keeps the same offset from the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX = 0;
    private float rawY = 0;
    private boolean isFullScreen = false;               // 是否全屏
    /**
     * Left limit and docking threshold for layoutParams.x, recomputed on each ACTION_DOWN:
     * statusBarHeight on a notched device when the window's on-screen left, less statusBarHeight,
     * differs from layoutParams.x, otherwise 0.
     */
    private int minX = 0;
    /**
     * Gap between the window's on-screen position and layoutParams at ACTION_DOWN; applyDragOffset
     * removes it so raw finger coordinates map back into layout coordinates.
     */
    private int dragDeltaX;
    private int dragDeltaY;
    /**
     * True in landscape; only then are the horizontal offset and the clamp to minX applied.
     */
    private boolean dragHorizontalEnabled;

    /**
     * Inflates the layout, wires the person and fold buttons and derives all state sizes before
     * computing the first size; layoutParams is not touched, so setParams can be called
     * afterwards.
     */
    public LivingFloatWindow(Context context, RoomControllerManager controllerManager) {
        super(context);

        roomControllerManager = controllerManager;
        // 初始化参数
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(getContext()).inflate(R.layout.ccrlsdk_layout_living_float_window, this);

        anchorImage = (ImageView) findViewById(R.id.img_toolbar_anchor);

        netStatusView = findViewById(R.id.rl_viewer_net);
        viewerNumText = (TextView) findViewById(R.id.tv_viewer_num);
        personButton = (ImageView) findViewById(R.id.btn_toolbar_person);

        shareButton = (ImageView) findViewById(R.id.btn_toolbar_share);

        chatListView = (ListView) findViewById(R.id.listview_toolbar_chat);

        menuLayout = (RelativeLayout) findViewById(R.id.layout_toolbar_menu);

        contentLayout = (RelativeLayout) findViewById(R.id.layout_toolbar_content);
        singleChatSwitcher = (LivingToolSingleChatTextSwitcher) findViewById(R.id.switcher_toolbar_single_chat);

        chatFoldButton = (ImageView) findViewById(R.id.btn_toolbar_chat_fold);

        firstMsgView = findViewById(R.id.rl_first_msg);

        maskView = findViewById(R.id.view_mask);

        shareButton.setSelected(true);
        personButton.setOnClickListener(this);
        chatFoldButton.setOnClickListener(this);

        // The detector sees each event before the switch in onTouchEvent, so TapGestureListener
        // recognises taps while the switch handles drags.
        gestureDetector = new GestureDetectorCompat(getContext(), new TapGestureListener());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        int contentWidth = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_content_width);
        int contentMarginLeft = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_content_margin_left);
        int contentMarginTop = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_content_margin_top);
        int anchorBoxSize = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_anchor_box_size);
        int chatItemHeight = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_chat_item_height);
        int listHeight = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_chat_list_height);
        anchorHeight = anchorBoxSize;
        anchorWidth = anchorHeight;
        menuWidth = contentWidth+contentMarginLeft;
        menuHeight = anchorWidth;
        chatWidth = menuWidth;
        chatHeight = menuHeight;
        chatListWidth = chatWidth;
        chatListHeight = chatItemHeight+contentMarginTop+listHeight;

        // Only computes the numbers; nothing reaches WindowManager until updateWindowSize runs
        // with layoutParams set.
        computeWindowSize();
        statusBarHeight = DensityUtils.getStatusBarHeight(AppContextHolder.getApplication());
    }

    @Override
    public void onClick(View v) {
        CLog.d("TAG_FLOAT_WIN", "floatwin menu click");
        int id = v.getId();
        // The chat list state is taller, so the window is resized right after the toggle.
        if (id == R.id.btn_toolbar_chat_fold) {
            toggleChatList();
            updateWindowSize();
        } else if (id == R.id.btn_toolbar_person) {
            SdkLogoutUtils.openPersonPage("from_setting_activity", 1);
        }
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action below keeps this view receiving the MOVE and UP events
        // of each gesture.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();

                dragHorizontalEnabled = DeviceInfo.isLandscape(AppContextHolder
                        .getApplication());
                isFullScreen = NotchHelper.hasNotch();

                // Example: downRawY 300, touchOffsetY 20 and layoutParams.y 220 give dragDeltaY
                // 60; a move to rawY 400 then yields y = 400 - 20 - 60 = 320, which is 100 pixels
                // lower, as the finger moved.
                dragDeltaX = (int) (downRawX - touchOffsetX - layoutParams.x);
                dragDeltaY = (int) (downRawY - touchOffsetY - layoutParams.y);

                if (downRawX - touchOffsetX - statusBarHeight != layoutParams.x && isFullScreen) {
                    minX = statusBarHeight;
                } else {
                    minX = 0;
                }

                isDragging = false;

                // Pressed feedback only when the press lands on the anchor; ACTION_UP always
                // clears it.
                if (ViewHitTest.isPointInView(anchorImage, (int) touchOffsetX, (int) touchOffsetY)) {
                    anchorImage.setPressed(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release without dragging counts as a tap and is left to the gesture detector.
                if (isDragging) {
                    // Compares the x left by the last move, so a release at or past the left limit
                    // docks the window; otherwise the final finger position is applied once more.
                    if (layoutParams.x <= minX) {
                        setDocked(true);
                    } else {
                        rawX = event.getRawX();
                        rawY = event.getRawY();

                        layoutParams.x = (int) (rawX - touchOffsetX);
                        layoutParams.y = (int) (rawY - touchOffsetY);

                        applyDragOffset();

                        updateWindowLocation();
                    }
                }
                anchorImage.setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                if (isDragging) {
                    // 窗口随着手指移动
                    layoutParams.x = (int) (rawX - touchOffsetX);
                    layoutParams.y = (int) (rawY - touchOffsetY);

                    applyDragOffset();

                    // Each drag step undocks; setDocked returns at once when the window is already
                    // undocked.
                    setDocked(false);

                    updateWindowLocation();
                } else {
                    float deltaX = rawX - downRawX;
                    float deltaY = rawY - downRawY;
                    // A drag starts only after movement exceeds touchSlop on either axis, so
                    // jitter during a tap leaves the window in place; the move that crosses the
                    // slop is applied at once.
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        isDragging = true;
                        // 窗口随着手指移动
                        layoutParams.x = (int) (rawX - touchOffsetX);
                        layoutParams.y = (int) (rawY - touchOffsetY);

                        applyDragOffset();

                        setDocked(false);

                        updateWindowLocation();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The vertical offset is always removed; the horizontal offset and the clamp to minX apply
     * only in landscape, so in portrait x can fall below minX and a release there docks the
     * window.
     */
    private void applyDragOffset() {
        if (dragDeltaY != 0) {
            layoutParams.y -= dragDeltaY;
        }
        if (dragDeltaX != 0 && dragHorizontalEnabled) {
            layoutParams.x -= dragDeltaX;
        }

        if (layoutParams.x <= minX && dragHorizontalEnabled) {
            layoutParams.x = minX;
        }
    }

    /**
     * 更新窗口大小
     */
    private void updateWindowSize() {
        // 1.根据不同显示条件计算窗口大小
        computeWindowSize();

        // 2.更新窗口的大小
        layoutParams.width = windowViewWidth;
        layoutParams.height = windowViewHeight;
        // Applies the new size together with any position already stored in layoutParams.
        windowManager.updateViewLayout(this, layoutParams);
        Log.i("TAG_FLOAT_WIN", "update window size..."
                + "windowViewWidth:" + windowViewWidth
                + ", windowViewHeight:" + windowViewHeight, false);
    }

    /**
     * Only changes visibility; the callers shown here resize the window afterwards. Closing brings
     * back the one-line preview unless the chat list is open, and shows the first-message view
     * only when the share controller's tip is enabled; opening hides both.
     */
    public void toggleMenu() {
            if (menuEnabled) {
                menuEnabled = false;

                menuLayout.setVisibility(View.GONE);
                anchorImage.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor);

                singleChatSwitcher.setVisibility(chatListEnabled ? View.GONE : View.VISIBLE);
                firstMsgView.setVisibility(getNeedShowOpenLiveMsg()? View.VISIBLE : View.GONE);
            } else {
                // Opening the menu closes the chat list first; that collapses the menu, so the
                // flag is set after it.
                if (chatListEnabled)
                    toggleChatList();

                menuEnabled = true;

                contentLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                anchorImage.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor_select);

                singleChatSwitcher.setVisibility(View.GONE);
                firstMsgView.setVisibility(View.GONE);
            }
            Log.i("TAG_FLOAT_WIN", "toggle menu state..."
                    + " enableMenu:" + menuEnabled, true);
    }

    /**
     * Shows or hides the whole content area and leaves the window size to the caller.
     */
    private void toggleChat() {
        if (chatEnabled) {
            chatEnabled = false;
            contentLayout.setVisibility(View.GONE);

            firstMsgView.setVisibility(View.GONE);
        } else {
            chatEnabled = true;

            firstMsgView.setVisibility(getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        Log.i("TAG_FLOAT_WIN", "toggle chat state..."
                + " enableChat:" + chatEnabled, true);
    }

    /**
     * Closing goes back to the one-line preview when chat is on, or hides it when chat is off;
     * opening shows the full list, the up arrow and a mask over the screen. Either way the
     * controllers learn the new list visibility and the menu is collapsed.
     */
    private void toggleChatList() {
        if (chatListEnabled) {
            chatListEnabled = false;
            if (chatEnabled) {
                singleChatSwitcher.setVisibility(View.VISIBLE);

                firstMsgView.setVisibility(getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE);
            } else {
                singleChatSwitcher.setVisibility(View.GONE);

                firstMsgView.setVisibility(View.GONE);
            }
            chatListView.setVisibility(View.GONE);
            chatFoldButton.setImageResource(R.drawable.ccrlsdk_btn_triangle_arrow_down);

            // 遮罩层消失
            maskView.setVisibility(View.GONE);
        } else {
            // 遮罩层显现
            maskView.setVisibility(View.VISIBLE);
            // Each opening of the list installs a new listener in place of the previous one.
            maskView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = false;
                    RoomOpenLiveTipController shareController = (RoomOpenLiveTipController) getRoomController("roomcontrollers.RoomShareController");
                    // The share controller gets the touch only when the list has an adapter, is
                    // scrolled to its first item, and the touch, in mask coordinates, lies inside
                    // the controller's visibleRect.
                    if (chatListView.getAdapter() != null) {
                        // 当分享面板消失时, listView可以滚动.当分享面板显现,如果listview滚动到第一条,分享面板可以拦截点击事件
                        if (chatListView.getFirstVisiblePosition() == 0 && shareController != null) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            ret = (shareController.visibleRect != null && shareController.visibleRect.contains(x, y));
                        }
                    }

                    // Otherwise the event goes to the toolbar's own touch handling, so dragging on
                    // the mask moves the window, and is consumed; returning false leaves it to the
                    // mask's normal handling.
                    if (!ret) {
                        // 屏蔽view下面的控件并做toolbar的touch操作
                        onTouchEvent(event);
                        return true;
                    }

                    return false;
                }
            });

            chatListEnabled = true;

            singleChatSwitcher.setVisibility(View.GONE);

            firstMsgView.setVisibility(View.GONE);
            chatListView.setVisibility(View.VISIBLE);
            chatFoldButton.setImageResource(R.drawable.ccrlsdk_btn_triangle_arrow_up);
        }

        // Controllers are told only after all view changes are made.
        roomControllerManager.dispatchVisibility(chatListEnabled);

        // 切换聊天列表后都收起菜单
        collapseMenu();
        Log.i("TAG_FLOAT_WIN", "toggle chat list state ..."
                + " enableChat:" + chatEnabled + ", enableChatList:" + chatListEnabled, true);
    }

    /**
     * Unlike toggleMenu it leaves the chat preview and first-message view alone, and calling it
     * again changes nothing.
     */
    private void collapseMenu() {
        menuEnabled = false;
        menuLayout.setVisibility(View.GONE);
        anchorImage.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor);
    }

    /**
     * 计算窗口大小
     */
    private void computeWindowSize() {
        // Checked in priority order: list, chat, menu, anchor. Chat and menu share a size, so the
        // menu branch matters only when chat is off; with every panel off, as after docking, the
        // window shrinks to the anchor square.
        if (chatEnabled && chatListEnabled) {
            windowViewWidth = chatListWidth;
            windowViewHeight = chatListHeight;
        } else if (chatEnabled) {
            windowViewWidth = chatWidth;
            windowViewHeight = chatHeight;
        } else if (menuEnabled) {
            windowViewWidth = menuWidth;
            windowViewHeight = menuHeight;
        } else {
            windowViewWidth = anchorWidth;
            windowViewHeight = anchorHeight;
        }
        Log.v("TAG_FLOAT_WIN", "compute window size ..."
                + "windowViewWidth:" + windowViewWidth
                + ", windowViewHeight:" + windowViewHeight, false);
    }

    private void updateWindowLocation() {
        windowManager.updateViewLayout(this, layoutParams);
        // Hands FloatWinManager the same params object, so it sees the latest position.
        FloatWinManager.layoutParams = layoutParams;
        Log.v("TAG_FLOAT_WIN", "update window location ..."
                + " x:" + layoutParams.x
                + ", y:" + layoutParams.y
                + ", w:" + windowViewWidth
                + ", h:" + windowViewHeight, false);
    }

    private void closeAllPanels() {
        // The list closes first because toggleChatList reads chatEnabled to choose the preview and
        // collapses the menu, so the menu check below often finds the menu already closed.
        if (chatListEnabled) {
            toggleChatList();
        }
        if (chatEnabled) {
            toggleChat();
        }
        if (menuEnabled) {
            toggleMenu();
        }
    }

    private void setDocked(boolean docked) {
        // Returns when the requested state is already in place, so the panel toggles below never
        // run twice.
        if ((docked && isCollapsed) || (!docked && !isCollapsed)) {
            return;
        }

        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) anchorImage.getLayoutParams();
        if (docked) {
            // Every open panel is closed, so the window resizes to the anchor square below.
            closeAllPanels();

            isCollapsed = true;

            // Example: a 48-pixel anchor gets leftMargin -24, so half of it stays visible at the
            // edge.
            barParams.leftMargin = -anchorWidth / 2;
            netStatusView.setVisibility(View.GONE);
        } else {
            // Docking turned chat off through closeAllPanels, so this toggle normally turns it
            // back on.
            toggleChat();

            isCollapsed = false;

            barParams.leftMargin = 0;
            netStatusView.setVisibility(View.VISIBLE);
        }

        // Resizes the window first, then applies the changed margin to the anchor.
        updateWindowSize();
        anchorImage.setLayoutParams(barParams);
    }

    // 获取控制器
    public RoomControllerGroup getRoomController(String controllerName) {
        // Returns null when no manager was given; the callers here cast the result and check it
        // for null.
        if(roomControllerManager == null) {
            return null;
        }
        return roomControllerManager.findController(controllerName);
    }

    public RoomControllerManager getRoomControllerManager() {
        return roomControllerManager;
    }

    /**
     * Coordinates here are local to this view, the same space onTouchEvent passes to ViewHitTest.
     */
    final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            int downX = (int) event.getX();
            int downY = (int) event.getY();

            if (ViewHitTest.isPointInView(anchorImage, downX, downY)) {
                // A tap on the anchor at the left limit first moves it one pixel inside, so later
                // taps skip this branch, and undocks it; the menu then toggles either way.
                if (layoutParams.x <= minX) {
                    layoutParams.x = minX + 1;
                    setDocked(false);

                    updateWindowLocation();
                }

                toggleMenu();

                updateWindowSize();
            } else if (ViewHitTest.isPointInView(contentLayout, downX, downY)) {
                // A tap anywhere on the content area opens or closes the full chat list.
                toggleChatList();

                updateWindowSize();
            }
            return true;
        }
    }

    /**
     * False when the share controller is absent, so the first-message view then stays hidden.
     */
    private boolean getNeedShowOpenLiveMsg() {
        boolean result = false;
        RoomOpenLiveTipController shareController = (RoomOpenLiveTipController) getRoomController("roomcontrollers.RoomShareController");
        if(shareController != null) {
            result = shareController.tipEnabled;
        }
        return result;
    }

}
