/*
 * Base for the SDK's dialog screens: a subclass gives its layout id and may override initData.
 * This class finds the optional title-bar views, wires back to a plain dismiss, and wires close to
 * the chain onCloseClick, onCloseRequested and onDismissed, which ends in
 * LiveControllerHolder.release. It registers with the event bus in onCreate and unregisters in
 * onDestroy, shows login failures as dialogs, and keeps one loading dialog that every dismiss path
 * also hides.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.base.BaseDialogFragment;
import com.netease.cc.common.ui.LoadingDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginInfoEvent;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.LoginFailDialogs;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog form of the SDK screens: inflates the layout, wires the title bar (back: hide, close: close
 * request that by default releases the SDK like closing an activity), a loading dialog, and login events.
 */
public abstract class BaseSDKDialogFragment extends BaseDialogFragment {

    /**
     * Title-bar views; each stays null when the layout lacks its id, so any use must check.
     */
    protected View headerView;
    protected View topBackView;
    protected TextView titleView;
    /**
     * Null until onCreateView runs, which findView relies on.
     */
    private View rootView;
    private LoadingDialog loadingDialog;

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so handlers can run before onCreateView.
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        headerView = rootView.findViewById(R.id.layout_common_top);
        topBackView = rootView.findViewById(R.id.ccrlsdk_btn_topback);
        titleView = rootView.findViewById(R.id.ccrlsdk_text_toptitle);
        View closeView = rootView.findViewById(R.id.ccrlsdk_btn_topother);
        // Layouts without a back or close button simply get no listener.
        if (topBackView != null) {
            topBackView.setOnClickListener(v -> onHideDialog());
        }
        if (closeView != null) {
            closeView.setOnClickListener(v -> onCloseClick());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs after the view tree exists, so subclasses can look up their views in it.
        initData();
    }

    public void initData() {
    }

    public void registerEventBus() {
        EventBusHelper.register(this);
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Close runs three overridable steps in turn; overriding one level replaces everything below
     * it, so overriding onCloseRequested skips the release unless that override calls onDismissed.
     */
    public void onCloseClick() {
        onCloseRequested();
    }

    public void onCloseRequested() {
        onDismissed();
    }

    public void onDismissed() {
        LiveControllerHolder.release();
    }

    /**
     * Cancel and back both only dismiss; unlike close, neither releases the live controller.
     */
    protected void onCancelDialog() {
        dismissDialog();
    }

    protected void onHideDialog() {
        dismissDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled, for example by the back key or an outside touch.
        onCancelDialog();
    }

    public void dismissDialog() {
        dismissLoading();
        // The isAdded check skips a fragment that is not attached, and the state-loss variant
        // avoids an exception after the activity has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public boolean isFragmentAlive() {
        // Loading is shown only while this holds, so no dialog is made for a detached or finishing
        // screen.
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    public void showLoading(String msg) {
        showLoadingDialog(msg, 0);
    }

    public void showLoadingDialog(String msg, int style) {
        if (!isFragmentAlive()) {
            return;
        }
        // The style is used only when the dialog is first made; later calls reuse it with that
        // first style, whatever style they pass.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), style);
        }
        UiTools.showTextDialog(loadingDialog, msg);
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginInfoEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Login code 4100 is ignored while LoginManager still allows a retry; every other code,
        // and 4100 once a retry is refused, shows the failure dialog.
        if (event.getInt("loginCode") == 4100 && LoginManager.getInstance().canRetryLogin()) {
            return;
        }
        LoginFailDialogs.showLoginFailDialog(this, event.getInt("loginCode"));
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        // Hiding the loading dialog here keeps it from outliving the fragment.
        dismissLoading();
        super.onDestroy();
    }
}
