/*
 * Adds floating panels to a WindowManager and places them on screen. attachView builds layout
 * params through createLayoutParams, which adds the view at wrap-content size, measures its
 * natural size and, when neither coordinate is given, positions it by gravity with applyGravity.
 * The params are then handed to the view through setWindowParams so it can update its own window
 * later. The remaining helpers report screen dimensions for the current orientation.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYWindowUtils;

public class FloatUtil {

    public static void attachView(final FloatBaseView view, WindowManager windowManager) {
        if (view == null || windowManager == null) return;

        WindowManager.LayoutParams layoutParams =
                createLayoutParams(windowManager, view, view.getLocationX(), view.getLocationY(), view.getGravityPosition());

        //设置LayoutParams(全局变量）相关参数
        view.setWindowParams(windowManager, layoutParams);

        // The listener returns false for every key, so no key event is consumed here.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });
    }

    /**
     * 设置 WindowManager.LayoutParams 相关的一些参数，并把悬浮窗添加到 WindowManager
     *
     * @param windowManager 添加悬浮窗的 WindowManager
     * @param view          悬浮窗
     * @param x             悬浮窗的 x Position，-1 表示不指定
     * @param y             悬浮窗的 y Position，-1 表示不指定
     * @param gravity       显示位置，比如居中，居右等
     */
    private static WindowManager.LayoutParams createLayoutParams(WindowManager windowManager, FloatBaseView view, int x, int y, int gravity) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Only views whose canDismiss returns true get an overlay window type,
        // TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before; the others keep the
        // default type of new LayoutParams.
        if (view.canDismiss()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus until a view changes the
        // flags, as FloatUserView.setInputFocus does.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗口显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        if (x != -1) {
            layoutParams.x = x;
        }

        if (y != -1) {
            layoutParams.y = y;
        }

        // 设置悬浮窗口长宽数据，单位为px
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //showFloatingWindow
        windowManager.addView(view, layoutParams);
        //进行测量的时候穿一个0进去
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //更新一下真实的大小
        layoutParams.width = view.getMeasuredWidth();
        layoutParams.height = view.getMeasuredHeight();

        //如果是通过中心定位 先获取一下宽高,才能算出中心点的值再更新一下位置
        if (x == -1 && y == -1) {
            applyGravity(layoutParams, view.getMeasuredWidth(), view.getMeasuredHeight(), gravity);
            windowManager.updateViewLayout(view, layoutParams);
        }

        return layoutParams;
    }

    /**
     * 对居中 居左 居右 进行处理
     *
     * @param layoutParams    悬浮窗的 LayoutParams
     * @param childViewWidth  悬浮窗宽度
     * @param childViewHeight 悬浮窗高度
     * @param gravity         显示位置，-1 表示不处理
     */
    private static void applyGravity(WindowManager.LayoutParams layoutParams, int childViewWidth, int childViewHeight, int gravity) {

        // -1 skips positioning entirely.
        if (gravity == -1) return;

        int screenWidth = DYWindowUtils.getScreenWidth();
        int screenHeight = DYWindowUtils.getScreenHeight();

        int x = layoutParams.x;
        int y = layoutParams.y;

        // Example for CENTER with a 1080x1920 screen and a 600x400 view: x = (1080-600)/2 = 240
        // and y = (1920-400)/2 = 760. A gravity matched by no case keeps the current x and y.
        switch (gravity) {
            case Gravity.CENTER:
                x = (screenWidth - childViewWidth) / 2;
                y = (screenHeight - childViewHeight) / 2;
                break;

            //x = ( 屏幕宽度 - 自身宽度) / 2; y = 屏幕高度 - 自身高度
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                x = (screenWidth - childViewWidth) / 2;
                y = (screenHeight - childViewHeight);
                break;

            //y = (屏幕高度 - 自身高度) / 2
            case Gravity.START | Gravity.CENTER_VERTICAL:
                y = (screenHeight - childViewHeight) / 2;
                break;

            // x = 屏幕宽度 - 自身宽度
            case Gravity.END | Gravity.TOP:
                x = screenWidth - childViewWidth;
                break;

            //y = 屏幕高度 - 自身高度
            case Gravity.START | Gravity.BOTTOM:
                y = screenHeight - childViewHeight;
                break;
        }
        layoutParams.x = x;
        layoutParams.y = y;
    }

    /**
     * 按当前屏幕方向返回屏幕的宽度
     *
     * @return
     */
    public static int getLongSide() {
        int orientation = DYEnvConfig.appContext.getResources().getConfiguration().orientation;
        // Example: a 1080x2340 screen gives 1080 in portrait (the min) and 2340 in landscape (the
        // max); any other orientation value gives 0.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight()) :
                orientation == Configuration.ORIENTATION_PORTRAIT ? Math.min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight()) : 0;
    }

    /**
     * 按当前屏幕方向返回屏幕的高度
     *
     * @return
     */
    public static int getShortSide() {
        int orientation = DYEnvConfig.appContext.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight()) :
                orientation == Configuration.ORIENTATION_PORTRAIT ? Math.max(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight()) : 0;
    }

    public static boolean isLandscape() {
        return DYEnvConfig.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
