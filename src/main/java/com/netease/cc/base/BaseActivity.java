/*
 * Base for the SDK's activities. Each instance registers with AppActivityManager and the event bus
 * on create and is removed from both on destroy. It also wires a shared top title bar, manages one
 * reusable loading dialog, pins the font scale at 1.0 and turns login events into failure dialogs.
 * On destroy it clears, through reflection, system references that still point at this activity's
 * views or context. Subclasses that override onCreate or onDestroy must call super so registration
 * and cleanup stay paired.
 */
package com.netease.cc.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.LoadingDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginInfoEvent;
import com.netease.cc.controller.login.event.LoginStateEvent;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.utils.app.AppActivityManager;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.LoginFailDialogs;
import com.netease.ccrecordlivesdk.R;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {
    protected ImageView topOtherButton;
    protected ImageView topBackButton;
    protected TextView titleView;
    protected LoadingDialog loadingDialog;
    /**
     * Shared by both title-bar buttons and routed by view id: the back button calls
     * onTopBackClick, which subclasses may override, and the other button calls closeActivity.
     */
    protected View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.ccrlsdk_btn_topback) {
                BaseActivity.this.onTopBackClick();
            } else if (v.getId() == R.id.ccrlsdk_btn_topother) {
                BaseActivity.this.closeActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getInstance().addActivity(this);
        EventBusHelper.register(this);
    }

    protected void onTopBackClick() {
        finish();
    }

    /**
     * Releases the live controller through LiveControllerHolder without finishing this activity.
     */
    protected void closeActivity() {
        CLog.i("BaseActivity", "onCloseAct");
        LiveControllerHolder.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Has no effect when the activity is already finishing, because dismissLoading skips a
        // finishing activity; this is why finish dismisses the dialog before calling super.
        dismissLoading();
        super.onDestroy();
        EventBusHelper.unregister(this);
        AppActivityManager.getInstance().removeActivity(this);
        // 清除 InputMethodManager 中仍指向本 Activity 的 View，避免内存泄漏
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            try {
                // Each name is looked up on its own. A missing field throws, the catch below logs
                // it and the loop ends, so any later names are not tried.
                String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
                int length = fieldNames.length;
                for (int i = 0; i < length; i++) {
                    String param = fieldNames[i];
                    Field field = inputMethodManager.getClass().getDeclaredField(param);
                    if (field != null) {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        Object obj_get = field.get(inputMethodManager);
                        if (!(obj_get == null || !(obj_get instanceof View))) {
                            View v_get = (View) obj_get;
                            // Only views whose context is this activity are cleared, so a view
                            // that belongs to another activity is left in place.
                            if (v_get.getContext() == this) {
                                field.set(inputMethodManager, null);
                                Log.d("LeakFixHelper", "fixInputMethodManagerLeak set null v_get=" + v_get + " field: " + field + " dest_context=" + this);
                            } else {
                                Log.d("LeakFixHelper", "fixInputMethodManagerLeak break, context is not suitable, get_context=" + v_get.getContext() + " field: " + field + " dest_context=" + this);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                CLog.e("LeakFixHelper", e.toString());
            }
        }
        // On devices whose manufacturer string matches, this clears the context held by the static
        // manager instance found through reflection. Any failure, such as the class being absent,
        // is only logged.
        if ("HUAWEI".equals(Build.MANUFACTURER)) {
            try {
                Class clazz = Class.forName("android.gestureboost.GestureBoostManager");
                Field sGestureBoostManager = clazz.getDeclaredField("sGestureBoostManager");
                sGestureBoostManager.setAccessible(true);
                // The field is static, so get ignores its argument.
                Object gestureBoostManager = sGestureBoostManager.get(clazz);
                Field mContext = clazz.getDeclaredField("mContext");
                mContext.setAccessible(true);
                if (mContext.get(gestureBoostManager) != null) {
                    mContext.set(gestureBoostManager, null);
                    Log.i("LeakFixHelper", "fixHuaWeiMemoryLeak done");
                }
            } catch (Throwable e) {
                Log.d("LeakFixHelper", "fixHuaWeiMemoryLeak exception");
            }
        }
    }

    /**
     * Must be called after the content view is set, because it looks up the title-bar views by id
     * and uses them without null checks.
     */
    protected final void initTitleBar(String title) {
        this.titleView = (TextView) findViewById(R.id.ccrlsdk_text_toptitle);
        this.topBackButton = (ImageView) findViewById(R.id.ccrlsdk_btn_topback);
        this.topOtherButton = (ImageView) findViewById(R.id.ccrlsdk_btn_topother);
        this.titleView.setText(title);
        this.topBackButton.setOnClickListener(this.topClickListener);
        this.topOtherButton.setOnClickListener(this.topClickListener);
    }

    /**
     * Any showing dialog is dismissed and the same instance is reused, so repeated calls show one
     * dialog with the latest message. Nothing is shown once the activity is finishing.
     */
    public final void showLoading(String msg) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
        }
        if (!DeviceInfo.isActivityFinishing(this)) {
            UiTools.showTextDialog(this.loadingDialog, msg);
        }
    }

    /**
     * The theme applies only when this call creates the dialog; if an earlier call already created
     * one, that instance and its theme are reused.
     */
    protected final void showLoadingWithStyle(String msg, int theme) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, theme);
        }
        if (!DeviceInfo.isActivityFinishing(this)) {
            UiTools.showTextDialog(this.loadingDialog, msg);
        }
    }

    /**
     * Returns false without touching the dialog when the activity is finishing; otherwise the
     * result comes from UiTools.dismissDialog.
     */
    public final boolean dismissLoading() {
        if (!DeviceInfo.isActivityFinishing(this)) {
            return UiTools.dismissDialog(this.loadingDialog);
        }
        return false;
    }

    /**
     * Forces fontScale back to 1.0 on each access, so text sizes ignore the system font-size
     * setting; the configuration is updated in place only when it differs.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginStateEvent event) {
        com.netease.cc.common.log.Log.i("TAG_LOGIN", "logout...", true);
        LoginFailDialogs.showLoginFailDialog(this, event.getInt("loginCode"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginInfoEvent event) {
        com.netease.cc.common.log.Log.i("TAG_LOGIN", "login...", true);
    }

    /**
     * For login code 4100 the dialog is skipped while LoginManager reports that a retry is still
     * possible. Every other code, and 4100 with no retries left, shows the failure dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        com.netease.cc.common.log.Log.i("TAG_LOGIN", "logfail...event.result =" + event.getInt("loginCode"), true);
        if (event.getInt("loginCode") == 4100 && LoginManager.getInstance().canRetryLogin()) {
            return;
        }
        LoginFailDialogs.showLoginFailDialog(this, event.getInt("loginCode"));
    }

    /**
     * False once finish has been called or the activity is destroyed.
     */
    public final boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * The dismiss runs before super.finish so the dialog is closed while the activity is not yet
     * marked finishing; dismissLoading does nothing for a finishing activity.
     */
    @Override
    public void finish() {
        CLog.i("BaseActivity", "activity finish");
        dismissLoading();
        super.finish();
    }
}
