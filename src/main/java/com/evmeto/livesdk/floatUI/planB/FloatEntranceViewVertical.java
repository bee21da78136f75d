/*
 * Shows a floating panel with a two-column grid of live rooms, a user header and start-live
 * buttons, and resizes the panel and its grid when the orientation changes. Room entries sit in
 * the inherited items list, which is filled through the inherited loadRoomList. Changes reach this
 * view through onItemsChanged and onRangeInserted, which it forwards to the FloatEntranceAdapter
 * created in onAttachedToWindow. Scrolling reports room exposures and shows or hides a second
 * start button. Clicks start a live, close the panel, log out or open the user and verification
 * flow. Orientation changes and data callbacks use the adapter and grid manager that
 * onAttachedToWindow installs, so that method must run first.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.floatUI.FloatEntranceAdapter;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.IFloatEntranceCallback;
import com.evmeto.livesdk.floatUI.items.RoomItemData;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
import com.evmeto.sdk.net.callback.APISubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FloatEntranceViewVertical extends FloatEntranceView implements View.OnClickListener, IFloatEntranceCallback {

    /**
     * Second start-live button under the list: shown in portrait once the list has scrolled,
     * hidden in landscape, and disabled while loading is shown.
     */
    private TextView startLiveButton2;

    private FrameLayout rootLayout;

    private FloatEntranceAdapter adapter;

    /**
     * Bounds of the last batch of positions reported for exposure. The scroll listener reports the
     * next batch only once the first visible position passes lastVisiblePosition.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    private boolean unusedFlag = false;

    /**
     * Only this constructor inflates the layout, wires the views and starts loading page 0. The
     * attribute-based constructors just call super.
     */
    public FloatEntranceViewVertical(Context context) {
        super(context);
        View mRootView = LayoutInflater.from(context).inflate(R.layout.layout_main_frame, this);
        initViews(mRootView);
        loadRoomList(0);
    }

    public FloatEntranceViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatEntranceViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The cast relies on onAttachedToWindow having installed a GridLayoutManager, and adapter
        // is also created there.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape drops the in-list header row and shows headerLayout instead, so every cell
            // takes one span. Portrait puts the header back as a full-width row at position 0.
            adapter.removeHeader();
            manager.setSpanSizeLookup(singleSpanLookup);
            if (null != headerLayout) {
                headerLayout.setVisibility(VISIBLE);
            }
            // The floating start button is never wanted in landscape. In portrait it is left for
            // the scroll listener to decide.
            startLiveButton2.setVisibility(GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adapter.addHeader();
            manager.setSpanSizeLookup(headerSpanLookup);
            if (null != headerLayout) {
                headerLayout.setVisibility(GONE);
            }
        }
        // Runs for any orientation and reads the app-wide configuration, which can set
        // headerLayout visibility again.
        updateLayoutSize();
    }

    @Override
    public void resetState() {
        // Posting runs both steps on the view's UI thread after the current message, so callers on
        // other threads can use this.
        post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                FloatUIManager.getInstance().resetEntrances();
            }
        });
    }

    /**
     * 用户变化后刷新入口：用户信息、加载状态、房间列表
     */
    public void refreshEntrance() {
        // User info is updated before the list is reloaded from page 0, so the new list loads for
        // the new user.
        updateUserInfo();
        hideLoading();
        loadRoomList(0);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Re-enables the second start button that showLoading disabled, so a start cannot be fired
        // twice while loading.
        startLiveButton2.setEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Two spans per row. The lookup decides whether position 0 (the header) takes both spans.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // Orientation comes from the application context, not this view's own configuration.
        Configuration configuration = DYEnvConfig.appContext.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            manager.setSpanSizeLookup(singleSpanLookup);
        } else {
            manager.setSpanSizeLookup(headerSpanLookup);
        }
        recyclerView.setLayoutManager(manager);
        // A new adapter is built on every attach, over the same inherited items list, with this
        // view as its callback.
        adapter = new FloatEntranceAdapter(getContext(), items, this);
        recyclerView.setAdapter(adapter);
        updateLayoutSize();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        startLiveButton2 = view.findViewById(R.id.startLive1);
        startLiveButton2.setOnClickListener(this);

        rootLayout = findViewById(R.id.rootView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                int first = lm.findFirstVisibleItemPosition();
                int last = lm.findLastVisibleItemPosition();
                // 位于顶部或滚过上一屏时，上报可见房间的曝光
                if (first == 0 || (first == lastVisiblePosition + 1)) {
                    for (int i = first; i <= last; i++) {
                        // Visible positions past the end of items are skipped, and only
                        // RoomItemData entries not yet marked checked with non-null data are
                        // reported.
                        if (items.size() > i) {
                            if (items.get(i) instanceof RoomItemData) {
                                if (!((RoomItemData) items.get(i)).checked) {
                                    final RoomItemInfoBean bean = (RoomItemInfoBean) items.get(i).data;
                                    if (bean != null) {
                                        OneKeyDotUtils.reportRoomEvent("150J002.3.1",
                                                String.valueOf(bean.getCid1()),
                                                String.valueOf(bean.getRid()));
                                    }
                                }
                            }
                        }
                    }
                    firstVisiblePosition = first;
                    lastVisiblePosition = last;
                }
                // first > 0 means position 0 (the header with its own start button in portrait) is
                // no longer the top row.
                if (first > 0 && !FloatUtil.isLandscape()) {
                    startLiveButton2.setVisibility(VISIBLE);
                } else {
                    startLiveButton2.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Landscape uses a 450x270 dp panel and portrait 292x334 dp, converted to pixels.
     */
    private void updateLayoutSize() {
        int width;
        int height;
        Configuration configuration = DYEnvConfig.appContext.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (null != headerLayout) {
                headerLayout.setVisibility(VISIBLE);
            }
            width = DYDensityUtils.dpToPx(450f);
            height = DYDensityUtils.dpToPx(270f);
        } else {
            if (null != headerLayout) {
                headerLayout.setVisibility(GONE);
            }
            width = DYDensityUtils.dpToPx(292f);
            height = DYDensityUtils.dpToPx(334f);
        }
        // If rootLayout was not found, neither the layout request nor updateViewSize happens, so
        // the size stays as it was.
        if (null != rootLayout) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            rootLayout.setLayoutParams(params);
            requestLayout();
            updateViewSize(width, height);
        }
    }

    @Override
    public void onLoadComplete(boolean success) {
        super.onLoadComplete(success);
        // Stops both the pull-to-refresh and load-more indicators, whichever one started the load,
        // whether it succeeded or not.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 窗口可见且未标记 isReady 时，拉取房间列表；之后 isReady 复位为 false
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            if (!isReady) {
                loadRoomList(0);
            }
        }
        // isReady is cleared on every visibility change, visible or not, so it holds back only the
        // next reload.
        isReady = false;
    }

    //=====================================Adapter部分===============================================

    @Override
    public void onItemsChanged() {
        super.onItemsChanged();
        // A full rebind after the base class has handled the change. Insertions below use a range
        // notify instead, so existing cells keep their state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRangeInserted(int start, int count) {
        adapter.notifyItemRangeInserted(start, count);
    }

    /**
     * For a 2-span grid: position 0 fills a whole row, and later rooms pair up, 1 and 2 on the
     * next row, then 3 and 4.
     */
    private GridLayoutManager.SpanSizeLookup headerSpanLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (position == 0) {
                return 2;
            }
            return 1;
        }
    };

    /**
     * Every cell takes one span, so rooms sit two per row with no full-width header.
     */
    private GridLayoutManager.SpanSizeLookup singleSpanLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    @Override
    public void showLoading(CharSequence msg) {
        super.showLoading(msg);
        // Paired with hideLoading, which enables the button again.
        startLiveButton2.setEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this view acts on the ids below.
        super.onClick(v);
        int id = v.getId();
        // Both start buttons take the same path as onStartLiveClick.
        if (id == R.id.startLive || id == R.id.startLive1) {
            //点击开始直播
            OneKeyDotUtils.reportEvent("150J00102.1.1");

            // playerVisible follows onPlayerVisibilityChanged. While it is true, starting again only
            // shows a toast.
            if (playerVisible) {
                ToastUtils.showToast("请关闭直播后再开播");
                return;
            }
            startLive();
        } else if (id == R.id.close) {
            LogUtil.debug("点击主界面悬浮窗-关闭");
            // isBusy is set from the current orientation: true in landscape, false in portrait,
            // and unchanged for any other value.
            int orientation = DYEnvConfig.appContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isBusy = true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                isBusy = false;
            }

            // Closing hides the second start button, dismisses any player, hides the main panel
            // and then notifies the SDK's main-close callback.
            startLiveButton2.setVisibility(GONE);
            FloatUIManager.getInstance().dismissPlayer();
            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
            DouyuLiveSDK.getInstance().callbackOnMainClose();
        } else if (id != R.id.userNickName && id != R.id.layout_main_header_img) {
            // Within this branch only the logout button acts. Logging out clears the cached user
            // and resets all entrances before reporting the event.
            if (id == R.id.logout_btn) {
                StartLivingHelper.logout();
                UserInfoManager.getInstance().clearUser();
                FloatUIManager.getInstance().resetEntrances();
                OneKeyDotUtils.reportEvent("150J00104.1.1");
            }
        } else {
            LogUtil.debug("点击主界面悬浮窗-进入个人中心");
            OneKeyDotUtils.reportEvent("150J00101.1.1");
            // Floating is turned off before entering the user flow.
            FloatUIManager.getInstance().setFloatingEnabled(false);
            // Three routes: without a login the current user is fetched first. With a login but
            // ident_status other than "2", identity verification is launched. With status "2", the
            // user panel opens, applying for a room first if there is none.
            if (!UserInfoManager.getInstance().isLogin()) {
                AuthUtil
                        .fetchCurrentUser()
                        .subscribe(new EntranceCallback(false));
            } else {
                if (!"2".equals(UserInfoManager.getInstance().userBean.ident_status)) {
                    // The main panel is hidden through a main-thread observer, so the hide is
                    // delivered on the UI thread while the verification screen launches.
                    Observable.just(true)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                                }
                            });
                    VerifyContainerActivity.launch();
                } else {
                    if (!UserInfoManager.getInstance().hasRoom()) {

                        // The flatMap chains the two requests: the user info is fetched with the
                        // cached key only after the room application emits.
                        StartLivingHelper.applyForRoom("0", "0")
                                .flatMap(new Func1<Boolean, Observable<UserBean>>() {
                                    @Override
                                    public Observable<UserBean> call(Boolean aBoolean) {
                                        return StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey());
                                    }
                                })
                                .subscribe(new APISubscriber<UserBean>() {
                                    // The fetched UserBean is only logged here and is not stored
                                    // by this view.
                                    @Override
                                    public void onNext(UserBean userBean) {
                                        onRoomApplied(userBean);
                                    }

                                    public void onRoomApplied(UserBean userBean) {
                                        LogUtil.error("申请房间成功");
                                    }

                                    @Override
                                    protected void onError(int errorCode, String s, Throwable e) {
                                        LogUtil.error("申请房间失败！");
                                        ToastUtils.showToast("申请房间失败");
                                    }

                                    @Override
                                    public void onCompleted() {
                                        LogUtil.error("现在还会进入onCompleted吗？");

                                        // The switch from the main panel to the user panel happens
                                        // on completion of the chained requests.
                                        FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                                        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.USER);
                                    }
                                });
                    } else {
                        FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.USER);
                    }
                }
            }
        }
    }

    @Override
    public void onStartLiveClick() {
        //点击开始直播
        OneKeyDotUtils.reportEvent("150J00102.1.1");

        if (playerVisible) {
            ToastUtils.showToast("请关闭直播后再开播");
            return;
        }
        startLive();
    }

    @Override
    public void onAgreementCheckedChanged(boolean checked) {
        // Stores the agreement checkbox state in the inherited agreementChecked field for later
        // use.
        agreementChecked = checked;
    }

    @Override
    public void onPlayerVisibilityChanged(boolean isShow) {
        // Keeps playerVisible in step with the player, which both start paths check before calling
        // startLive.
        playerVisible = isShow;
    }
}
