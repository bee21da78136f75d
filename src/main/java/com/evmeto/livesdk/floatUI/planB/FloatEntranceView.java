/*
 * Implements a floating entrance panel that lists rooms and starts a live broadcast. initViews
 * must run first: it binds the views, makes the protocol checkbox enable or disable the start
 * button, and wires pull-to-refresh and load-more to loadRoomList, which pages through rooms 20 at
 * a time. Each page either rebuilds or extends items and then calls the empty hooks
 * onItemsChanged, onRangeInserted and onLoadComplete. startLive fetches the current user, sends
 * unverified users to verification, and passes verified ones to EntranceCallback to start the live
 * service. showLoading and hideLoading toggle an overlay and the header taps.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.DouyuLiveService;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.eventcallback.agent.DyAnchorStateCallbackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.items.EntranceItemData;
import com.evmeto.livesdk.floatUI.items.RoomItemData;
import com.evmeto.livesdk.floatUI.listwheel.AbsItem;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.listener.OnLoadMoreListener;
import com.evmeto.livesdk.listener.OnRefreshListener;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.TempUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
import com.evmeto.livesdk.view.DYRefreshLayout;
import com.evmeto.livesdk.view.RefreshLayout;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FloatEntranceView extends FloatBaseView implements View.OnClickListener {

    public ImageView closeButton;
    public TextView nickNameView;
    public SimpleDraweeView headerImage;
    public RelativeLayout headerLayout;
    public ImageView logoutButton;
    public DYRefreshLayout refreshLayout;
    public ArrayList<AbsItem> items = new ArrayList<>();
    public RecyclerView recyclerView;

    public boolean isReady = true;
    public DYStatusView statusView;
    /**
     * Zero-based page counter; the request offset is pageIndex * 20.
     */
    public int pageIndex = 0;


    public boolean isBusy = false;

    public boolean agreementChecked = true;

    public TextView agreementView;

    private CheckBox protocolCheckBox;
    private TextView startLiveButton;

    public FloatEntranceView(Context context) {
        super(context);
    }

    public FloatEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews(final View view) {
        isReady = true;
        agreementView = view.findViewById(R.id.tv_agreement);
        agreementView.setText(TempUtil.createAgreementSpannable());
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 stops a tapped agreement link from being tinted.
        agreementView.setHighlightColor(0);

        protocolCheckBox = view.findViewById(R.id.cb_protocol);
        // Lets links inside the checkbox text react to taps.
        protocolCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The start button's enabled state mirrors the checkbox; startLiveButton is
                // assigned below, before any user can toggle the box.
                if (isChecked) {
                    startLiveButton.setEnabled(true);
                } else {
                    startLiveButton.setEnabled(false);
                }
            }
        });


        startLiveButton = view.findViewById(R.id.startLive);
        startLiveButton.setOnClickListener(this);

        nickNameView = view.findViewById(R.id.userNickName);
        logoutButton = view.findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(this);

        nickNameView.setTextColor(Color.parseColor("#aaaaaa"));
        nickNameView.setOnClickListener(this);

        // Looked up on this view rather than the passed view, so it resolves only if it is in this
        // view's own hierarchy.
        statusView = findViewById(R.id.statusView);
        statusView.setErrorListener(new DYStatusView.ErrorEventListener() {
            @Override
            public void onRetry() {
                statusView.hideError();
                // Retry always restarts from the first page.
                loadRoomList(0);
            }
        });
        recyclerView = view.findViewById(R.id.main_frame_recycle);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 11 px on all four sides, so neighbouring items end up 22 px
                // apart.
                int offset = 11;
                outRect.set(offset, offset, offset, offset);
            }
        });

        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        headerImage = view.findViewById(R.id.layout_main_header_img);
        headerImage.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.layout_main_refresh);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Ignored once a short or failed page has turned load-more off.
                if (!refreshlayout.isEnableLoadMore()) {
                    return;
                }
                // The counter is advanced before the request, e.g. going from page 1 to page 2
                // requests offset 40.
                pageIndex++;
                loadRoomList(pageIndex * 20);

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 0;
                loadRoomList(0);
            }
        });
        updateUserInfo();
        loadingContainer = findViewById(R.id.loading_container);
        headerLayout = findViewById(R.id.header_layout);
    }

    public void updateUserInfo() {
        // Shows the nickname when logged in, otherwise a login prompt label; the logout button is
        // shown only when logged in.
        nickNameView.setText(UserInfoManager.getInstance().isLogin() ? UserInfoManager.getInstance().getNickname() : "登录");
        if (UserInfoManager.getInstance().isLogin()) {
            logoutButton.setVisibility(VISIBLE);
        } else {
            logoutButton.setVisibility(GONE);
        }
        String url = UserInfoManager.getInstance().getAvatar();
        headerImage.setImageURI(Uri.parse(url));
    }

    public void loadRoomList(final int offset) {
        // The full loading view appears only when nothing is listed yet.
        if (items.size() == 0) {
            statusView.showLoading();
        }
        // The page size 20 must match the offset math in onLoadMore and the short-page check
        // below.
        StartLivingHelper.getRoomItemList(offset, 20, new APISubscriber() {
            @Override
            public void onNext(Object o) {
                // Assumes the helper delivers a List of RoomItemInfoBean.
                List<RoomItemInfoBean> list = (List<RoomItemInfoBean>) o;
                handleRoomList(list);
            }

            @Override
            protected void onError(int errCode, String msg, Throwable reason) {
                onLoadComplete(false);
                // With rows already shown they are kept and further paging stops; with none, the
                // error view is shown and its retry reloads page 0.
                if (items.size() > 0) {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.setNoMoreData(true);
                } else {
                    items.clear();
                    onItemsChanged();
                    statusView.hideLoading();
                    statusView.showError();
                }
            }

            public void handleRoomList(List<RoomItemInfoBean> list) {
                onLoadComplete(true);
                statusView.hideLoading();
                // Offset 0 comes from a first load, refresh or retry, so the list is rebuilt
                // rather than extended.
                if (offset == 0) {
                    if (items != null) {
                        items.clear();
                        // In portrait the entrance item goes first, so room rows start at index 1.
                        if (DYEnvConfig.application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            items.add(new EntranceItemData());
                        }
                        for (RoomItemInfoBean itemInfo : list) {
                            items.add(new RoomItemData(itemInfo));
                        }
                        onItemsChanged();
                    }
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.setNoMoreData(false);
                    // Resynchronises the counter with the page just loaded.
                    pageIndex = 0;
                    // The empty view is decided by the server list alone, even when the portrait
                    // entrance item was added.
                    if(list.size() == 0){
                        statusView.showEmpty();
                    }

                } else {
                    // Example: 21 items and 20 new rooms give onRangeInserted(21, 20).
                    int oldSize = items.size();
                    if (items != null) {
                        for (RoomItemInfoBean itemInfo : list) {
                            items.add(new RoomItemData(itemInfo));
                        }
                        onRangeInserted(oldSize, items.size() - oldSize);
                    }
                    // A short page marks the end; if the last page holds exactly 20, the next
                    // request returns 0 rooms and ends paging then.
                    if (list.size() < 20) {
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.setNoMoreData(true);
                    }
                }

            }
        });
    }

    /**
     * Empty here; a subclass can override it to refresh only the appended range.
     */
    public void onRangeInserted(int oldSize, int i) {
    }

    public void onLoadComplete(boolean success) {
    }


    @Override
    public void resetState() {

    }

    public void showLoading(CharSequence title) {
        // An empty title keeps the previous message text.
        if (!TextUtils.isEmpty(title)) {
            TextView loadingText = loadingContainer.findViewById(R.id.tv_msg);
            loadingText.setText(title);
        }

        loadingContainer.setVisibility(VISIBLE);
        // Header taps stay disabled until hideLoading.
        nickNameView.setEnabled(false);
        headerImage.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    public void startLive() {
        DyAnchorStateCallbackAgent.getInstance().onStartBroadClick();
        LogUtil.debug("点击主界面悬浮窗-一键开播");
        if (agreementChecked) {
            // Only users whose ident_status is "2" reach EntranceCallback.onNext; any other user
            // hides MAIN, opens verification, and is filtered out.
            AuthUtil.fetchCurrentUser().filter(new Func1<UserBean, Boolean>() {
                @Override
                public Boolean call(UserBean user) {
                    if ("2".equals(user.ident_status)) {
                        return true;
                    } else {
                        // Hiding is posted to the main thread because this filter runs on whatever
                        // thread fetchCurrentUser emits on.
                        Observable.just(true)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                                    }
                                });

                        VerifyContainerActivity.launch();
                        return false;
                    }
                }
            }).subscribe(new EntranceCallback(true));
            // The overlay is shown right after subscribing; EntranceCallback.onError hides it
            // again.
            showLoading("开播中,请稍后...");
        } else {
            ToastUtils.showToast("请先勾选协议");
        }


    }

    /**
     * Outcome of the start-live user fetch: onNext may start the live service, onError hides the
     * overlay, onCompleted shows MAIN again after a verified user.
     */
    public class EntranceCallback extends APISubscriber {

        /**
         * When true, a received user triggers DouyuLiveService.startLiveService.
         */
        private boolean autoStart;

        /**
         * Set only in onNext, so onCompleted can tell whether a user got through the filter.
         */
        private boolean received = false;

        public EntranceCallback(boolean autoStart) {
            this.autoStart = autoStart;
        }

        @Override
        public void onNext(Object o) {
            received = true;
            UserBean userBean = (UserBean) o;
            onLoginSuccess(userBean);
        }

        public void onLoginSuccess(UserBean userBean) {
            // A null user only changes the log text; whether the service starts depends on
            // autoStart alone.
            LogUtil.debug("确认登录完成" + (userBean != null ? ",启动服务" : "不启动服务"));
            if (autoStart) {
                DouyuLiveService.startLiveService();
            }
        }

        @Override
        protected void onError(int errorCode, String msg, Throwable reason) {
            LogUtil.error("登录失败，code  = " + errorCode + ",msg = " + msg);
            ToastUtils.showToast("登录失败");
            hideLoading();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // This also runs after the verification path, where MAIN stays hidden.
            if (received) {
                FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
            }

        }
    }

    public void hideLoading() {
        // Null-guarded because loadingContainer is assigned only at the end of initViews.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(GONE);
            nickNameView.setEnabled(true);
            headerImage.setEnabled(true);
        }

    }

    public void onItemsChanged() {
    }

    private FrameLayout loadingContainer;

    boolean playerVisible = false;
}
