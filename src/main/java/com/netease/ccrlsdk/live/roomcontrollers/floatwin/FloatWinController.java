/*
 * Shows and hides a floating overlay window for the live room while the controller is active.
 * Lifecycle callbacks and EventBus events never touch the window directly. Instead they post
 * message 1 to the handler to build or re-add the window, or message 0 to remove it, and the
 * handler drops every message once active is false. The window view and its layout params live in
 * FloatWinManager's static fields, so the first show builds them and later shows re-add the same
 * view at its kept position. Showing requires ScreenRecordManager's isInitialized flag, which this
 * class sets true only after a permission check passes.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.flag.FlagHolder;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.NotificationUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.device.RomUtils;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.DisposableRoomController;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.ToggleFloatWinEvent;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FloatWinController extends DisposableRoomController {
    /**
     * Gate for the handler: true between onStart and onExit, so any message handled after exit is
     * ignored.
     */
    public boolean active = false;
    /**
     * Set true after each show attempt in initWindow and false when message 0 hides the window.
     */
    public boolean smallWindowShown = false;
    public boolean windowReady = true;

    /**
     * Must be non-null when the window is built, or initWindow throws IllegalArgumentException.
     */
    FloatWinParam floatWinParam = new FloatWinParam();


    /**
     * Serialises show and hide work: callers post what=0 (hide) or what=1 (show), and the work
     * runs later, in posting order, on the looper this handler was created on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (!active) {
                return;
            }
            // Sampled before the switch but used only by case 0, which cancels the notification
            // only while the app is running in the foreground.
            boolean isForegroundRunning = DeviceInfo.isForegroundRunning(AppContextHolder.getApplication());

            switch (msg.what) {
                // Hide: leave foreground state (stopForeground(true) also removes its
                // notification) when hosted by the record service. Then detach the view but keep
                // the instance (releaseWin false), so a later message 1 re-adds the same view.
                case 0:
                    if (getHost() instanceof CCRecordLiveService) {
                        ((CCRecordLiveService) getHost()).stopForeground(true);
                    }
                    smallWindowShown = false;
                    if (FloatWinManager.isWindowShown()) {
                        FloatWinManager.removeFloatWindow(FloatWinManager.smallView.getContext(), false);
                    }
                    if (isForegroundRunning) {
                        NotificationUtil.cancelNotification(AppContextHolder.getContext());
                    }
                    break;
                case 1:
                    initWindow();
                    break;
                default:
                    break;
            }

        }

        /**
         * 创建并显示悬浮窗
         */
        private void initWindow() {
            // Does nothing unless the permission flag is set, so a show message that was posted
            // before the flag was cleared (toggle off, exit) becomes a no-op.
            if (ScreenRecordManager.getInstance().isInitialized) {
                Application application = AppContextHolder.getApplication();
                FloatWinParam floatWinParam = FloatWinController.this.floatWinParam;
                RoomControllerManager manager = FloatWinController.this.manager;
                View.OnAttachStateChangeListener attachListener = FloatWinController.this.attachListener;
                WindowManager windowManager = null;

                // A null application or floatWinParam aborts with IllegalArgumentException before
                // anything is created.
                if (application == null || floatWinParam == null) {
                    throw new IllegalArgumentException(
                            "Wrong arguments were passed to createSmallWindow() method "
                                    + "(Context & FloatWinVideoParam reference must not be null)"
                    );
                }

                windowManager = FloatWinManager.getWindowManager(application);
                // The view and params are built only when no view exists. After
                // removeFloatWindow(..., false) this block is skipped and the stored params,
                // including the position, are reused.
                if (FloatWinManager.smallView == null) {
                    // 初始化小悬浮窗window

                    FloatWinManager.smallView = new LivingFloatWindow(application, manager);


                    // Attach and detach notifications reach the room controller manager every time
                    // the window is added or removed, not only when it is first created.
                    FloatWinManager.smallView.addOnAttachStateChangeListener(attachListener);


                    // 初始化窗口属性，按系统版本和ROM选择窗口类型
                    FloatWinManager.layoutParams = new WindowManager.LayoutParams();
                    // Window type by platform: Flyme before Android O uses TYPE_SYSTEM_ERROR, and
                    // Android O or later uses TYPE_APPLICATION_OVERLAY, which is the type apps
                    // must use for overlays there; Flyme on O or later also lands in the overlay
                    // branch. Below O, API 25 (N_MR1), OPPO or MIUI 8+ get TYPE_SYSTEM_ALERT, and
                    // everything else gets TYPE_TOAST.
                    if (DeviceInfo.isFlyme() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        FloatWinManager.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        FloatWinManager.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 || RomUtils.isRom("OPPO"))
                                || (RomUtils.isRom("MIUI") && RomUtils.getMiuiVersion() >= 8)) {
                            FloatWinManager.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        } else {
                            FloatWinManager.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        }
                    }

                    // 窗口不获取焦点，窗口外的触摸事件交给后面的窗口处理
                    FloatWinManager.layoutParams.format = PixelFormat.RGBA_8888;
                    FloatWinManager.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


                    // LEFT|TOP gravity makes x and y plain offsets from the screen's top-left
                    // corner.
                    FloatWinManager.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    FloatWinManager.layoutParams.width = LivingFloatWindow.windowViewWidth;
                    FloatWinManager.layoutParams.height = LivingFloatWindow.windowViewHeight;

                    DisplayMetrics metrics = AppResHelper.getDisplayMetrics();
                    // Centres the window horizontally. For example, a 1080 px wide screen and a
                    // 360 px window give x = (1080 - 360) / 2 = 360. Without display metrics the
                    // width counts as -1, which gives a negative x. The y offset places the window
                    // 50 dp below the top.
                    FloatWinManager.layoutParams.x = ((metrics != null ? metrics.widthPixels : -1) - LivingFloatWindow.windowViewWidth) / 2;
                    FloatWinManager.layoutParams.y = DensityUtils.dpToPx(AppContextHolder.getApplication(), 50.0F);
                    FloatWinManager.smallView.setParams(FloatWinManager.layoutParams);
                }
                try {
                    // Skipped when the view is already added and attached, so repeated show
                    // messages never add it twice.
                    if (!FloatWinManager.isWindowShown()) {
                        windowManager.addView(FloatWinManager.smallView, FloatWinManager.layoutParams);
                        FloatWinManager.viewAdded = true;
                    }
                } catch (WindowManager.BadTokenException e) {
                    CLog.e("FloatWindowManager", e);
                    Log.e("FloatWindowManager", "createSmallWindow addview error deviceInfo=" + DeviceInfo.getManufacturerAndModel() + "  version= " + DeviceInfo.getSdkInt(), true);
                }

                FloatWinController.this.smallWindowShown = true;
                FloatWinController.this.windowReady = true;
            }

        }


    };


    /**
     * Forwards the window view's attach and detach to the manager's dispatchViewCreated and
     * dispatchViewRemoved, passing the view itself.
     */
    View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public final void onViewAttachedToWindow(View v) {
            Log.i("FloatWindowController", "float window  : onViewAttachedToWindow", true);
            FloatWinController.this.manager.dispatchViewCreated(v);
        }

        @Override
        public final void onViewDetachedFromWindow(View v) {
            Log.i("FloatWindowController", "float window  : onViewDetachedFromWindow", true);
            FloatWinController.this.manager.dispatchViewRemoved(v);
        }
    };

    @Override
    public final void onStart(Intent intent, RecordLiveParam recordParam) {
        super.onStart(intent, recordParam);
        EventBusHelper.register(this);
        this.active = true;
    }

    @Override
    public final void onReset() {
        super.onReset();
        if (PermissionUtil.hasWriteSettingPermission(AppContextHolder.getApplication())) {
            Log.i("FloatWindowController", "float window  : has float window permission!!!", true);
            ScreenRecordManager.getInstance().isInitialized = true;
            this.handler.sendEmptyMessage(1);
        } else {
            ScreenRecordManager.getInstance().isInitialized = false;
            Log.w("FloatWindowController", "float window  : no float window permission!!!", true);
        }
    }

    @Override
    public final void onExit(Intent intent, boolean kickOff) {
        super.onExit(intent, kickOff);
        this.active = false;
        ScreenRecordManager.getInstance().isInitialized = false;
        EventBusHelper.unregister(this);


        FloatWinManager.removeFloatWindow(AppContextHolder.getApplication(), true);
        this.handler.removeCallbacksAndMessages(null);

    }

    /**
     * An enabled flag hides the window; a disabled flag re-shows it only if the permission flag is
     * still set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(FlagHolder flagHolder) {
        if (flagHolder.enabled) {
            this.handler.sendEmptyMessage(0);
            return;
        }
        if (ScreenRecordManager.getInstance().isInitialized) { //有权限可以开启
            this.handler.sendEmptyMessage(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ToggleFloatWinEvent event) {
        CLog.i("TAG_FLOAT_WIN", "ToggleFloatWinEvent  event.show= " + event.show, true);
        if (event.show) {
            if (PermissionUtil.hasWriteSettingPermission(AppContextHolder.getApplication())) {
                ScreenRecordManager.getInstance().isInitialized = true;
                this.handler.sendEmptyMessage(1);
            }
        } else {
            ScreenRecordManager.getInstance().isInitialized = false;
            this.handler.sendEmptyMessage(0);
        }
    }
}
